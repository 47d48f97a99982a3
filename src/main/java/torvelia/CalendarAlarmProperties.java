/*
 * Defines ical4j property types for the names TZ, DAYLIGHT, AALARM and X-LUNAYEAR, each paired
 * with a factory. createProperties registers the four factories in a PropertyFactoryRegistry, so a
 * parser given that registry builds these classes for those names. Each three-argument
 * createProperty adds the given parameters to a new property and then sets its value. The validate
 * methods check nothing, so any value is accepted.
 */
package torvelia;

import com.meizu.datamigration.backup.utils.Logger2;

import java.util.Iterator;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.PropertyFactoryRegistry;
import net.fortuna.ical4j.model.UtcOffset;
import net.fortuna.ical4j.model.ValidationException;

public class CalendarAlarmProperties {

    public static class TimezoneOffsetProperty extends Property {

        private static final long serialVersionUID = 1L;

        private UtcOffset utcOffset;

        /**
         * The offset starts unset, so getValue returns "" until setValue runs.
         */
        public TimezoneOffsetProperty() {
            super("TZ", PropertyFactoryImpl.getInstance());
        }

        @Override
        public String getValue() {
            return utcOffset != null ? utcOffset.toString() : "";
        }

        @Override
        public final void setValue(String aValue) {
            // The text is parsed by UtcOffset, for example "+0800". getValue returns UtcOffset's
            // own formatting, not the input text.
            utcOffset = new UtcOffset(aValue);
        }

        @Override
        public void validate() throws ValidationException {
        }

    }

    public static class TimezoneOffsetPropertyFactory implements PropertyFactory {

        private static final long serialVersionUID = 1L;

        @Override
        public Property createProperty(final String value) {
            return new TimezoneOffsetProperty();
        }

        @Override
        public Property createProperty(String name, ParameterList parameters, String value) {
            TimezoneOffsetProperty property = new TimezoneOffsetProperty();
            for (Iterator<?> i = parameters.iterator(); i.hasNext(); ) {
                property.getParameters().add((Parameter) i.next());
            }
            property.setValue(value);
            return property;
        }

    }

    public static class DaylightProperty extends Property {

        private static final long serialVersionUID = 1L;

        private boolean isDaylight = false;

        public DaylightProperty() {
            super("DAYLIGHT", PropertyFactoryImpl.getInstance());
        }

        @Override
        public String getValue() {
            return Boolean.toString(isDaylight);
        }

        @Override
        public final void setValue(String aValue) {
            // parseBoolean gives true only for "true" in any letter case; anything else, including
            // null, gives false. getValue then writes lowercase "true" or "false".
            isDaylight = Boolean.parseBoolean(aValue);
        }

        @Override
        public void validate() throws ValidationException {
        }

    }

    public static class DaylightPropertyFactory implements PropertyFactory {

        private static final long serialVersionUID = 1L;

        @Override
        public Property createProperty(String value) {
            return new DaylightProperty();
        }

        @Override
        public Property createProperty(String name, ParameterList parameters, String value) {
            DaylightProperty property = new DaylightProperty();
            for (Iterator<?> i = parameters.iterator(); i.hasNext(); ) {
                property.getParameters().add((Parameter) i.next());
            }
            property.setValue(value);
            return property;
        }
    }
    
    /**
     * Keeps the raw AALARM text as its value and, separately, the trigger time taken from it.
     */
    public static class AlarmTriggerProperty extends Property {

        private static final long serialVersionUID = 1L;

        private String value;
        private String trigerTime;

        public AlarmTriggerProperty() {
            super("AALARM", PropertyFactoryImpl.getInstance());
        }

        @Override
        public String getValue() {
            return value;
        }
        

		@Override
		public final void setValue(String value) {
			this.value = value;
			// the trigger time is the part before the first ';'
			String[] dataStrings = value.split(";");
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
        public void validate() throws ValidationException {
        }
    }

    public static class AlarmTriggerPropertyFactory implements PropertyFactory {

        private static final long serialVersionUID = 1L;

        @Override
        public Property createProperty(String value) {
            return new AlarmTriggerProperty();
        }

        @Override
        public Property createProperty(String name, ParameterList parameters, String value) {
            AlarmTriggerProperty property = new AlarmTriggerProperty();
            for (Iterator<?> i = parameters.iterator(); i.hasNext(); ) {
                property.getParameters().add((Parameter) i.next());
            }
            property.setValue(value);
            return property;
        }
    }

    public static class XLunarProperty extends Property {

        private static final long serialVersionUID = 1L;

        private boolean isXLunar = false;

        public XLunarProperty() {
            super("X-LUNAYEAR", PropertyFactoryImpl.getInstance());
        }

        @Override
        public String getValue() {
            // Written in upper case as "TRUE" or "FALSE", unlike DaylightProperty's lowercase
            // output.
            return Boolean.toString(isXLunar).toUpperCase();
        }

        @Override
        public final void setValue(String aValue) {
            isXLunar = Boolean.parseBoolean(aValue);
        }

        @Override
        public void validate() throws ValidationException {
        }
        
        /**
         * Sets the value at once, parsed the same way as in setValue.
         */
        public XLunarProperty(String aValue) {
            super("X-LUNAYEAR", PropertyFactoryImpl.getInstance());
            setValue(aValue);
        }

    }

    public static class XLunarPropertyFactory implements PropertyFactory {

        private static final long serialVersionUID = 1L;

        @Override
        public Property createProperty(String value) {
            return new XLunarProperty();
        }

        @Override
        public Property createProperty(String name, ParameterList parameters, String value) {
            XLunarProperty property = new XLunarProperty();
            for (Iterator<?> i = parameters.iterator(); i.hasNext(); ) {
                property.getParameters().add((Parameter) i.next());
            }
            property.setValue(value);
            return property;
        }
    }

    /**
     * Builds a new registry on each call, mapping each of the four names to its factory.
     */
    public static PropertyFactoryRegistry createProperties() {
        PropertyFactoryRegistry properties = new PropertyFactoryRegistry();
        properties.register("TZ", new TimezoneOffsetPropertyFactory());
        properties.register("DAYLIGHT", new DaylightPropertyFactory());
        properties.register("AALARM", new AlarmTriggerPropertyFactory());
        properties.register("X-LUNAYEAR", new XLunarPropertyFactory());
        return properties;
    }

}
