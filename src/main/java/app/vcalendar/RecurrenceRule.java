/*
 * Wraps an ical4j Recur as an RRULE property. The constructor and setValue parse the rule text
 * into the held Recur. getValue writes it back as the Recur's text followed by each experimental
 * name=value pair. getLunarYearRule lets the builder emit a separate lunar-year flag when the
 * parsed rule has an X-LUNAYEAR part.
 */
package app.vcalendar;

import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import torvelia.CalendarAlarmProperties;

import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.ValidationException;

public class RecurrenceRule extends Property {

    private static final long serialVersionUID = -9188265089143001164L;

    /**
     * Replaced on every setValue call. Every other member reads it through getRecur, so it is set
     * once construction succeeds.
     */
    private Recur recur;

    /**
     * @param value
     *            {@inheritDoc}
     * @throws ParseException
     *             where the specified <code>value</code> cannot be parsed.
     */
    public RecurrenceRule(final String value) throws ParseException {
        super("RRULE", PropertyFactoryImpl.getInstance());
        setValue(value);
    }

    @Override
    public final String getValue() {
        final StringBuilder s = new StringBuilder( getRecur().toString());
        // append the experimental values of the rule.
        if (!getRecur().getExperimentalValues().isEmpty()) {
            // Each experimental pair is appended after the Recur text as ';KEY=VALUE', in the
            // map's iteration order.
            for (final Map.Entry e : (Set<Map.Entry>) getRecur().getExperimentalValues().entrySet()) {
                s.append(';');
                s.append(e.getKey());
                s.append('=');
                s.append(e.getValue());
            }
        }
        return s.toString();
    }

    @Override
    public final void setValue(final String value) throws ParseException {
        recur = new Recur(value);
    }

    @Override
    public final void validate() throws ValidationException {

    }

    /**
     * 方法描述：getLunarYearRule方法 获取农历年规则属性。
     *
     * @return the X-LUNAYEAR property if the rule contains it, otherwise null.
     */
    public final CalendarAlarmProperties.XLunarProperty getLunarYearRule() {
        CalendarAlarmProperties.XLunarProperty lunarYearRule = null;

        // Only the presence of the key is checked. Whatever value the rule gave it, the returned
        // property carries TRUE.
        if (getRecur().getExperimentalValues().containsKey("X-LUNAYEAR")) {
            // TRUE.
            lunarYearRule = new CalendarAlarmProperties.XLunarProperty("TRUE");
        }

        return lunarYearRule;
    }

    /**
     * @return the recur
     */
    public final Recur getRecur() {
        return recur;
    }
}
