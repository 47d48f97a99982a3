/*
 * Backs up the device's calendar events to an iCalendar text file and restores them from one,
 * using ical4j to build and parse events. prepare() queries the Events provider, adds each event's
 * reminders and attendees, and writes a Calendar/calendar.vcs file with a header, the current time
 * zone and one VEVENT per event, then records the count and a backup.xml descriptor. execute()
 * parses calendar.vcs from the item's base directory and inserts every event into the first
 * available calendar account. The stopped flag, the counters and itemInfo inherited from
 * ActionBase are shared across these steps.
 */
package app.vcalendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SimCardUtils;

import com.ixnelia.obmevo.migration.setting.calendar.CalendarAccountHelper;
import com.ixnelia.obmevo.migration.setting.calendar.CalendarAccountInitializer;
import com.ixnelia.obmevo.migration.setting.calendar.CalendarBatchWriter;
import com.ixnelia.obmevo.migration.setting.calendar.CalendarEventMapper;
import com.ixnelia.obmevo.migration.setting.calendar.CalendarEventRecord;
import com.meizu.datamigration.backup.exception.BackupException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.util.CompatibilityHints;

public class CalendarBackup extends ActionBase {
    static {
        // Relaxed parsing is a static, process-wide ical4j hint, so it applies to every later
        // parse here, in countFiles and restoreCalendar alike, once this class is loaded.
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
    }

    public CalendarBackup(Context context, RecordItem recordItem,
                          ItemInfo itemInfo, ItemContentViewData contentData) {
        super(context, recordItem, itemInfo, contentData);
    }

    /**
     * Pausing is a no-op; the loops here react only to the stopped flag.
     */
    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public void prepare() throws BackupException {
        backupCalendar(context, recordItem.getRecordDir());
    }

    @Override
    public void execute() throws BackupException {
        restoreCalendar(itemInfo.getBaseFileDir());
    }

    /**
     * Counts rows from the same filtered query the backup uses; any failure, such as a missing
     * calendar permission, is logged and yields 0.
     */
    @Override
    public int countItems() throws BackupException {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = queryEvents(context);
            if(cursor == null){
                count = 0;
            }else{
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Logger2.log("getBackupCount -> " + e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Parses the whole file just to count events; a missing calendar.vcs or a parse error is
     * logged and gives 0. It reads from the base directory itself, not from a Calendar subfolder.
     */
    @Override
    public int countFiles() throws BackupException {
        int count = 0;
        ArrayList<CalendarEventRecord> models = new ArrayList<CalendarEventRecord>();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(itemInfo.getBaseFileDir()+File.separator+"calendar.vcs"));
            models = VCalendarParser.parseEvents(fileInputStream);
            count = models.size();
        } catch (IOException | ParserException e) {
            Logger2.log("getRecoverCount 1 -> "+e);
        } finally{
            try {
                if(fileInputStream != null){
                    fileInputStream.close();
                }
            } catch (IOException e) {
                Logger2.log("getRecoverCount 2 -> "+e);
            }
        }

        return count;
    }

    public final void backupCalendar(Context context, String baseDir) throws BackupException {
        Logger2.log(">>>>>>>backupDir = "+baseDir);
        // The cursor is handed to writeVCalendar, which closes it on every path.
        Cursor cursor = queryEvents(context);
        writeVCalendar(this.context, cursor, baseDir);
    }

    public void writeVCalendar(Context context, Cursor cursor, String destDir)
            throws BackupException, SecurityException {

        String calendarDir = destDir + File.separator + "Calendar";
        String fileName = calendarDir + File.separator + "calendar.vcs";
        // No events means no file, no count and no descriptor: the method returns before creating
        // the Calendar directory.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Writer writer = null;
        int count = 0;
        boolean completed = false;
        try {
            ensureDirectory(calendarDir);
            FileOutputStream fileOutputStream;
            try {
                // An unopenable output file is turned into BackupException; the outer finally
                // still closes the cursor.
                fileOutputStream = new FileOutputStream(fileName);
            } catch (FileNotFoundException e) {
                Logger2.logException("FileNotFoundException thrown", e);
                throw new BackupException(this);
            }
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

            writer.write("BEGIN"); //$NON-NLS-1$
            writer.write(':');
            writer.write("VCALENDAR"); //$NON-NLS-1$
            writer.write("\r\n"); //$NON-NLS-1$;
            //Add property={PRODID - VERSION - CALSCALE - METHOD}
            writer.write(VCalendarBuilder.productId.toString());
            writer.write(Version.VERSION_2_0.toString());
            writer.write(CalScale.GREGORIAN.toString());
            writer.write(Method.PUBLISH.toString());

            // Embeds a VTIMEZONE for the device's current zone, taken from ical4j's registry.
            writer.write(TimeZoneRegistryFactory.getInstance().createRegistry()
                    .getTimeZone(Time.getCurrentTimezone()).getVTimeZone().toString());

            ContentResolver contentResolver = context.getContentResolver();
            cursor.moveToFirst();
            // stopped is checked before each row, so a stop leaves out the remaining events, but
            // the footer below is still written.
            for (; !cursor.isAfterLast() && !stopped; ) {
                // count includes rows whose VEvent comes out null, so with 3 rows and one null
                // VEvent, count is 3 but only two VEVENTs are written.
                ++count;
                CalendarEventRecord model = new CalendarEventRecord();
                CalendarEventMapper.Companion.fillEventFromCursor(this.context, model, cursor);
                // Reminders are looked up only for events flagged as having an alarm.
                if(model.mHasAlarm){
                    String eventIdWhere = String.valueOf(model.mId);
                    String[] args = new String[] {
                            eventIdWhere
                    };
                    Cursor reminderCursor = null;
                    try {
                        reminderCursor = contentResolver.query(
                                CalendarContract.Reminders.CONTENT_URI, CalendarEventMapper.Companion.getREMINDER_PROJECTION(), "event_id=?", args, null);
                        if (reminderCursor != null && reminderCursor.moveToFirst()) {
                            CalendarEventMapper.Companion.fillReminders(model, reminderCursor);
                        }
                    } catch (Exception e) {
                        Logger2.log("backupCalendar 1 -> "+e);
                        // A failed reminder lookup does not drop the event; it is still written,
                        // without reminders.
                        progressCount++;
                    }finally{
                        if(reminderCursor != null){
                            reminderCursor.close();
                        }
                    }
                }

                String eventIdWhere = String.valueOf(model.mId);
                String[] args = new String[] {
                        eventIdWhere
                };
                Cursor attendeesCursor = null;
                try {
                    // Attendees without an email are excluded and the rest are ordered by name,
                    // then email.
                    attendeesCursor = contentResolver.query(
                            CalendarContract.Attendees.CONTENT_URI, CalendarEventMapper.Companion.getATTENDEE_PROJECTION(),
                            "event_id=? AND attendeeEmail IS NOT NULL", args, "attendeeName ASC, attendeeEmail ASC");
                    if (attendeesCursor != null && attendeesCursor.moveToFirst()) {
                        CalendarEventMapper.Companion.fillAttendees(model, attendeesCursor);
                        // mHasAttendeeData becomes true only if filling produced at least one
                        // attendee.
                        model.mHasAttendeeData = !model.mAttendeesList.isEmpty();
                    }
                } catch (Exception e) {
                    Logger2.log("backupCalendar 2 -> "+e);
                    progressCount++;
                }finally{
                    if(attendeesCursor != null){
                        attendeesCursor.close();
                    }
                }
                VEvent vEvent = VCalendarBuilder.buildVEvent(model);
                // A null VEvent is skipped without writing or a progress notification.
                if(vEvent != null) {
                    writer.write(vEvent.toString());
                    failureCount++;
                    notifyIncrease();
                }
                cursor.moveToNext();
            }
            writer.write("END"); //$NON-NLS-1$
            writer.write(':');
            writer.write("VCALENDAR"); //$NON-NLS-1$
            writer.write("\r\n"); //$NON-NLS-1$;
            completed = true;

        } catch (IOException e) {
            Logger2.log("backupCalendar 3 -> "+e);
            throw new BackupException(this);
        }finally{
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger2.logException("IOException is thrown during close(). Ignored. ", e);
                }
            }
            cursor.close();
            // A stopped backup keeps its closed file but skips setting the count and writing
            // backup.xml.
            if(stopped){
                return;
            }
            if(completed){
                itemInfo.setCount(count);
                // The descriptor sits next to calendar.vcs and carries the row count from the
                // loop.
                prepareStorage(calendarDir + "/backup.xml", count, "Calendar");
            }
        }
    }

    /**
     * Returns the first existing account; a null list triggers account initialization and a second
     * query, and an empty list leads to creating a new account.
     */
    public final CalendarAccountHelper.CalendarAccount getCalendarAccount() {
        List<CalendarAccountHelper.CalendarAccount> accounts = CalendarAccountHelper.INSTANCE.getCalendarAccounts(context);
        if(accounts == null) {
            CalendarAccountInitializer.INSTANCE.initialize(context);
            accounts = CalendarAccountHelper.INSTANCE.getCalendarAccounts(context);
        }
        if(!accounts.isEmpty()){
            CalendarAccountHelper.CalendarAccount account = accounts.get(0);
            Logger2.log(">>>>calAccount = "+account.getOwnerAccount());
            return account;
        }
        return CalendarAccountHelper.INSTANCE.createCalendarAccount(context, context.getContentResolver());
    }

    /**
     * Excludes deleted rows, exception instances of recurring events (those with an original id or
     * original sync id), and calendars below access level 500, the contributor level in
     * CalendarContract; results come sorted by start, then end.
     */
    public final Cursor queryEvents(Context c) throws SecurityException {
        return c.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                CalendarEventMapper.Companion.getEVENT_PROJECTION(),
                "deleted=0 AND original_id IS NULL AND original_sync_id IS NULL AND calendar_access_level>=500",
                null,
                "dtstart ASC,dtend ASC");
    }

    public final void restoreCalendar(String calendarDir) throws BackupException {
        Logger2.log(">>>>>>restore calendar folder = "+calendarDir);
        String filePath = calendarDir+File.separator+"calendar.vcs";
        File file = new File(filePath);
        // A missing backup file fails the restore at once, before any parsing.
        if(!file.exists()){
            throw new BackupException(this);
        }
        ArrayList<CalendarEventRecord> models = new ArrayList<CalendarEventRecord>();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            models = VCalendarParser.parseEvents(fileInputStream);
            Logger2.log("models size = "+models.size());
            // Looper.prepare throws if the thread already has a Looper, so outside demo mode this
            // must run on a thread that has none.
            if(!SimCardUtils.SHOP_DEMO) {
                Looper.prepare();
            }
            // One writer and mapper serve the whole restore.
            CalendarBatchWriter mDb = new CalendarBatchWriter(context);
            CalendarEventMapper mDbColumns = new CalendarEventMapper(mDb);
            for(CalendarEventRecord e : models){
                // The account is looked up again for each event; events are skipped while none is
                // available.
                CalendarAccountHelper.CalendarAccount account = getCalendarAccount();
                if(null == account){
                    continue;
                }
                // The event's original calendar and owner are replaced, so every restored event
                // lands in the chosen account.
                e.mCalendarId = account.getId();
                e.mOwnerAccount = account.getOwnerAccount();
                mDbColumns.insertEvent(e);
                failureCount++;
                // stopped is checked after the insert, so the current event is still saved before
                // the loop breaks, with no notification for it.
                if(stopped){
                    break;
                }
                notifyIncrease();
            }
            // For example, 10 parsed models with failureCount at 7 leave progressCount at 3.
            progressCount = models.size()- failureCount;
        }catch (IOException | ParserException e) {
            Logger2.log("restore 1 -> "+e);
            throw new BackupException(this);
        }finally {
            try {
                if(fileInputStream != null){
                    fileInputStream.close();
                }
            } catch (IOException e) {
                Logger2.log("restore 2 -> "+e);
            }
        }
    }
}
