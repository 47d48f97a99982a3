/*
 * Collects migration statistics and sends them as named events to Analytics, with three of the
 * end-of-run events also batched to EventSender under the session id. As a SessionCallback it
 * tracks one run. onStatusChange caches the role and reseeds the shared status map, onFinish
 * stamps startTime, and onCountChange updates speed and the transfer flag. onResumeCallback then
 * builds the service, summary, detail, status and install-app reports, sends them once and clears
 * startTime. Values are read from MigrationSession, ActionManager and WlanProtocol. When
 * DeviceUtil.isCta() is true nothing is reported, and the Analytics and EventSender fields stay
 * null.
 */
package app.migration.session;

import stats.Analytics;
import stats.AnalyticsAppType;
import stats.AnalyticsConfig;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import action.ActionBase;
import action.ActionManager;

import app.batch.ItemInfo2;
import app.wlan.WlanProtocol;

import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.InstallResult;
import com.meizu.datamigration.util.MigrationLog;

import upload.EventSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public  class MigrationUsageStats extends SessionCallback
{
    /**
     * Guards creation of the instance in getInstance.
     */
    public static Object lock = new Object();
    public static MigrationUsageStats instance;
    public Context context;
    public Analytics analytics;
    public EventSender eventSender;
    public ActionManager migrationManager;
    public MigrationSession session;
    /**
     * Per-run status flags. resetStatusMap reseeds it, onFinish, onCountChange and buildStatusMap
     * update it, and buildStatusMap hands it out without copying.
     */
    public Map<String, String> statusMap;
    /**
     * Copy of the session role taken in onStatusChange; the build methods read this copy, so they
     * reflect the role at the last status change.
     */
    public int role;
    /**
     * -1 means no timed run; onFinish sets it to the current time and onResumeCallback sets it
     * back to -1 after reporting.
     */
    public long startTime;
    /**
     * Average throughput in bytes per second, computed in onCountChange and reported by
     * buildSummaryMap.
     */
    public long speed;

    public MigrationUsageStats(Context context)
    {
        analytics = null;
        eventSender = null;
        migrationManager = null;
        session = null;
        role = 0;
        startTime = -1;
        this.context = context;
        this.session = MigrationSession.getInstance(context);
        this.migrationManager = ActionManager.getInstance(context);
        this.statusMap = new HashMap();
        // Analytics and EventSender are fetched only outside CTA mode. Every method that uses them
        // returns early on the same check, so the null fields are never dereferenced.
        if(!DeviceUtil.isCta()){
            MigrationLog.logDebugTagged("MigrationUsageStats", " is not cta version");
            analytics = Analytics.getInstance();
            eventSender = EventSender.getInstance(context);
        }
    }

    /**
     * The whole method runs under the lock on every call; the first caller's context is kept.
     */
    public static MigrationUsageStats getInstance(Context context)
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new MigrationUsageStats(context);
            }
            return instance;
        }
    }

    /**
     * Static setup for Analytics, skipped in CTA mode; the config's debug flag follows
     * DeviceUtil.isDebuggable().
     */
    public static void initAnalytics(Application application)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            AnalyticsConfig analyticsConfig = new AnalyticsConfig();
            if(DeviceUtil.isDebuggable()){
                analyticsConfig.setDebug(true);
            }else{
                analyticsConfig.setDebug(false);
            }
            Analytics.init(application, AnalyticsAppType.APP, "YOUR_APP_KEY", analyticsConfig);
        }
    }

    @Override
    public void onStatusChange(int wifiState)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            // The role must be cached before resetStatusMap, which writes the role field into the
            // map.
            role = session.getRole();
            resetStatusMap();
            // The wifiState argument is passed on as the connect status, and reportConnect emits
            // only for 0 or 1.
            reportConnect(role, wifiState);
        }
    }

    @Override
    public void onCountChange(int status)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            // Example: 5,000,000 completed bytes 2,500 ms after startTime gives 5,000,000 * 1000 /
            // 2500 = 2,000,000 bytes per second. Multiplying before dividing keeps precision for
            // runs shorter than a second.
            long totalTime = System.currentTimeMillis() - startTime;
            // bytes per second; avoid dividing by a zero duration
            if (totalTime == 0)
            {
                speed = migrationManager.getCompletedBytes();
            }
            else
            {
                speed = migrationManager.getCompletedBytes() * 1000L / totalTime;
            }
            MigrationLog.logDebugTagged("MigrationUsageStats", "onShareComplete mSpeed : " + speed);
            // Once any non-idle status is seen, transfer stays "1" until the next resetStatusMap.
            if (!ItemInfo2.isIdleStatus(status))
            {
                statusMap.put("transfer", "1");
            }
        }
    }

    @Override
    public void onFinish()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            // Starts the timing window used for speed in onCountChange and for start_time in
            // buildServiceMap, and raises the wait flag.
            startTime = System.currentTimeMillis();
            statusMap.put("wait", "1");
        }
    }

    @Override
    public void onResumeCallback()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            // Skips reporting when no onFinish preceded it. Because startTime is cleared at the
            // end, a run is also never reported a second time.
            if (startTime <= 0)
            {
                MigrationLog.logDebugTagged("MigrationUsageStats", "The start time is invalid.");
                return;
            }
            // Only the service, summary and detail events are queued for EventSender; the status
            // and install-app events go to Analytics alone.
            List<EventSender.EventRecord> eventRecords = new ArrayList();
            String sessionId = session.getSessionId();
            // buildServiceMap reads startTime, so it has to run before startTime is reset below.
            Map<String, String> map = buildServiceMap();
            analytics.onEvent("migration_service", "migration_event", map);
            eventRecords.add(new EventSender.EventRecord("migration_service", sessionId, map));
            map = buildSummaryMap();
            analytics.onEvent("migration_summery", "migration_event", map);
            eventRecords.add(new EventSender.EventRecord("migration_summery", sessionId, map));
            map = buildDetailMap();
            analytics.onEvent("action_detail", "migration_event", map);
            eventRecords.add(new EventSender.EventRecord("action_detail", sessionId, map));
            Map<String, String> statusDetailMap = buildStatusMap();
            analytics.onEvent("status_detail", "migration_event", statusDetailMap);
            List<Map<String, String>> installAppMapList = buildInstallAppList();
            // Null when the role is not 1 or no app action exists, and then no install events are
            // sent.
            if (installAppMapList != null)
            {
                Iterator<Map<String, String>> it = installAppMapList.iterator();
                while (it.hasNext())
                {
                    analytics.onEvent("install_app_detail", "migration_event", it.next());
                }
            }
            eventSender.send(eventRecords);
            startTime = -1;
        }
    }

    public  void reportConnect(int role, int status)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            // Any other status is dropped without an event.
            if (status == 0 || status == 1)
            {
                Map<String, String> map = new HashMap();
                map.put("migration_session_id", session.getSessionId());
                map.put("role", String.valueOf(role));
                map.put("connect_status", String.valueOf(status));
                map.put("connect_end", String.valueOf(System.currentTimeMillis()));
                analytics.onEvent("event_connect", "migration_event", map);
            }
        }
    }

    public final Map<String, String> buildServiceMap()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return null;
        }else {
            Map<String, String> map = new HashMap();
            // start_time is the onFinish timestamp and finish_time is the moment of reporting.
            map.put("start_time", String.valueOf(startTime));
            map.put("finish_time", String.valueOf(System.currentTimeMillis()));
            map.put("remote_imei", session.getRemoteImei());
            map.put("migration_session_id", session.getSessionId());
            return map;
        }
    }

    public final Map<String, String> buildSummaryMap()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return null;
        }else{
            Map map = new HashMap<>();
            map.put("product_model", Build.MODEL);
            map.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
            map.put("system_display", Build.DISPLAY);
            map.put("role", String.valueOf(role));
            map.put("speed", String.valueOf(speed));
            map.put("total_length", String.valueOf(migrationManager.getTotalLength()));
            map.put("status", String.valueOf(migrationManager.getStatus()));
            map.put("fail_count", String.valueOf(migrationManager.countUncompleteActions()));
            map.put("use_5g", String.valueOf(WlanProtocol.getInstance(context).getAdoptedCapability().isSupport5G()));
            map.put("migration_session_id", session.getSessionId());
            map.put("remote_imei", session.getRemoteImei());
            map.put("remote_meizu", session.isRemoteMeizu() ? String.valueOf(1) : String.valueOf(0));
            // Only start mode 2 is reported as a retransmission.
            if (migrationManager.getStartMode() != 2)
            {
                map.put("key_is_retrans", String.valueOf(0));
            }
            else
            {
                map.put("key_is_retrans", String.valueOf(1));
            }
            List<ActionBase> migrationActionLists = migrationManager.getActiveActions();
            int migrationActionSize = migrationActionLists.size();
            for (int i = 0; i < migrationActionSize; i++)
            {
                ActionBase migrationAction = migrationActionLists.get(i);
                // state 5 marks a selected action that failed
                if ((migrationAction.isSelected()) && (migrationAction.getStatus() == 5))
                {
                    // The key is fail_ plus the category name; for example, an action of type 258
                    // gives fail_sms.
                    map.put("fail_" + categoryName(migrationAction.getActionType()), "-1");
                }
            }
            return map;
        }
    }

    public final Map<String, String> buildDetailMap()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return null;
        }else{
            Map<String, String> map = new HashMap();

            List<ActionBase> migrationActionLists = migrationManager.getActiveActions();
            int migrationActionSize = migrationActionLists.size();
            for (int i = 0; i < migrationActionSize; i++)
            {
                ActionBase migrationAction = migrationActionLists.get(i);
                if (migrationAction.isSelected())
                {
                    // The value is the selected count for role 0 and the handled count for any
                    // other role. Types that map to the same category name overwrite each other;
                    // two unlisted types both write the key unknown.
                    map.put(categoryName(migrationAction.getActionType()), String.valueOf(role == 0 ? migrationAction.getSelectedCount() : migrationAction.getHandledCount()));
                }
            }
            map.put("migration_session_id", session.getSessionId());
            map.put("remote_imei", session.getRemoteImei());
            return map;
        }
    }

    public final Map<String, String> buildStatusMap()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return null;
        }else{
            // recover is "1" only for role 1 with no uncompleted action; other roles get no
            // recover key.
            if (role == 1)
            {
                if (migrationManager.countUncompleteActions() == 0)
                {
                    statusMap.put("recover", "1");
                }
                else
                {
                    statusMap.put("recover", "0");
                }
            }
            // Returns the live statusMap, so the caller shares the map that later callbacks and
            // resetStatusMap modify.
            return statusMap;
        }
    }

    public final List<Map<String, String>> buildInstallAppList()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return null;
        }else{
            MigrationLog.logDebugTagged("MigrationUsageStats", "getInstallAppMapList");
            // Install details are gathered only for role 1, and only from the action of type 257,
            // which categoryName calls app.
            if (role != 1)
            {
                return null;
            }
            ActionBase action = migrationManager.findActionByType(257);
            if ((action == null) || (!(action instanceof AppAction)))
            {
                return null;
            }
            List<Map<String, String>> list = new ArrayList();
            Map<String, Integer> installStatusMap = ((AppAction)action).getInstallStatusMap();
            PackageManager packageManager = context.getPackageManager();
            Iterator<Map.Entry<String, Integer>> iterator = installStatusMap.entrySet().iterator();
            while (true)
            {
                if (!iterator.hasNext())
                {
                    return list;
                }
                Map.Entry<String, Integer> entry = iterator.next();
                Integer status = entry.getValue();
                // Packages with no recorded status are left out of the list.
                if (status == null)
                {
                    continue;
                }
                String packageName = entry.getKey();
                Map<String, String> map = new HashMap();
                map.put("package_name", packageName);
                map.put("install_status", String.valueOf(status));
                try
                {
                    // Name and version are looked up only for successful installs. The three puts
                    // follow all the lookups, so a failure leaves the entry with just package name
                    // and status.
                    if (status == InstallResult.SUCCESS)
                    {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                        String versionName = packageInfo.versionName;
                        String appName = packageManager.getApplicationLabel(applicationInfo).toString();
                        int versionCode = packageInfo.versionCode;
                        map.put("app_name", appName);
                        map.put("version_name", versionName);
                        map.put("version_code", String.valueOf(versionCode));
                    }
                }
                catch (Exception e)
                {
                    StringBuilder messageBuilder = new StringBuilder();
                    messageBuilder.append(packageName);
                    messageBuilder.append(" get Info Exception : ");
                    messageBuilder.append(e);
                    MigrationLog.logErrorTagged("MigrationUsageStats", messageBuilder.toString());
                }
                // The entry is added even when the lookup failed.
                list.add(map);
            }
        }
    }

    // Maps an action type code to the category key used in the reports
    public final String categoryName(int category)
    {
        // Codes not listed in the outer switch reach its default, whose inner switch always
        // returns, so nothing falls through. For example, 518 yields image, 257 yields app, and an
        // unlisted 521 yields unknown.
        switch (category)
        {
            default:
                switch (category)
                {
                    default:
                        return "unknown";
                    case 518:
                        return "image";
                    case 519:
                        return "movie";
                    case 520:
                        return "music";
                    case 523:
                        return "micromsg";
                    case 522:
                        return "file";
                }
            case 265:
                return "settings";
            case 260:
                return "calllog";
            case 259:
                return "contact";
            case 258:
                return "sms";
            case 257:
                return "app";
        }
    }

    /**
     * Not gated by the CTA check, since it touches no analytics object. wait and transfer start at
     * "0" until onFinish and onCountChange raise them.
     */
    public final void resetStatusMap()
    {
        statusMap.clear();
        statusMap.put("migration_session_id", session.getSessionId());
        statusMap.put("remote_imei", session.getRemoteImei());
        statusMap.put("role", String.valueOf(role));
        statusMap.put("wait", "0");
        statusMap.put("transfer", "0");
    }

    public void reportPhoneRecycle()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            Map<String,String> map = new HashMap();
            // A fixed value of 1; only the event name and this key carry meaning.
            map.put("key_phone_recycle",String.valueOf(1));
            analytics.onEvent("event_phone_recycle","migration_event",map);
        }
    }

    public  void reportBoot(int bootType)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            Map<String,String> map = new HashMap();
            map.put("boot_type",String.valueOf(bootType));
            analytics.onEvent("boot_type","migration_event",map);
        }
    }

    public  void reportStartActivity(String activity)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            Map<String,String> map = new HashMap();
            map.put("start_activity",activity);
            analytics.onEvent("start_activity","migration_event",map);
        }
    }

    public  void reportConnectFailed()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            Map<String,String> map = new HashMap();
            map.put("migration_session_id",session.getSessionId());
            analytics.onEvent("event_connect_failed","migration_event",map);
        }
    }

    public  void reportUserCancel()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            Map<String,String> map = new HashMap();
            map.put("migration_session_id",session.getSessionId());
            analytics.onEvent("event_user_cancel","migration_event",map);
        }
    }

    public  void reportDisconnected(int wifiState)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            Map<String,String> map = new HashMap();
            map.put("migration_session_id",session.getSessionId());
            // Reads the role from MigrationSession rather than the cached field, so it reflects
            // the current session value.
            map.put("role",String.valueOf(session.getRole()));
            map.put("wifi_state",String.valueOf(wifiState));
            analytics.onEvent("event_disconnected","migration_event",map);
        }
    }

    public  void reportConnectWifi()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            Map<String,String> map = new HashMap();
            map.put("migration_session_id",session.getSessionId());
            analytics.onEvent("event_connect_wifi","migration_event",map);
        }
    }

    public  void reportClient(Map<String, String> map,String sessionId)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            // Writes the session id into the caller's map, so the caller's own map is modified.
            map.put("migration_session_id", sessionId);
            analytics.onEvent("migration_client", "migration_event", map);
        }
    }

    public  void reportClientModel(Map<String, String> map,String sessionId)
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            // Like reportClient, this adds the session id into the map the caller passed in.
            map.put("migration_session_id", sessionId);
            analytics.onEvent("migration_client_model", "migration_event", map);
        }
    }

    public  void reportConnectInfoClicked()
    {
        if(DeviceUtil.isCta())
        {
            MigrationLog.logDebugTagged("MigrationUsageStats", " isCta so return");
            return;
        }else{
            // Sent with a null parameter map.
            analytics.onEvent("event_connectinfo_clicked", "migration_event", null);
        }
    }
}
