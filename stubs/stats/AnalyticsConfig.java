// Stand-in for the vendor usage-statistics SDK's settings (not served): the switches its
// callers set.
package stats;

public final class AnalyticsConfig {

    private boolean enabled = true;
    private boolean debug;
    private boolean meizuDevice;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMeizuDevice(boolean meizuDevice) {
        this.meizuDevice = meizuDevice;
    }
}
