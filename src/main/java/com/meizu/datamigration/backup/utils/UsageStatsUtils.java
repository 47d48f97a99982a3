/*
 * Forwards backup and restore events and page starts and stops to the Analytics client.
 * initUsageStats must run first: until it sets usageStatsInited, every reporting method logs and
 * drops the call. Every reporting method first returns early on a CTA version, then checks the
 * init flag. It then fetches Analytics.getInstance() once and caches it in usageStatsClient, logs
 * the call and forwards it. Any exception from the client is logged and not rethrown.
 */
package com.meizu.datamigration.backup.utils;

import android.app.Application;
import android.util.Log;

import com.meizu.datamigration.util.DeviceUtil;
import stats.Analytics;
import stats.AnalyticsAppType;
import stats.AnalyticsConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UsageStatsUtils {
    public static String ACTION_BACKUP_ALARM_CLOCK = "backupAlarmClock";
    public static String ACTION_BACKUP_APP = "backupApp";
    public static String ACTION_BACKUP_CALL_LOG = "backupCallLog";
    public static String ACTION_BACKUP_CONTACT = "backupContact";
    public static String ACTION_BACKUP_GALLERY = "backupGallery";
    public static String ACTION_BACKUP_SMS = "backupSms";
    public static String ACTION_BACKUP_WIFI = "backupWifi";
    public static String ACTION_RECOVER_ALARM_CLOCK = "recoverAlarmClock";
    public static String ACTION_RECOVER_APP = "recoverApp";
    public static String ACTION_RECOVER_CALL_LOG = "recoverCallLog";
    public static String ACTION_RECOVER_CONTACT = "recoverContact";
    public static String ACTION_RECOVER_GALLERY = "RecoverGallery";
    public static String ACTION_RECOVER_SMS = "recoverSms";
    public static String ACTION_RECOVER_WIFI = "recoverWifi";
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String EVENT_BACKUP_DEL = "backup_del";
    public static String EVENT_BACKUP_DEL_COUNT = "backup_del_count";
    public static String EVENT_BACKUP_DEL_PAGE = "backup_del_page";
    public static String EVENT_BACKUP_DONE = "backup_done";
    public static String EVENT_BACKUP_START = "backup_start";
    public static String EVENT_BACKUP_STOP = "backup_stop";
    public static String EVENT_RESTORE_DONE = "restore_done";
    public static String EVENT_RESTORE_START = "restore_start";
    public static String EVENT_RESTORE_STOP = "restore_stop";
    public static String PAGE_APP_AND_DATA_LIST = "AppAndDataListAct";
    public static String PAGE_BACKUP = "BackupActivity";
    public static String PAGE_MAIN_BACKUP = "MainBackupAct";
    public static String PAGE_RECOVER = "RecoverActivity";
    public static String PAGE_SYSTEM_SETTING = "SystemSettingAct";
    public static String PROPERTY_COUNT = "count";
    public static String PROPERTY_SIZE = "size";
    public static String TAG = "MzBackupUsageStats";
    /**
     * Filled on the first reported event or page change and reused afterwards.
     */
    public static Analytics usageStatsClient;
    /**
     * Set only by initUsageStats, and never when the CTA check returns early.
     */
    public static boolean usageStatsInited;

    public static void initUsageStats(Application application) {
        // On a CTA version the flag stays false, so every later report is dropped as well.
        if (DeviceUtil.isCtaVersion()) {
            Logger2.logTagged(TAG, "init is cta ");
            return;
        }
        AnalyticsConfig config = new AnalyticsConfig();
        config.setEnabled(true);
        Analytics.init(application, AnalyticsAppType.APP, APP_KEY);
        usageStatsInited = true;
    }

    /**
     * Formats each entry as "key,value;" plus a newline inside brackets, for example {count=3}
     * gives "[count,3;\n]" and an empty map gives "[]". A null map throws from entrySet.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Set<Map.Entry<String, String>> set = map.entrySet();
        if (!(set == null || set.isEmpty())) {
            for (Map.Entry<String, String> entry : set) {
                sb.append(entry.getKey());
                sb.append(",");
                sb.append(entry.getValue());
                sb.append(";");
                sb.append("\n");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public static void onEvent(String actionName, String page) {
        if (DeviceUtil.isCtaVersion()) {
            Logger2.logTagged(TAG, "  onEvent is cta ");
            return;
        }
        if (!usageStatsInited) {
            Logger2.logTagged(TAG, "onEvent mUsageStatsInited " + usageStatsInited);
            return;
        }
        if (usageStatsClient == null) {
            usageStatsClient = Analytics.getInstance();
        }
        try {
            Log.d(TAG, "One Event : actionName = " + actionName + " page = " + page);
            // A simple event is sent with a null property map.
            usageStatsClient.onEvent(actionName, page, null);
        } catch (Exception e) {
            Logger2.logError("onEvent -> " + e);
        }
    }

    public static void onEventWithProperty(String actionName, String page, String key, String value) {
        if (DeviceUtil.isCtaVersion()) {
            Logger2.logTagged(TAG, "  onEvent is cta ");
            return;
        }
        if (!usageStatsInited) {
            Logger2.logTagged(TAG, "onEvent mUsageStatsInited " + usageStatsInited);
            return;
        }
        if (usageStatsClient == null) {
            usageStatsClient = Analytics.getInstance();
        }
        // Wraps the single key and value in a one-entry map for the client.
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        try {
            Log.d(TAG, "One Event : actionName = " + actionName + " page = " + page + " property = [ key = " + key + " value = " + value + "]");
            usageStatsClient.onEvent(actionName, page, map);
        } catch (Exception e) {
            Logger2.logError("onEvent -> " + e);
        }
    }

    public static void onEventWithProperties(String actionName, String page, Map<String, String> map) {
        if (DeviceUtil.isCtaVersion()) {
            Logger2.logTagged(TAG, "  onEvent is cta ");
            return;
        }
        if (!usageStatsInited) {
            Logger2.logTagged(TAG, "onEvent mUsageStatsInited " + usageStatsInited);
            return;
        }
        if (usageStatsClient == null) {
            usageStatsClient = Analytics.getInstance();
        }
        try {
            // mapToString runs inside the try, so a null map throws here, is caught and logged,
            // and the event is not sent.
            Log.d(TAG, "One Event : actionName = " + actionName + " page = " + page + " property = " + mapToString(map));
            usageStatsClient.onEvent(actionName, page, map);
        } catch (Exception e) {
            Logger2.logError("onEvent -> " + e);
        }
    }

    public static void onPageStart(String page) {
        if (DeviceUtil.isCtaVersion()) {
            Logger2.logTagged(TAG, "  onStart is cta ");
            return;
        }
        if (!usageStatsInited) {
            Logger2.logTagged(TAG, "onStart mUsageStatsInited " + usageStatsInited);
            return;
        }
        if (usageStatsClient == null) {
            usageStatsClient = Analytics.getInstance();
        }
        try {
            Log.d(TAG, "page " + page + " onStart()");
            // Starts page tracking for the name; onPageStop below should receive the same name.
            usageStatsClient.onPageStart(page);
        } catch (Exception e) {
            Logger2.logError("onStart -> " + e);
        }
    }

    public static void onPageStop(String page) {
        if (DeviceUtil.isCtaVersion()) {
            Logger2.logTagged(TAG, "  onStop is cta ");
            return;
        }
        if (!usageStatsInited) {
            Logger2.logTagged(TAG, "onStop mUsageStatsInited " + usageStatsInited);
            return;
        }
        if (usageStatsClient == null) {
            usageStatsClient = Analytics.getInstance();
        }
        try {
            Log.d(TAG, "page " + page + " onStop()");
            usageStatsClient.onPageStop(page);
        } catch (Exception e) {
            Logger2.logError("onStop -> " + e);
        }
    }
}
