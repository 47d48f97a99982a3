/*
 * Reads an iCalendar stream with ical4j and turns each VEVENT into a CalendarEventRecord, undoing
 * the encodings VCalendarBuilder applies. Quoted-printable text is decoded, and status, access,
 * availability and attendee codes are mapped back to integers. Reminders are rebuilt from VALARM
 * triggers and from legacy AALARM properties. Components are walked in stream order, and the last
 * VTIMEZONE seen so far supplies the fallback zone for later events, defaulting to the device
 * zone. Events without DTSTART are skipped, and the list is sorted before it is returned.
 */
package app.vcalendar;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarParser;
import net.fortuna.ical4j.data.CalendarParserFactory;
import net.fortuna.ical4j.data.ParserException;

import cg.CalendarAttendee;
import cg.CalendarReminder;
import com.ixnelia.obmevo.migration.setting.calendar.CalendarEventRecord;
import org.apache.commons.codec.net.QuotedPrintableCodec;
import torvelia.CalendarAlarmProperties;
import torvelia.DateUtils;
import torvelia.SyncProperties;

import net.fortuna.ical4j.model.parameter.Encoding;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Value;

import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.DateProperty;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Transp;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.model.property.Uid;

import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;

/**
 * Reads iCalendar events into CalendarEventRecord objects, using the same codes VCalendarBuilder writes.
 */
public class VCalendarParser {

    /**
     * Only the lowercase prefix is matched. The result is the text after the first colon, up to
     * any second colon. Other values come back unchanged, and a null path throws
     * NullPointerException.
     */
    public static String stripMailto(String path) {
        // Remove "mailto:" prefix in mail address.
        return (path.startsWith("mailto:")) ? path.split(":")[1] : path;
    }

    /**
     * Get value of a property, decoding it when it has an ENCODING=QUOTED-PRINTABLE param.
     *
     * @param comp component holding the property
     * @param name property name
     * @return the value, or an empty string if the property is missing
     */
    public static String getPropertyValue(Component comp, String name) {
        Property prop = comp.getProperty(name);

        // A missing property reads as an empty string, which callers treat like an absent field
        // through TextUtils.isEmpty.
        if (prop == null) {
            return "";
        }

        String value = prop.getValue();

        // check encode.
        Encoding enc = (Encoding) prop
                .getParameter(Parameter.ENCODING);
        // Only ENCODING=QUOTED-PRINTABLE triggers decoding. A decode failure keeps the raw encoded
        // text.
        if (enc != null
                && Encoding.QUOTED_PRINTABLE.getValue().equals(
                enc.getValue())) {
            try {
                // UTF-8.
                value = new QuotedPrintableCodec().decode(value, "UTF-8");
            } catch (Exception e) {
            }
        }

        return value;
    }

    /**
     * Parse VCalendar content into events.
     *
     * @param is input stream of the VCalendar content
     * @return parsed events, sorted
     * @throws IOException
     * @throws ParserException
     * @throws OutOfMemoryError
     */
    public static ArrayList<CalendarEventRecord> parseEvents(final InputStream is)
            throws IOException, ParserException, OutOfMemoryError {

        ArrayList<CalendarEventRecord> list = new ArrayList<>();

        final CalendarParser parser = CalendarParserFactory.getInstance().createParser();
        // The two extra property factories let the builder create the custom alarm and sync
        // property types. The AALARM loop below casts to
        // CalendarAlarmProperties.AlarmTriggerProperty on that basis.
        final CalendarBuilder calBuilder = new CalendarBuilder(parser, CalendarAlarmProperties.createProperties(),
                SyncProperties.createProperties(), TimeZoneRegistryFactory.getInstance().createRegistry());

        // The whole stream is parsed into memory before any event is read. Malformed content
        // throws ParserException out of this method.
        net.fortuna.ical4j.model.Calendar calendar = calBuilder.build(is);

        // tzId persists across the loop, so a VTIMEZONE affects only the events that come after
        // it.
        String tzId = null;

        for (Iterator<?> i = calendar.getComponents().iterator(); i.hasNext(); ) {
            Component com = (Component) i.next();

            if (VTimeZone.VTIMEZONE.equals(com.getName())) {
                Property tzProperty = com.getProperty(Property.TZID);
                if (tzProperty != null) {
                    tzId = tzProperty.getValue();
                }
            }
            // Until a VTIMEZONE with a TZID appears, the device's default zone id is used. This
            // runs for every component, so tzId is never empty by the time an event is read.
            if (TextUtils.isEmpty(tzId)) {
                tzId = TimeZone.getDefault().getID();
            }
            if (!VEvent.VEVENT.equals(com.getName())) {
                continue;
            }

            VEvent event = (VEvent) com;
            CalendarEventRecord vcsEvent = new CalendarEventRecord();
            /*
             * initialize event data
             */
            vcsEvent.mStart = -1;
            DateProperty dtStart = (DateProperty) event
                    .getProperty(Property.DTSTART);

            // Such an event is not added to the list at all.
            if (dtStart == null) {
                Log.e("VCalendarParser", "Invalid event (DTSTART is null).");
                continue;
            }

            vcsEvent.mStart = dtStart.getDate().getTime();

            Parameter parameter = dtStart
                    .getParameter(Parameter.TZID);

            // The DTSTART's own TZID wins. A missing or empty parameter falls back to tzId.
            if (null != parameter) {
                vcsEvent.mTimezone = parameter.getValue();
            } else {
                vcsEvent.mTimezone = tzId;
            }

            if (TextUtils.isEmpty(vcsEvent.mTimezone)) {
                vcsEvent.mTimezone = tzId;
            }
            // all day event format : DTSTART;VALUE=DATE:20161030
            parameter = dtStart.getParameter(Parameter.VALUE);
            // When VALUE is absent, mAllDay keeps the record's initial value. VALUE=DATE sets it,
            // and any other value clears it.
            if (parameter != null) {
                vcsEvent.mAllDay = Value.DATE.getValue()
                        .equals(parameter.getValue());
            }
            /*
             * duration and end date, and allday flag initialize
             */
            Duration duration = event.getDuration();
            // With DURATION, only mDuration is set and mEnd is left untouched. Otherwise dtStart
            // is reused to hold DTEND, which gives mEnd; an event with neither is treated as
            // all-day.
            if (null != duration) {
                vcsEvent.mDuration = duration.getValue();
            } else {
                dtStart = (DateProperty) event.getProperty(Property.DTEND);
                if (dtStart == null)
                    vcsEvent.mAllDay = true;
                else
                    vcsEvent.mEnd = dtStart.getDate().getTime();
            }

            // The X-FUNAMBOL-ALLDAY and X-ALLDAY flags override the VALUE=DATE result, and
            // X-ALLDAY is read last, so it wins. Integer.valueOf throws NumberFormatException on a
            // non-numeric flag, which ends the whole parse.
            Property allDay = event
                    .getProperty("X-FUNAMBOL-ALLDAY");
            if (allDay != null)
                vcsEvent.mAllDay = Integer.valueOf(allDay.getValue()) == 1;

            /**
             * PS.以"X-ALLDAY"描述的1-全天时间，0-非全天时间
             */
            allDay = event.getProperty("X-ALLDAY");
            if (allDay != null)
                vcsEvent.mAllDay = Integer.valueOf(allDay.getValue()) == 1;

            vcsEvent.mTitle = getPropertyValue(event, Property.SUMMARY);
            vcsEvent.mLocation = getPropertyValue(event, Property.LOCATION);
            vcsEvent.mDescription = getPropertyValue(event, Property.DESCRIPTION);
            vcsEvent.mRrule = getPropertyValue(event, Property.RRULE);
            // workaround, set LunarCalendar attributes.
            if (!TextUtils.isEmpty(vcsEvent.mRrule)) {
                // The separate X-LUNAYEAR property written by the builder is folded back into the
                // rule text as ';X-LUNAYEAR=TRUE'. This happens only when an RRULE exists.
                Property property = event.getProperty("X-LUNAYEAR");
                if (property != null) {
                    vcsEvent.mRrule += ";X-LUNAYEAR=TRUE";
                }
            }
            vcsEvent.mRDate = getPropertyValue(event, Property.RDATE);
            vcsEvent.mExRule = getPropertyValue(event, Property.EXRULE);
            vcsEvent.mExdate = getPropertyValue(event, Property.EXDATE);

            // status: 0 tentative, 1 confirmed, 2 cancelled.
            vcsEvent.mEventStatus = 0;
            // A missing STATUS, or a value other than the three known ones, leaves the code at 0.
            Status s = event.getStatus();
            if (null != s) {
                if (Status.VEVENT_TENTATIVE.getValue()
                        .equals(s.getValue())) {
                    vcsEvent.mEventStatus = 0;
                } else if (Status.VEVENT_CONFIRMED.getValue().equals(
                        s.getValue())) {
                    vcsEvent.mEventStatus = 1;
                } else if (Status.VEVENT_CANCELLED.getValue().equals(
                        s.getValue())) {
                    vcsEvent.mEventStatus = 2;
                }
            }

            // organizer.
            Organizer organizer = event.getOrganizer();
            if (null != organizer) {
                vcsEvent.mOrganizer = stripMailto(organizer.getValue());
                Parameter cn = organizer
                        .getParameter(Parameter.CN);
                if (null != cn) {
                    vcsEvent.mOrganizerDisplayName = cn.getValue();
                }
                // The display name falls back to the address when CN is missing or empty.
                if (TextUtils.isEmpty(vcsEvent.mOrganizerDisplayName)) {
                    vcsEvent.mOrganizerDisplayName = vcsEvent.mOrganizer;
                }
            }

            // reminders / alarms.
            vcsEvent.mRemindersList.clear();
            for (Iterator<?> ia = event.getAlarms().iterator(); ia.hasNext(); ) {
                VAlarm alarm = (VAlarm) ia.next();

                String action = alarm.getAction().getValue();
                // Action codes: DISPLAY is 1, EMAIL is 2, and anything else is 0. Each VALARM
                // yields one reminder.
                int alarmType = 0;
                if (Action.DISPLAY.getValue().equals(
                        action)) {
                    alarmType = 1;
                } else if (Action.EMAIL.getValue()
                        .equals(action)) {
                    alarmType = 2;
                }

                int minutes = 0;
                Trigger trigger = alarm.getTrigger();
                // Example: a trigger of one day, two hours and thirty minutes gives ((0 * 7 + 1) *
                // 24 + 2) * 60 + 30 = 1590 minutes. Seconds are ignored, and a trigger with
                // neither a duration nor a date-time leaves minutes at 0.
                if (null != trigger.getDuration()) {
                    // A negative trigger means before the start and is stored as a positive count
                    // of minutes. Dur keeps its fields unsigned, and the builder writes the count
                    // unsigned too, so both signs give the same count.
                    minutes = ((trigger.getDuration().getWeeks() * 7 + trigger.getDuration().getDays()) * 24
                            + trigger.getDuration().getHours()) * 60 + trigger.getDuration().getMinutes();
                } else if (null != trigger.getDateTime()) {
                    DateTime alarmTime = trigger.getDateTime();
                    Time time = new Time();
                    time.parse(alarmTime.toString());
                    // The absolute alarm time is moved into tzId, the stream-level zone, not the
                    // event's own mTimezone. Minutes are start minus alarm with truncating
                    // division, so an alarm 15 minutes before the start gives 15 and one after it
                    // gives a negative count.
                    time.switchTimezone(tzId);
                    // minutes between the alarm time and the event start
                    minutes = (int) ((vcsEvent.mStart - time.toMillis(true)) / 1000 / 60);
                }
                CalendarReminder reminderData = CalendarReminder.newBuilder()
                        .setMinutes(minutes).setMethod(alarmType).build();
                vcsEvent.mRemindersList.add(reminderData);

            }

            // extreme workaround for saying AALARM
            for (Object item : event.getProperties("AALARM")) {
                // AALARM reminders use method 1 and are added after the VALARM ones. The formatter
                // parses in the device's default zone. Any failure, from the cast, the zone
                // conversion or the date parse, drops just that one alarm.
                CalendarAlarmProperties.AlarmTriggerProperty alarmProp = (CalendarAlarmProperties.AlarmTriggerProperty) item;
                try {
                    String alarmTimeStr = DateUtils.convertToZone(alarmProp.getTrigerTime(),
                            TimeZone.getTimeZone(vcsEvent.mTimezone));
                    DateFormat formatter = new SimpleDateFormat(
                            "yyyyMMdd'T'HHmmss");
                    Date eventTime = new Date(vcsEvent.mStart);
                    Date alarmTime = formatter.parse(alarmTimeStr);
                    int minutes = (int) ((eventTime.getTime() - alarmTime
                            .getTime()) / 1000 / 60);
                    CalendarReminder alarmData = CalendarReminder.newBuilder()
                            .setMinutes(minutes).setMethod(1).build();
                    vcsEvent.mRemindersList.add(alarmData);
                } catch (Exception e) {
                    // aalarm minutes remind.
                }
            }

            vcsEvent.mAttendeesList.clear();
            for (Iterator<?> it = event.getProperties("ATTENDEE").iterator(); it.hasNext(); ) {
                Attendee attendee = (Attendee) it.next();

                /*
                 * 没有PARTSTAT参数时，改为使用STATUS参数属性
                 */

                // attendee status.
                Parameter partstat = attendee
                        .getParameter(Parameter.PARTSTAT);
                // When both PARTSTAT and STATUS are missing, the attendee counts as NEEDS-ACTION,
                // code 3.
                if (null == partstat) {
                    partstat = attendee
                            .getParameter("STATUS");
                }

                // Codes: NEEDS-ACTION is 3, ACCEPTED is 1, DECLINED is 2, TENTATIVE is 4, and any
                // other value is 0.
                int status;
                String value = partstat != null ? partstat.getValue()
                        : PartStat.NEEDS_ACTION.getValue();
                if (PartStat.NEEDS_ACTION
                        .getValue().equals(value)) {
                    status = 3;
                } else if (PartStat.ACCEPTED.getValue().equals(value)) {
                    status = 1;
                } else if (PartStat.DECLINED.getValue().equals(value)) {
                    status = 2;
                } else if (PartStat.TENTATIVE.getValue().equals(value)) {
                    status = 4;
                } else {
                    status = 0;
                }

                // attendee name.
                String name = "";
                Parameter dusplayName = attendee
                        .getParameter(Parameter.CN);
                if (null != dusplayName) {
                    name = dusplayName.getValue();
                }

                // attendee email.
                String email = stripMailto(attendee.getValue());

                // organizer ?
                Parameter role = attendee
                        .getParameter(Parameter.ROLE);
                // An attendee marked ROLE=ORGANIZER replaces the address read from the ORGANIZER
                // property earlier, and is still kept in the attendee list.
                if (null != role
                        && "ORGANIZER".equals(role.getValue())) {
                    vcsEvent.mOrganizer = email;
                }

                // Every attendee is stored with relationship 1.
                CalendarAttendee attendeeData = CalendarAttendee.newBuilder()
                        .setName(name).setEmail(email).setRelationship(1).setStatus(status).build();

                vcsEvent.mAttendeesList.add(attendeeData);
            }

            Transp transparency = event.getTransparency();
            // Only an explicit OPAQUE gives 0. A missing TRANSP or any other value gives 1, which
            // is the inverse of the builder's mapping of 0 to OPAQUE.
            vcsEvent.mAvailability = (null != transparency && Transp.OPAQUE
                    .getValue().equals(transparency.getValue())) ? 0 : 1;

            // set the visibility of the event:
            // private---1; public---2; otherwise 0
            int visibility = 0;
            Clazz classification = event.getClassification();
            if (null != classification) {
                if (Clazz.PRIVATE.getValue().equals(
                        classification.getValue())) {
                    visibility = 2;
                } else if (Clazz.PUBLIC.getValue().equals(
                        classification.getValue())) {
                    visibility = 3;
                }
            }
            // Example: PRIVATE gives 2, then 1; PUBLIC gives 3, then 2. A missing or other CLASS
            // stays 0. This is the inverse of the builder's increment.
            if (visibility > 0) {
                visibility--;
            }
            vcsEvent.mAccessLevel = visibility;
            // vcs data.
            Property uid = event.getProperty("UID");
            if (null != uid) {
                // mPrimaryUid takes the UID text itself. The sync fields are set only when their
                // parameters are present, otherwise they keep the new record's values.
                Uid syncUid = (Uid) uid;
                Parameter syncData;
                syncData = syncUid.getParameter("SYNC_DATA1");
                if (null != syncData) {
                    vcsEvent.mSyncData1 = syncData.getValue();
                }
                syncData = syncUid.getParameter("SYNC_DATA10");
                if (null != syncData) {
                    vcsEvent.mSyncData10 = syncData.getValue();
                }
                // mPrimaryUid for check exception event to recover.
                vcsEvent.mPrimaryUid = syncUid.getValue();
            }

            list.add(vcsEvent);
        }

        // Sorted by the natural ordering of CalendarEventRecord.
        Collections.sort(list);

        return list;
    }

}
