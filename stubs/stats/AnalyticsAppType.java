// Stand-in for the vendor usage-statistics SDK's app type (not served).
package stats;

public enum AnalyticsAppType {
    APP
}
