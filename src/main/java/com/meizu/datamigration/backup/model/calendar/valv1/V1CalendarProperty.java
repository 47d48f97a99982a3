/*
 * Defines custom ical4j properties TZ, DAYLIGHT, AALARM and X-LUNAYEAR, each paired with a
 * factory, plus a registry that maps those names to the factories. Each property parses its text
 * in setValue into a typed field: a UTC offset, a boolean, or a raw string together with its
 * leading part. getValue then rebuilds the text from that field, so the output can differ from the
 * input. Every validate method is empty, so ical4j validation accepts whatever value these
 * properties hold.
 */
package com.meizu.datamigration.backup.model.calendar.valv1;

import com.meizu.datamigration.backup.utils.Logger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.PropertyFactoryRegistry;
import net.fortuna.ical4j.model.UtcOffset;
import net.fortuna.ical4j.model.ValidationException;

public class V1CalendarProperty {

    /**
     * TZ property holding a UtcOffset parsed from its text; getValue prints the offset through
     * UtcOffset.toString rather than echoing the input.
     */
    public static class TZProperty extends Property {
        public static final String TZ = "TZ";
        private static final long serialVersionUID = 1L;
        private UtcOffset utcOffset;

        /**
         * Leaves utcOffset null, so getValue returns an empty string until setValue is called.
         */
        public TZProperty() {
            super(TZ, PropertyFactoryImpl.getInstance());
        }

        public TZProperty(String value) {
            super(TZ, PropertyFactoryImpl.getInstance());
            setValue(value);
        }

        public TZProperty(ParameterList parameters, String value) {
            super(TZ, parameters, PropertyFactoryImpl.getInstance());
            setValue(value);
        }

        /**
         * final because every constructor that takes a value calls it; an overridable method
         * called from a constructor would run in a subclass before that subclass's fields were
         * initialized.
         */
        @Override
        public final void setValue(final String value) {
            utcOffset = new UtcOffset(value);
        }

        @Override
        public String getValue() {
            if (this.utcOffset != null) {
                return utcOffset.toString();
            }
            return "";
        }

        /**
         * Does nothing, so ical4j validation never rejects a TZ property.
         */
        @Override
        public void validate() throws ValidationException {

        }
    }

    /**
     * The one-argument form yields an empty TZProperty, while the three-argument form parses the
     * value with the given parameters; neither looks at name.
     */
    public static class TzFactory implements PropertyFactory {
        private static final long serialVersionUID = 1L;

        @Override
        public Property createProperty(String name) {
            return new TZProperty();
        }

        @Override
        public Property createProperty(String name, ParameterList parameterList, String value) throws IOException, URISyntaxException, ParseException {
            return new TZProperty(parameterList, value);
        }
    }

    /**
     * DAYLIGHT property stored as a boolean. Boolean.parseBoolean treats only a case-insensitive
     * "true" as true, so "TRUE" reads back as "true", while "1", "yes" or null read back as
     * "false".
     */
    public static class DayLightProperty extends Property {
        public static final String DAYLIGHT = "DAYLIGHT";
        private static final long serialVersionUID = 1L;
        private boolean isDaylight = false;

        public DayLightProperty() {
            super(DAYLIGHT, PropertyFactoryImpl.getInstance());
        }

        public DayLightProperty(String value) {
            super(DAYLIGHT, PropertyFactoryImpl.getInstance());
            setValue(value);
        }

        public DayLightProperty(ParameterList parameters, String value) {
            super(DAYLIGHT, parameters, PropertyFactoryImpl.getInstance());
            setValue(value);
        }

        @Override
        public final void setValue(final String value) {
            isDaylight = Boolean.parseBoolean(value);
        }

        @Override
        public String getValue() {
            return Boolean.toString(isDaylight);
        }

        @Override
        public void validate() throws ValidationException {

        }
    }

    public static class DLFactory implements PropertyFactory {
        private static final long serialVersionUID = 1L;

        @Override
        public Property createProperty(String name) {
            return new DayLightProperty();
        }

        @Override
        public Property createProperty(String name, ParameterList parameterList, String value) throws IOException, URISyntaxException, ParseException {
            return new DayLightProperty(parameterList, value);
        }
    }

    /**
     * AALARM property that keeps its full text and, separately, the part before the first
     * semicolon as the trigger time. Unlike the other properties, it is built against
     * PropertyFactoryRegistry.getInstance().
     */
    public static class AAlarm extends Property {
        public static final String AALARM = "AALARM";
        private static final long serialVersionUID = 1L;
        private String value;
        private String trigerTime;

        public AAlarm() {
            super(AALARM, PropertyFactoryRegistry.getInstance());
        }

        public AAlarm(String value) {
            super(AALARM, PropertyFactoryRegistry.getInstance());
            setValue(value);
        }

        /**
         * Protected, but AAlarmFactory can still call it because both classes are nested in
         * V1CalendarProperty.
         */
        protected AAlarm(final ParameterList parameters, final String value) {
            super(AALARM, parameters, PropertyFactoryRegistry.getInstance());
            setValue(value);
        }

        @Override
        public final void setValue(final String value) {
            this.value = value;
            // value must not be null here. Splitting "T1;P2;3" gives trigerTime "T1"; a value with
            // no semicolon is kept whole, and an empty value gives an empty trigger time.
            String[] values = value.split(";");
            if (values != null && values.length > 0) {
                try {
                    this.trigerTime = values[0];
                } catch (Exception e) {
                    Logger.logError("setValue -> " + e);
                }
            }
        }

        /**
         * Null until setValue has run, as after the no-argument constructor.
         */
        public final String getRunTimeString() {
            return this.trigerTime;
        }

        @Override
        public String getValue() {
            return this.value;
        }

        @Override
        public void validate() throws ValidationException {
        }
    }

    public static class AAlarmFactory implements PropertyFactory {
        private static final long serialVersionUID = 1L;

        @Override
        public Property createProperty(String name) {
            return new AAlarm();
        }

        @Override
        public Property createProperty(String name, ParameterList parameterList, String value) throws IOException, URISyntaxException, ParseException {
            return new AAlarm(parameterList, value);
        }
    }

    /**
     * X-LUNAYEAR property stored as a boolean; getValue upper-cases it, so "true" or "TRUE" comes
     * back as "TRUE" and anything else as "FALSE".
     */
    public static class XLunarProp extends Property {
        public static final String X_LUNAR = "X-LUNAYEAR";
        private static final long serialVersionUID = 1L;
        /**
         * Holds the flag in rule-text form, leading semicolon included, matching the upper-case
         * TRUE that getValue produces.
         */
        public static final String X_LUNAR_RULE = ";X-LUNAYEAR=TRUE";
        private boolean isXLunar = false;

        public XLunarProp() {
            super(X_LUNAR, PropertyFactoryImpl.getInstance());
        }

        public XLunarProp(String value) {
            super(X_LUNAR, PropertyFactoryImpl.getInstance());
            setValue(value);
        }

        public XLunarProp(ParameterList parameters, String value) {
            super(X_LUNAR, parameters, PropertyFactoryImpl.getInstance());
            setValue(value);
        }

        @Override
        public final void setValue(final String value) {
            this.isXLunar = Boolean.parseBoolean(value);
        }

        @Override
        public String getValue() {
            return Boolean.toString(isXLunar).toUpperCase();
        }

        @Override
        public void validate() throws ValidationException {

        }
    }

    public static class XLunarFactory implements PropertyFactory {
        private static final long serialVersionUID = 1L;

        @Override
        public Property createProperty(String name) {
            return new XLunarProp();
        }

        @Override
        public Property createProperty(String name, ParameterList parameterList, String value) throws IOException, URISyntaxException, ParseException {
            return new XLunarProp(parameterList, value);
        }
    }

    /**
     * Returns a new registry on every call, so registrations are not shared between callers; the
     * keys equal the TZ, DAYLIGHT, AALARM and X_LUNAR constants.
     */
    public static PropertyFactoryRegistry getPropertyFactoryRegistry() {
        PropertyFactoryRegistry propertyFactoryRegistry = new PropertyFactoryRegistry();
        propertyFactoryRegistry.register("TZ", new TzFactory());
        propertyFactoryRegistry.register("DAYLIGHT", new DLFactory());
        propertyFactoryRegistry.register("AALARM", new AAlarmFactory());
        propertyFactoryRegistry.register("X-LUNAYEAR", new XLunarFactory());
        return propertyFactoryRegistry;
    }
}
