// Stand-in for the vendor usage-statistics SDK client (not served): keeps the page and event
// reports it is given in memory and writes them to Logcat; nothing leaves the device.
package stats;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Analytics {

    private static final String TAG = "Analytics";
    private static Analytics instance;

    private final String appKey;
    private final AnalyticsConfig config;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    private Analytics(String appKey, AnalyticsConfig config) {
        this.appKey = appKey;
        this.config = config;
    }

    public static synchronized void init(Application application, AnalyticsAppType type, String appKey,
                                         AnalyticsConfig config) {
        instance = new Analytics(appKey, config == null ? new AnalyticsConfig() : config);
    }

    public static void init(Application application, AnalyticsAppType type, String appKey) {
        init(application, type, appKey, null);
    }

    /** Null until init. */
    public static synchronized Analytics getInstance() {
        return instance;
    }

    public void onPageStart(String pageName) {
        report("page_start " + pageName);
    }

    public void onPageStop(String pageName) {
        report("page_stop " + pageName);
    }

    public void onEvent(String eventName, String pageName, Map<String, String> properties) {
        report("event " + eventName + " page=" + pageName + " " + properties);
    }

    public void onDebugEvent(String eventName, String pageName, Map<String, String> properties) {
        report("debug_event " + eventName + " page=" + pageName + " " + properties);
    }

    private void report(String line) {
        if (!config.isEnabled()) {
            return;
        }
        reports.add(line);
        Log.d(TAG, appKey + ": " + line);
    }

    /** The reports made so far, oldest first. */
    public List<String> getReports() {
        return new ArrayList<>(reports);
    }
}
