/*
 * An ical4j RRULE property whose Recur keeps its experimental X- parts. Text values are parsed
 * into a Recur, and getValue writes the standard rule followed by each experimental name=value
 * pair. generateExtendProperty turns an X-LUNAYEAR part into a V1CalendarProperty.XLunarProp.
 * Every constructor names the property RRULE and uses the shared PropertyFactoryImpl instance.
 */
package com.meizu.datamigration.backup.model.calendar;

import com.meizu.datamigration.backup.model.calendar.valv1.V1CalendarProperty;

import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.ValidationException;

public class XRRule extends Property {
    private static final long serialVersionUID = -9188265089143001164L;
    private Recur recur;

    public XRRule() {
        super("RRULE", PropertyFactoryImpl.getInstance());
        // Without a value, the rule defaults to a daily recurrence with a count of 1.
        this.recur = new Recur("DAILY", 1);
    }

    public XRRule(String value) throws ParseException {
        super("RRULE", PropertyFactoryImpl.getInstance());
        setValue(value);
    }

    public XRRule(ParameterList parameters, String value) throws ParseException {
        super("RRULE", parameters, PropertyFactoryImpl.getInstance());
        setValue(value);
    }

    public XRRule(Recur recur) {
        super("RRULE", PropertyFactoryImpl.getInstance());
        this.recur = recur;
    }

    public XRRule(ParameterList parameters, Recur recur) {
        super("RRULE", parameters, PropertyFactoryImpl.getInstance());
        this.recur = recur;
    }

    public final Recur getRecur() {
        return this.recur;
    }

    @Override
    public final void setValue(String aValue) throws ParseException {
        this.recur = new Recur(aValue);
    }

    /**
     * The body is empty, so validating this property never fails, whatever the recurrence holds.
     */
    @Override
    public final void validate() throws ValidationException {
    }

    /**
     * Only the presence of the X-LUNAYEAR key matters, not its value; without that key, null is
     * returned.
     */
    public final V1CalendarProperty.XLunarProp generateExtendProperty() {
        Map map = getRecur().getExperimentalValues();
        if (map.containsKey("X-LUNAYEAR")) {
            return new V1CalendarProperty.XLunarProp("TRUE");
        }
        return null;
    }

    // Appends the experimental (X-) rule parts to the standard recurrence text.
    @Override
    public final String getValue() {
        StringBuilder extendRuleList = new StringBuilder(getRecur().toString());
        if (!getRecur().getExperimentalValues().isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) getRecur().getExperimentalValues().entrySet()) {
                // Example: an experimental entry X-LUNAYEAR=1 appends ";X-LUNAYEAR=1" after the
                // Recur text.
                extendRuleList.append(';');
                extendRuleList.append(entry.getKey());
                extendRuleList.append('=');
                extendRuleList.append(entry.getValue());
            }
        }
        return extendRuleList.toString();
    }
}
