/*
 * Schedules, reschedules and cancels exact alarms that each belong to a WorkGenerationalId,
 * keeping the alarm's request code in a stored SystemIdInfo row. scheduleAlarm reuses a stored id,
 * cancelling the old alarm before setting the new time, or allocates a fresh id with IdGenerator
 * and stores it before setting. removeAlarm cancels by the stored id and then deletes the row.
 * Cancel and set build the PendingIntent from the same context, id and intent, so a later cancel
 * finds the alarm set earlier.
 */
package alarm2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

import model.SystemIdInfo;
import model.SystemIdInfoDao;
import model.SystemIdInfoFactory;
import model.WorkGenerationalId;

import utils.IdGenerator;

import logging.WorkLogger;

public class AlarmScheduler {

    public static final String TAG = WorkLogger.tagWithPrefix("Alarms");

    /**
     * Does nothing when no id is stored for workSpecId.
     */
    public static void removeAlarm(Context context, WorkDatabase database, WorkGenerationalId workSpecId) {
        SystemIdInfoDao dao = database.G();
        SystemIdInfo systemIdInfo = dao.getSystemIdInfo(workSpecId);
        if (systemIdInfo != null) {
            cancelAlarm(context, workSpecId, systemIdInfo.systemId);
            WorkLogger.get().debug(TAG, "Removing SystemIdInfo for workSpecId (" + workSpecId + ")");
            dao.removeSystemIdInfo(workSpecId);
        }
    }

    public static void cancelAlarm(Context context, WorkGenerationalId workSpecId, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = PendingIntent.FLAG_IMMUTABLE;

        // FLAG_NO_CREATE makes getService return null instead of creating a PendingIntent when
        // none matches, so an alarm that was never set is skipped.
        PendingIntent pendingIntent = PendingIntent.getService(
                context, id, androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId),
                flags | PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null && alarmManager != null) {
            WorkLogger.get().debug(TAG, "Cancelling existing alarm with (workSpecId, systemId) " +
                    "(" + workSpecId + ", " + id + ")");

            alarmManager.cancel(pendingIntent);
        }
    }

    public static void scheduleAlarm(Context context, WorkDatabase workDatabase, WorkGenerationalId workGenerationalId, long triggerAt) {
        SystemIdInfoDao dao = workDatabase.G();

        SystemIdInfo systemIdInfo = dao.getSystemIdInfo(workGenerationalId);
        if (systemIdInfo != null) {
            // Cancelling first clears the earlier trigger time before the same id is set again.
            cancelAlarm(context, workGenerationalId, systemIdInfo.systemId);
            setAlarm(context, workGenerationalId, systemIdInfo.systemId, triggerAt);
        } else {
            IdGenerator idGenerator = new IdGenerator(workDatabase);
            int alarmId = idGenerator.nextAlarmManagerId();

            // The id is stored before the alarm is set so removeAlarm and later reschedules can
            // find it.
            dao.insertSystemIdInfo(SystemIdInfoFactory.create(workGenerationalId, alarmId));
            setAlarm(context, workGenerationalId, alarmId, triggerAt);
        }
    }

    public static void setAlarm(Context context, WorkGenerationalId workGenerationalId, int id, long triggerAt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT lets a repeated call for the same id and intent refresh the existing
        // PendingIntent rather than create another.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent alarmIntent = PendingIntent.getService(
                context, id, androidx.work.impl.background.systemalarm.a_2.c(context, workGenerationalId),
                flags);

        // With no AlarmManager available no alarm is set, though scheduleAlarm has already stored
        // the id.
        if (alarmManager != null) {
            ExactAlarmSetter.scheduleExact(alarmManager, 0, triggerAt, alarmIntent);
        }
    }

    public static class ExactAlarmSetter {
        public static void scheduleExact(
                AlarmManager alarmManager,
                int type,
                long triggerAt,
                PendingIntent alarmIntent) {
            alarmManager.setExact(type, triggerAt, alarmIntent);
        }

    }
}
