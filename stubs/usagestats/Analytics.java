// Stand-in for the vendor usage-statistics SDK client (usagestats.Analytics); this host sends no
// statistics, so events and page marks are dropped.
package usagestats;

import android.content.Context;

import java.util.Map;

public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static void init(Context context, AnalyticsAppType type, String appKey) {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void onEvent(String actionName, String page, Map<String, String> properties) {
    }

    public void onPageStart(String page) {
    }

    public void onPageStop(String page) {
    }
}
