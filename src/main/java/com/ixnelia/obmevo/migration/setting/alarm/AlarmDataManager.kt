/*
 * Reads alarms from the clock app's content provider into an AlarmGroup protobuf and writes them
 * back through the provider. Backup queries the alarms table with the fixed column list and turns
 * each row into an AlarmInfo stamped with the installed clock app's version code. Restore first
 * deletes all existing alarms and instances. Then, for each AlarmInfo, it sends an alarm-changed
 * broadcast if the alarm is enabled and passes a Bundle of fields to the provider's recoveryAlarm
 * call. The keys in that Bundle depend on the stamped version code.
 */
package com.ixnelia.obmevo.migration.setting.alarm

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.migration.utils.AppUtils2 as AppUtils
import logging.BaseLogger
import proto.AlarmGroup
import proto.AlarmInfo

class AlarmDataManager(private val context: Context) : BaseLogger("BX-MIGRATION") {
    /**
     * Returns a group in every shown path: an empty AlarmGroup when the query yields nothing,
     * otherwise one AlarmInfo per row.
     */
    fun backupAlarms(): AlarmGroup? {
        val resolver: ContentResolver = context.contentResolver
        val cursor = resolver.query(
            AlarmProviderConstants.alarmsUri,
            AlarmProviderConstants.alarmColumns,
            null,
            null,
            null
        )
        // A null cursor and a cursor with zero rows both give an empty group; the null-safe close
        // handles the null case.
        if (cursor == null || cursor.count == 0) {
            logError("[alarm:backup] readAlarmGroup cursor is null")
            cursor?.close()
            return AlarmGroup.newBuilder().build()
        }

        // Read once and stamped on every alarm; 0 when the clock package info is missing, which
        // selects the legacy key set on restore.
        val versionCode = getAlarmVersionCode()
        val alarmModelBuilder = AlarmGroup.newBuilder()
        // One builder is reused for every row; the apply clears it after build, and the built
        // message keeps its values because protobuf messages are immutable.
        val builder = AlarmInfo.newBuilder()
        logInfo("[alarm:backup] count: ${cursor.count}")
        while (cursor.moveToNext()) {
            val info = buildAlarm(builder, versionCode, cursor).apply {
                builder.clear()
            }
            if (info != null) {
                alarmModelBuilder.addAlarms(info)
            } else {
                logError("[alarm:backup] readAlarmGroup info is null")
            }
        }
        IOUtils.closeQuietly(cursor)
        val result = alarmModelBuilder.build()
        logInfo("backup alarm info: $result")
        return result
    }

    private fun getAlarmVersionCode(): Int {
        return AppUtils.getPackageInfo(Services.context, "com.android.alarmclock")?.versionCode ?: 0
    }


    /**
     * Cursor indexes follow AlarmProviderConstants.alarmColumns: 0 _id, 1 hour, 2 minutes, 3
     * daysofweek, 4 enabled, 5 vibrate, 6 label, 7 ringtone, 8 delete_after_use, 9 volume, 10
     * snooze, 11 festival. Reordering that array breaks this mapping.
     */
    private fun buildAlarm(builder: AlarmInfo.Builder, versionCode: Int, cursor: Cursor): AlarmInfo {
        builder.setVersionCode(versionCode)
        builder.setId(cursor.getString(0))
        builder.setHour(cursor.getString(1))
        builder.setMinutes(cursor.getString(2))
        builder.setDaysOfWeek(cursor.getString(3))
        builder.setVibrate(cursor.getInt(5))
        builder.setEnabled(cursor.getLong(4))
        builder.setLabel(cursor.getString(6))
        builder.setFestival(cursor.getString(11))
        builder.setSnooze(cursor.getString(10))
        builder.setRingtone(cursor.getString(7))
        builder.setDeleteAfterUse(cursor.getString(8))
        builder.setVolume(cursor.getString(9))
        return builder.build()
    }

    /**
     * interruptCheck returns Unit, so it can only stop the loop by throwing before an alarm is
     * written. eachFinished runs after every write whatever the provider answered. Because
     * existing data is deleted first, an interrupted restore leaves only the alarms written so
     * far.
     */
    fun restoreAlarms(
        alarmGroup: AlarmGroup,
        interruptCheck: () -> Unit,
        eachFinished: (info: AlarmInfo) -> Unit
    ) {
        deleteAlarmData()
        // The Bundle and Intent are shared by all alarms; writeAlarmInfo clears the Bundle each
        // time, and the Intent always carries alarmSet=true.
        val bundle = Bundle()
        val intent = Intent("android.intent.action.ALARM_CHANGED")
        intent.putExtra("alarmSet", true)
        logInfo("restore alarm info: $alarmGroup")
        for (info in alarmGroup.alarmsList) {
            interruptCheck()
            writeAlarmInfo(intent, bundle, info)
            eachFinished(info)
        }
    }

    /**
     * Deletes every row of alarms and instances with no selection, then calls the provider's
     * deleteAllAlarms. Only that last call is inside the try, so a failing delete throws out of
     * restoreAlarms.
     */
    private fun deleteAlarmData() {
        var resolver: ContentResolver = context.contentResolver
        resolver.delete(AlarmProviderConstants.alarmsUri, null, null)
        resolver = context.contentResolver
        resolver.delete(AlarmProviderConstants.instancesUri, null, null)
        try {
            context.contentResolver.call(
                AlarmProviderConstants.instanceUri,
                "deleteAllAlarms",
                null,
                null
            )
        } catch (e: Exception) {
            logError("[alarm:restore] delete data failed")
            e.printStackTrace()
        }
    }

    private fun writeAlarmInfo(broadcast: Intent, values: Bundle, info: AlarmInfo) {
        // The alarm-changed broadcast goes out only for alarms whose enabled value is nonzero, and
        // before the provider write.
        if (info.enabled != 0L) {
            context.sendBroadcast(broadcast)
        }
        values.clear()
        // Version 0 writes the legacy key names, which match FULL_ALARM_COLUMNS: message,
        // festival_switch and add_int, the last filled from snooze. It sets fixed values for
        // alertname, alert and alarmtime and drops ringtone, volume and delete_after_use.
        if (info.versionCode == 0) {
            values.putString("_id", info.id)
            values.putString("hour", info.hour)
            values.putString("minutes", info.minutes)
            values.putString("daysofweek", info.daysOfWeek)
            values.putString("enabled", info.enabled.toString())
            values.putString("vibrate", info.vibrate.toString())
            values.putString("message", info.label)
            values.putString("snooze", info.snooze)
            values.putString("festival_switch", info.festival)
            values.putString("alertname", "")
            values.putString("alert", "")
            values.putString("alarmtime", "0")
            values.putString("add_int", info.snooze)
        } else if (info.versionCode <= 7004002) {
            values.putString("_id", info.id)
            values.putString("hour", info.hour)
            values.putString("minutes", info.minutes)
            values.putString("daysofweek", info.daysOfWeek)
            values.putString("enabled", info.enabled.toString())
            values.putString("vibrate", info.vibrate.toString())
            values.putString("label", info.label)
            values.putString("delete_after_use", info.deleteAfterUse)
            values.putString("snooze", info.snooze)
            values.putString("festival", info.festival)
            values.putString("ringtone", info.ringtone)
            values.putString("volume", info.volume)
            values.putString("versionCode", info.versionCode.toString())
        } else {
            values.putString("_id", info.id)
            values.putString("hour", info.hour)
            values.putString("minutes", info.minutes)
            values.putString("daysofweek", info.daysOfWeek)
            values.putString("enabled", info.enabled.toString())
            values.putString("vibrate", info.vibrate.toString())
            values.putString("label", info.label)
            values.putString("delete_after_use", info.deleteAfterUse)
            values.putString("snooze", info.snooze)
            values.putString("festival", info.festival)
            values.putString("ringtone", info.ringtone)
            values.putString("volume", info.volume)
            values.putString("versionCode", info.versionCode.toString())
        }
        // The result is only logged: a null Bundle or a false recovery_result neither stops the
        // restore nor reaches the caller.
        val bundleResult = context.contentResolver.call(
            AlarmProviderConstants.alarmsUri,
            "recoveryAlarm",
            null,
            values
        )
        if (bundleResult == null) {
            logError("[alarm:restore] writeAlarmInfo bundleResult is null")
            return
        }
        // Bundle.getBoolean and getLong return false and 0 when the provider leaves the key out.
        val restoreSuccess: Boolean = bundleResult.getBoolean("recovery_result")
        val restoreId = bundleResult.getLong("id")
        logInfo("[alarm:restore] writeAlarmInfo restoreSuccess = $restoreSuccess、 restoreId = $restoreId")
    }
}
