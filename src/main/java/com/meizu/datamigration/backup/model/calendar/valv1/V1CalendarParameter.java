/*
 * Defines custom ical4j parameters named STATUS, CHARSET, SYNC_DATA1 and SYNC_DATA10, each paired
 * with a factory, and collects those factories in a registry. Each parameter keeps the text it was
 * created with and returns it from getValue. Each factory ignores the name argument it receives,
 * so the class that gets built depends only on the registry key the factory is stored under.
 */
package com.meizu.datamigration.backup.model.calendar.valv1;

import java.net.URISyntaxException;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterFactory;
import net.fortuna.ical4j.model.ParameterFactoryImpl;
import net.fortuna.ical4j.model.ParameterFactoryRegistry;
import net.fortuna.ical4j.util.Strings;

public class V1CalendarParameter {

    /**
     * STATUS parameter that stores its value verbatim; nothing checks it against the VALUE_
     * constants, so new Status("X").getValue() returns "X".
     */
    public static class Status extends Parameter {
        public static final String STATUS = "STATUS";

        public static final String VALUE_COMPLETED = "COMPLETED";
        public static final String VALUE_ACCEPTED = "ACCEPTED";
        public static final String VALUE_DECLINED = "DECLINED";
        public static final String VALUE_TENTATIVE = "TENTATIVE";
        public static final String VALUE_DELEGATED = "DELEGATED";
        public static final String VALUE_NEEDS_ACTION = "NEEDS-ACTION";
        public static final String VALUE_IN_PROCESS = "IN-PROCESS";
        private static final long serialVersionUID = 1L;
        private String value;

        public Status(String value) {
            // The name is fixed to STATUS here, so the factory's name argument never reaches the
            // parameter.
            super(STATUS, ParameterFactoryImpl.getInstance());
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public static class StatusFactory implements ParameterFactory {
        private static final long serialVersionUID = 1L;

        @Override
        public Parameter createParameter(final String name, final String value) throws URISyntaxException {
            return new Status(value);
        }
    }

    /**
     * CHARSET parameter; unlike the others it unquotes its input, so a quoted UTF-8 and a bare
     * UTF-8 give the same getValue.
     */
    public static class CharsetParameter extends Parameter {
        public static final String CHARSET = "CHARSET";
        private static final long serialVersionUID = 1L;
        private String value;

        public CharsetParameter(String value) {
            super(CHARSET, ParameterFactoryImpl.getInstance());
            // getValue returns the value without its surrounding quotes, as ical4j's own parameters do.
            this.value = Strings.unquote(value);
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /**
     * Same pattern as StatusFactory: the name is ignored and the value goes through
     * CharsetParameter's unquoting.
     */
    public static class CharsetFactory implements ParameterFactory {
        private static final long serialVersionUID = 1L;

        @Override
        public Parameter createParameter(final String name, final String value) throws URISyntaxException {
            return new CharsetParameter(value);
        }
    }

    /**
     * SYNC_DATA1 and SYNC_DATA10 are plain carriers: whatever value is passed in, null included,
     * is what getValue returns.
     */
    public static class SyncData1 extends Parameter {
        public static final String SYNC_DATA1 = "SYNC_DATA1";
        private static final long serialVersionUID = 1776448112732679844L;
        private String value;

        public SyncData1(String value) {
            super(SYNC_DATA1, ParameterFactoryImpl.getInstance());
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public static class SyncData1Factory implements ParameterFactory {
        private static final long serialVersionUID = -7451832089704062754L;

        @Override
        public Parameter createParameter(final String name, final String value) throws URISyntaxException {
            return new SyncData1(value);
        }
    }

    public static class SyncData10 extends Parameter {
        public static final String SYNC_DATA10 = "SYNC_DATA10";
        private static final long serialVersionUID = -3447316027516708891L;
        private String value;

        public SyncData10(String value) {
            super(SYNC_DATA10, ParameterFactoryImpl.getInstance());
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public static class SyncData10Factory implements ParameterFactory {
        private static final long serialVersionUID = -4208027192736480972L;

        @Override
        public Parameter createParameter(final String name, final String value) throws URISyntaxException {
            return new SyncData10(value);
        }
    }

    /**
     * Builds a new registry on every call with four entries, keyed by the same literals as the
     * CHARSET, STATUS, SYNC_DATA1 and SYNC_DATA10 constants.
     */
    public static ParameterFactoryRegistry getParameterFactoryRegistry() {
        ParameterFactoryRegistry parameterFactoryRegistry = new ParameterFactoryRegistry();
        parameterFactoryRegistry.register("CHARSET", new CharsetFactory());
        parameterFactoryRegistry.register("STATUS", new StatusFactory());
        parameterFactoryRegistry.register("SYNC_DATA1", new SyncData1Factory());
        parameterFactoryRegistry.register("SYNC_DATA10", new SyncData10Factory());
        return parameterFactoryRegistry;
    }
}
