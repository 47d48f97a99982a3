// Stand-in for the vendor statistics SDK's session manager (not served): initialize only marks it
// ready; reports go through stats.Analytics.
package stats;

import android.content.Context;

public final class StatsManager {

    private static StatsManager instance;
    private boolean initialized;

    private StatsManager() {
    }

    public static synchronized StatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public synchronized void initialize() {
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }
}
