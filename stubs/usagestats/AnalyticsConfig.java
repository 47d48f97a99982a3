// Stand-in for the usage-statistics SDK's configuration (usagestats.AnalyticsConfig).
package usagestats;

public class AnalyticsConfig {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
