package torvelia;

import com.meizu.datamigration.backup.utils.Logger2;

import net.fortuna.ical4j.model.a0_2;
import net.fortuna.ical4j.model.b0_2;
import net.fortuna.ical4j.model.c0_2;
import net.fortuna.ical4j.model.d0_2;
import net.fortuna.ical4j.model.m0_2;
import net.fortuna.ical4j.model.n0_2;

/**
 * Each property here starts empty from its factory and gets its value only through f.
 */
public class CalendarAlarmProperties {

    public static class TimezoneOffsetProperty extends a0_2 {

        private static final long serialVersionUID = 1L;

        private m0_2 utcOffset;

        /**
         * The offset stays null until f runs, and until then a() returns an empty string.
         */
        public TimezoneOffsetProperty() {
            super("TZ", c0_2.e());
        }

        @Override
        public String a() {
            return utcOffset != null ? utcOffset.toString() : "";
        }

        @Override
        public final void f(String aValue) {
            utcOffset = new m0_2(aValue);
        }

        @Override
        public void p() throws n0_2 {
        }

    }

    public static class TimezoneOffsetPropertyFactory implements b0_2 {

        private static final long serialVersionUID = 1L;

        @Override
        public a0_2 i(final String value) {
            return new TimezoneOffsetProperty();
        }

    }

    public static class DaylightProperty extends a0_2 {

        private static final long serialVersionUID = 1L;

        private boolean isDaylight = false;

        public DaylightProperty() {
            super("DAYLIGHT", c0_2.e());
        }

        @Override
        public String a() {
            return Boolean.toString(isDaylight);
        }

        @Override
        public final void f(String aValue) {
            // parseBoolean is true only for "true" in any letter case; any other text, or null,
            // gives false.
            isDaylight = Boolean.parseBoolean(aValue);
        }

        @Override
        public void p() throws n0_2 {
        }

    }

    public static class DaylightPropertyFactory implements b0_2 {

        private static final long serialVersionUID = 1L;

        @Override
        public a0_2 i(String value) {
            return new DaylightProperty();
        }
    }
    
    public static class AlarmTriggerProperty extends a0_2 {

        private static final long serialVersionUID = 1L;

        private String value;
        private String trigerTime;

        public AlarmTriggerProperty() {
            super("AALARM", c0_2.e());
        }

        @Override
        public String a() {
            return value;
        }
        

		@Override
		public final void f(String arg0) {
			value = arg0;
			// the trigger time is the part before the first ';'
			String[] dataStrings = value.split(";");
			// A value made only of ';' splits to an empty array. In that case trigerTime keeps its
			// previous value. A value with no ';' is taken whole as the trigger time.
			if(dataStrings!=null&&dataStrings.length>0){
				try{
					trigerTime = dataStrings[0];
				}
				catch(Exception e){
            		Logger2.log("setValue -> "+e);
            	}
			}
		}

		public final String getTrigerTime() {
			return trigerTime;
		}

        @Override
        public void p() throws n0_2 {
        }
    }

    public static class AlarmTriggerPropertyFactory implements b0_2 {

        private static final long serialVersionUID = 1L;

        @Override
        public a0_2 i(String value) {
            return new AlarmTriggerProperty();
        }
    }

    public static class XLunarProperty extends a0_2 {

        private static final long serialVersionUID = 1L;

        private boolean isXLunar = false;

        public XLunarProperty() {
            super("X-LUNAYEAR", c0_2.e());
        }

        @Override
        public String a() {
            // Written as TRUE or FALSE. f ignores case, so both forms read back the same.
            return Boolean.toString(isXLunar).toUpperCase();
        }

        @Override
        public final void f(String aValue) {
            isXLunar = Boolean.parseBoolean(aValue);
        }

        @Override
        public void p() throws n0_2 {
        }
        
        /**
         * Goes through f, so the same parse rule applies as for factory-built properties.
         */
        public XLunarProperty(String aValue) {
            super("X-LUNAYEAR", c0_2.e());
            f(aValue);
        }

    }

    public static class XLunarPropertyFactory implements b0_2 {

        private static final long serialVersionUID = 1L;

        @Override
        public a0_2 i(String value) {
            return new XLunarProperty();
        }
    }

    /**
     * Keys match the names passed to super, spelled exactly as X-LUNAYEAR.
     */
    public static d0_2 createProperties() {
        d0_2 properties = new d0_2();
        properties.g("TZ", new TimezoneOffsetPropertyFactory());
        properties.g("DAYLIGHT", new DaylightPropertyFactory());
        properties.g("AALARM", new AlarmTriggerPropertyFactory());
        properties.g("X-LUNAYEAR", new XLunarPropertyFactory());
        return properties;
    }

}
