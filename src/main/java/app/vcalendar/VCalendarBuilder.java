/*
 * Turns CalendarEventRecord objects into an ical4j calendar and writes it to a file. buildCalendar
 * adds the calendar-level properties and one VTIMEZONE for the device's current zone. It then
 * calls buildVEvent for each record and keeps only the non-null results. buildVEvent maps record
 * fields to properties through the helpers here: text goes through createTextProperty and
 * encodeParam as quoted-printable UTF-8, times go through createDateTime (and toUtcDayStart for
 * all-day events), and reminders and attendees go through createAlarm and createAttendee.
 * writeCalendar validates and serialises a built calendar.
 */
package app.vcalendar;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.meizu.datamigration.backup.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.fortuna.ical4j.data.CalendarOutputter;

import cg.CalendarAttendee;
import cg.CalendarReminder;
import com.ixnelia.obmevo.migration.setting.calendar.CalendarEventRecord;
import torvelia.CalendarAlarmProperties;
import torvelia.SyncProperties;

import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.parameter.Encoding;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.parameter.XParameter;

import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.DateListProperty;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.ExRule;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Transp;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.model.property.TzId;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.model.property.XProperty;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.StringEncoder;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Builds ical4j calendars from calendar events (CalendarEventRecord). VCalendarParser reads the same property
 * names, parameter names and numeric codes back.
 */
public class VCalendarBuilder {

    private static final String TAG = "VCalendarCreater";
    private static final String CUST_X_PROPERTY_ALLDAY = "X-ALLDAY";

    /*
     * 扩展属性 X-ALLDAY，用于标记全天事件。
     */
    public static final XProperty sCustXPropertyAllDay = new XProperty(CUST_X_PROPERTY_ALLDAY, "1");
    // for encode ASCII->UTF-8
    public static final StringEncoder quotedPrintableCodec = new QuotedPrintableCodec();
    /**
     * Added with Encoding.QUOTED_PRINTABLE to every text property, so a reader knows the decoded
     * bytes are UTF-8. This one shared instance is reused across all properties.
     */
    public static final Parameter sParamCharsetUTF8 = new XParameter(
            "CHARSET", "UTF-8");
    /**
     * Source zone for toUtcDayStart: an all-day value's date is read in UTC.
     */
    public static final TimeZone sUtcTimeZone = TimeZone.getTimeZone("UTC");
    // 产品名称
    public static final ProdId productId = new ProdId("-//Acme Corp//Acme Data Tool 1.0//EN");

    /**
     * 针对源需要encode的文本属性值进行处理
     */
    public static void addProperty(PropertyList props, String propName, String value) {
        // A null result leaves the list unchanged. That happens for an unsupported property name,
        // or for a value that encodes to empty or fails to encode.
        Property prop = createTextProperty(propName, value);
        if (null != prop) {
            props.add(prop);
        }
    }

    /**
     * 方法描述：createAttendee方法 创建参加者
     */
    public static Attendee createAttendee(CalendarAttendee attendeeData) {

        /*
         * 根据参加者数据生成一个参加者，同时将参加者的email转成mailto的格式。
         */
        if (null != attendeeData && !TextUtils.isEmpty(attendeeData.getEmail())) {
            Attendee attendee = null;
            try {
                // URI.create throws IllegalArgumentException when the text is not a valid URI, for
                // example one containing spaces. The attendee is then dropped by returning null.
                attendee = new Attendee(URI.create("MAILTO:" + attendeeData.getEmail()));
            } catch (Exception e) {
                LogUtils.logException("has cn ", e);
                return null;
            }
            // A nameless attendee gets no CN parameter, and the parser then stores an empty name.
            if (!TextUtils.isEmpty(attendeeData.getName())) {
                attendee.getParameters().add(new Cn(attendeeData.getName()));
            }

            int status = attendeeData.getStatus();
            /*
             * 默认都设置与会者角色为“REQ-PARTICIPANT”
             */
            Role role = Role.REQ_PARTICIPANT;

            attendee.getParameters().add(role);
            // Codes other than 1 to 3, including 0, are written as TENTATIVE, which
            // VCalendarParser reads back as 4.
            PartStat partStat = PartStat.TENTATIVE;
            /*
             * 日程的响应状态： 1:ACCEPTED 2:DECLINED 3:NEEDS-ACTION，其他默认为TENTATIVE
             */
            if (status == 1) {
                partStat = PartStat.ACCEPTED;
            } else if (status == 2) {
                partStat = PartStat.DECLINED;
            } else if (status == 3) {
                partStat = PartStat.NEEDS_ACTION;
            }

            attendee.getParameters().add(partStat);
            return attendee;
        } else {
            Log.e(TAG, "Attendee email is empty.");
        }
        return null;
    }

    /**
     * 方法描述：createAlarm方法 创建提醒
     */
    public static VAlarm createAlarm(CalendarReminder reminderData) {
        VAlarm alarm = new VAlarm();
        alarm.getProperties().add(Action.DISPLAY);
        // The minute count goes into the minutes field with no sign, so 15 gives a 15 minute
        // duration. The parser sums the duration fields back to 15.
        Dur dur = new Dur(0, 0, reminderData.getMinutes(), 0);
        Trigger trigger = new Trigger(dur);
        alarm.getProperties().add(trigger);
        // 添加描述。
        alarm.getProperties().add(new Description());
        return alarm;
    }

    /**
     * 构建Vevent，注意：忽略【异常】的事件。 方法描述：buildVevent方法
     */
    public static VEvent buildVEvent(CalendarEventRecord event) {

        // A negative start means no DTSTART can be written, so null is returned and buildCalendar
        // skips the record. -1 is the value the parser uses for an unset start.
        if (event.isEmpty()
                || event.mStart < 0) {
            /**
             * PS. VCALENDAR格式的事件应该有DTSTART属性。
             */
            Log.e(TAG, "Should not create empty Vevent or no dtstart");
            return null;
        }

        Log.d(TAG, "mOriginalId = " + event.mOriginalId
                + ", mOriginalSyncId = " + event.mOriginalSyncId);
        /**
         * PS. 异常事件（存在original_id或original_sync_id）此处直接忽略。
         */
        if (event.mOriginalId > 0 || !TextUtils.isEmpty(event.mOriginalSyncId)) {
            Log.w(TAG, "Skip exception event.");
            // null exception event.
            return null;
        }

        // Vevent
        VEvent vEvent = new VEvent();
        // Props
        PropertyList props = vEvent.getProperties();

        if (!TextUtils.isEmpty(event.mTitle)) {
            addProperty(props, Property.SUMMARY, event.mTitle);
        }

        if (!TextUtils.isEmpty(event.mLocation)) {
            addProperty(props, Property.LOCATION, event.mLocation);
        }

        if (!TextUtils.isEmpty(event.mDescription)) {
            addProperty(props, Property.DESCRIPTION, event.mDescription);
        }

        /*
         * 直接使用时区信息，不使用VTimezone进行转换处理计算。
         */
        final String timezone = event.mTimezone;
        // The same zone name is also used for DTSTART and DTEND through createDateTime below.
        props.add(new TzId(timezone));

        if (event.mAllDay) {
            /**
             * 全天事件增加属性X-ALLDAY区别。
             */
            props.add(sCustXPropertyAllDay);
        }

        // These are working copies, so the record's own start and end stay untouched. The duration
        // checks below still compare the original values.
        long startMillis = event.mStart;
        long endMillis = event.mEnd;
        /**
         * All-day events keep their calendar date: shift the UTC based day to the start
         * of the same date in the event's time zone.
         */
        if (event.mAllDay) {
            // Example: a start at 00:00 UTC on some date with a UTC+8 zone becomes 00:00 of that
            // date at UTC+8, which is 8 hours (28,800,000 ms) earlier. The end is shifted the same
            // way, so the span in whole days is kept unless the zone's offset differs between the
            // two dates.
            startMillis = toUtcDayStart(startMillis, TimeZone.getTimeZone(timezone));
            endMillis = toUtcDayStart(endMillis, TimeZone.getTimeZone(timezone));
        }

        /*
         * 按事件的时区生成开始时间和结束时间。
         */
        DateTime dtStart = createDateTime(startMillis, timezone);
        DateTime dtEnd = createDateTime(endMillis, timezone);
        // DTSTART is always written. DTEND or DURATION follows, depending on whether a rule
        // exists.
        props.add(new DtStart(dtStart));

        /*
         * <pre> 生成RRULE属性，存在规律时使用DURATION而不是DTEND。 </pre>
         */
        if (!TextUtils.isEmpty(event.mRrule)) {
            try {
                // A rule that does not parse is logged and left out, but the DURATION below is
                // still added.
                RecurrenceRule r = new RecurrenceRule(event.mRrule);
                props.add(r);
                // When the rule has an X-LUNAYEAR part, a separate X-LUNAYEAR property is also
                // written. VCalendarParser looks for that property to append the flag back onto
                // the rule text.
                CalendarAlarmProperties.XLunarProperty lunarYear = r.getLunarYearRule();
                if (lunarYear != null) {
                    props.add(lunarYear);
                }
            } catch (ParseException pe) {
                LogUtils.log("buildVEvent 1 -> " + pe);
            }

            Duration duration;
            // A stored duration string is used as-is. Otherwise the span is computed from the
            // possibly shifted start and end: a start and end one hour apart give a one hour
            // duration, and an end before the start gives no DURATION at all.
            if (!TextUtils.isEmpty(event.mDuration)) {
                duration = new Duration();
                duration.setValue(event.mDuration);
            } else if (event.mEnd >= event.mStart) {
                duration = new Duration(dtStart, dtEnd);
            } else {
                duration = null;
            }

            if (null != duration) {
                props.add(duration);
            }
        } else if (event.mEnd >= event.mStart) {
            /*
             * <pre> 生成DTEND属性 </pre>
             */
            props.add(new DtEnd(dtEnd));
        } // 规律存在情况下，不能存在DTEND.

        // RDATE, EXRULE and EXDATE are copied from raw strings. Each is left out on its own if its
        // text does not parse, without affecting the others.
        if (!TextUtils.isEmpty(event.mRDate)) {
            // 判断格式。
            final RDate rdate = new RDate();
            try {
                rdate.setValue(event.mRDate);
                props.add(rdate);
            } catch (ParseException pe) {
                LogUtils.log("buildVEvent 2 -> " + pe);
            }
        }

        /*
         * 设置两个可选属性EXRULE EXDATE
         */
        if (!TextUtils.isEmpty(event.mExRule)) {
            // 判断格式。
            final ExRule r = new ExRule();
            try {
                r.setValue(event.mExRule);
                props.add(r);
            } catch (Exception pe) {
                LogUtils.log("buildVEvent 3 -> " + pe);
            }
        }

        if (!TextUtils.isEmpty(event.mExdate)) {
            DateListProperty ed = new ExDate();
            try {
                ed.setValue(event.mExdate);
                props.add(ed);
            } catch (Exception pe) {
                LogUtils.log("buildVEvent 4 -> " + pe);
            }
        }

        // 忙态 STATUS，
        props.add(eventStatus(event.mSelfAttendeeStatus));

        /*
         * 同步日历使用的一个唯一标识符
         */
        ParameterList params = new ParameterList();
        // Both sync values go on the UID as parameters of the SyncProperties types. The parser
        // looks for UID parameters named SYNC_DATA1 and SYNC_DATA10 to restore them.
        params.add(new SyncProperties.SyncData1Property(event.mSyncData1));
        params.add(new SyncProperties.SyncData10Property(event.mSyncData10));
        Uid uid = new Uid(params, event.mPrimaryUid);
        props.add(uid);

        // 验证传入属性为空或者是默认类型，就不提供该属性
        if (!TextUtils.isEmpty(event.mOrganizer)
                && !"System Calendar".equals(event.mOrganizer)) {
            // An organizer text that is not a valid URI is logged and left out. The event is still
            // built.
            try {
                Organizer organizerAdded = new Organizer(URI
                        .create("MAILTO:" + event.mOrganizer));
                props.add(organizerAdded);
            } catch (IllegalArgumentException e) {
                LogUtils.log("buildVEvent 5 -> " + e);
            }
        }
        /*
         * 完成alarms的设置
         */
        if (event.mRemindersList.size() > 0) {
            // Every reminder becomes one VALARM nested in the event, in list order.
            for (CalendarReminder r : event.mRemindersList) {
                VAlarm alarm = createAlarm(r);
                vEvent.getAlarms().add(alarm);
            }
        }

        /*
         * 此处将参与者添加到日程属性中
         */
        if (event.mAttendeesList.size() > 0) {
            for (CalendarAttendee attendeeData : event.mAttendeesList) {
                // The match is exact and case-sensitive against the raw organizer text, so an
                // attendee whose email differs only in case is still written.
                if (TextUtils.equals(attendeeData.getEmail(), event.mOrganizer)) {
                    /**
                     * PS: 组织者不作为参与者添加。
                     */
                    continue;
                }
                Attendee attendee = createAttendee(attendeeData);
                if (attendee != null) {
                    props.add(attendee);
                }
            }
        }

        /*
         * 设置忙/闲状态
         */
        Transp transparency = (event.mAvailability == 0 ? Transp.OPAQUE
                : Transp.TRANSPARENT);
        // mAvailability 0 maps to OPAQUE (busy). Any other value, including a negative one, maps
        // to TRANSPARENT (free).
        props.add(transparency);

        /*
         * 设置日程的可见性： 访问级别加一后，2 为私有，3 为公开
         */
        int access = event.mAccessLevel;
        // Example: access 1 becomes 2 and maps to PRIVATE, and 2 becomes 3 and maps to PUBLIC. 0
        // stays 0 and larger values go past 3, so neither writes a CLASS. The parser subtracts one
        // to undo this.
        if (access > 0) {
            ++access;
        }
        Clazz clazz = null;
        if (access == 2) {
            clazz = Clazz.PRIVATE;
        } else if (access == 3) {
            clazz = Clazz.PUBLIC;
        }

        if (clazz != null) {
            props.add(clazz);
        }

        return vEvent;
    }

    /**
     * 完成Calendar的组建，并注意设置属性的顺序
     * <p>
     *     1.VCALENDAR的PRODID属性，用来指定创建此iCalendar对象的应用程序的唯一标识名称。<br>
     *  2.VCALENDAR的VERSION属性，用来设定此iCalendar对象的版本号。<br>
     *  3.VCALENDAR的CALSCALE属性（可选项），用来设定此iCalendar对象的日历系统。<br>
     *  4.VCALENDAR的METHOD属性（可选项），用来设定此iCalendar对象的事务。
     * </p>
     */
    public static net.fortuna.ical4j.model.Calendar buildCalendar(ArrayList<CalendarEventRecord> validEvents) {

        // A null or empty list yields null rather than a calendar with no events.
        if (validEvents != null && validEvents.size() != 0) {
            Log.d(TAG, "Event size = " + validEvents.size());
        }else {
            Log.e(TAG, "Empty events to builder vcalendar.");
            return null;
        }

        // 构建Calendar
        net.fortuna.ical4j.model.Calendar calendar = new net.fortuna.ical4j.model.Calendar();
        // 设置相应的属性
        calendar.getProperties().add(productId);
        calendar.getProperties().add(Version.VERSION_2_0);
        calendar.getProperties().add(CalScale.GREGORIAN);
        calendar.getProperties().add(Method.PUBLISH);

        /*
         * <pre> 根据当前时区来生成vtimezone </pre>
         */
        TimeZoneRegistry tzRegistry = TimeZoneRegistryFactory.getInstance().createRegistry();
        // A single VTIMEZONE is added for the device's current zone, not one per event's own zone.
        // It goes in before the events, and VCalendarParser relies on that order because it picks
        // up the zone while walking components in sequence.
        net.fortuna.ical4j.model.TimeZone tz = tzRegistry.getTimeZone(Time
                .getCurrentTimezone());
        VTimeZone vtzAdded = tz.getVTimeZone();
        calendar.getComponents().add(vtzAdded);

        // 所有日程都添加完毕
        for (CalendarEventRecord event : validEvents) {
            VEvent vevent = buildVEvent(event);
            // Records that buildVEvent refuses are dropped silently: empty records, records with
            // no start and exception instances. The calendar can therefore end up holding only the
            // VTIMEZONE.
            if (null != vevent) {
                calendar.getComponents().add(vevent);
            }
        }

        return calendar;
    }

    /**
     * 生成时间，该时间使用传入的时区信息
     *
     * @param milliSeconds
     *            时间
     * @param tzid
     *            时区
     * @return ical of DateTime
     */
    public static DateTime createDateTime(long milliSeconds, String tzid) {
        // A new registry is created on each call. The DateTime carries the named zone, so the same
        // instant is expressed as local time in that zone.
        TimeZoneRegistry tzreg = TimeZoneRegistryFactory.getInstance().createRegistry();
        DateTime dt = new DateTime();
        dt.setTimeZone(tzreg.getTimeZone(tzid));
        dt.setTime(milliSeconds);
        return dt;
    }

    public static Property createTextProperty(String propName, String value) {
        // The value is encoded before the empty check. A failed encoding yields an empty string,
        // so it also returns null.
        value = encodeParam(value);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        /*
         * The encoding and charset parameters are added through a ParameterList.
         */
        ParameterList params = new ParameterList();
        // Both parameters are always present, which makes VCalendarParser.getPropertyValue decode
        // the value again when reading.
        params.add(Encoding.QUOTED_PRINTABLE);
        params.add(sParamCharsetUTF8);
        if (Property.SUMMARY.equals(propName)) {
            return new Summary(params, value);
        } else if (Property.LOCATION.equals(propName)) {
            return new Location(params, value);
        } else if (Property.DESCRIPTION.equals(propName)) {
            return new Description(params, value);
        }
        // Any name other than SUMMARY, LOCATION or DESCRIPTION yields null, even for a non-empty
        // value.
        return null;
    }

    /**
     * 方法描述：write方法
     *
     * @param path 文件路径
     * @param calendar Calendar 对象
     */
    public static void writeCalendar(String path, net.fortuna.ical4j.model.Calendar calendar)
            throws IOException, ValidationException {
        /*
         * <pre> 输出 </pre>
         */
        File file = new File(path);
        // The file is created or truncated before validation. The finally block closes the stream
        // whether validation or output throws.
        FileOutputStream fout = new FileOutputStream(file);

        try {
            CalendarOutputter outputter = new CalendarOutputter();
            // With false, only the calendar's own properties are checked, not each component. An
            // invalid calendar throws ValidationException before anything is written.
            calendar.validate(false);
            outputter.output(calendar, fout);
        } finally {
            fout.close();
        }
    }

    /**
     * Codes: 2 is cancelled, 1 is confirmed, and anything else is tentative. buildVEvent passes
     * the self-attendee status. VCalendarParser stores the STATUS it reads into mEventStatus using
     * the same codes.
     */
    public static Status eventStatus(int status) {
        if (status == 2) {
            return Status.VEVENT_CANCELLED;
        } else if (status == 1) {
            return Status.VEVENT_CONFIRMED;
        }
        return Status.VEVENT_TENTATIVE;
    }

    /**
     * Maps the calendar date of a UTC time value to the start of the same date
     * in the given time zone.
     *
     * @param calendarDateInMillis time value which represents specific calendar date (ignore time)
     * @param calendarDateTimeZone time zone in which the resulting day start is computed
     *
     * @return start of that calendar date in the given time zone
     */
    public static long toUtcDayStart(long calendarDateInMillis, TimeZone calendarDateTimeZone) {
        // Example at UTC-5: a value at any time on some UTC date yields 00:00 of that date at
        // UTC-5, so the time of day in the input is discarded.
        return getDayStartMillis(calendarDateInMillis, sUtcTimeZone, calendarDateTimeZone);
    }

    /**
     * 方法描述：quoteParamValue 参数的quote
     */
    public static String encodeParam(String value) {
        try {
            // Quoted-printable escapes bytes outside printable ASCII as =XX sequences, so text in
            // any script becomes ASCII. On EncoderException the empty string is returned and the
            // caller drops the property.
            return quotedPrintableCodec.encode(value);
        } catch (EncoderException e) {
            LogUtils.log("quoteParamValue -> " + e);
        }
        return "";
    }

    // Start of the day, in toTZ, of the calendar date that millis has in fromTZ.
    public static long getDayStartMillis(long millis, TimeZone fromTZ, TimeZone toTZ) {
        // The year, month and day are read in fromTZ and reassembled at midnight in toTZ.
        Calendar fromCalendar = new GregorianCalendar(fromTZ);
        fromCalendar.setTimeInMillis(millis);
        Calendar toCalendar = new GregorianCalendar(toTZ);
        toCalendar.set(fromCalendar.get(Calendar.YEAR),
                fromCalendar.get(Calendar.MONTH),
                fromCalendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        // Needed because the six-argument set leaves the millisecond field at the value the new
        // calendar got from the current time. Without this line the result could be up to 999 ms
        // past midnight.
        toCalendar.set(Calendar.MILLISECOND, 0);

        return toCalendar.getTimeInMillis();
    }

}
