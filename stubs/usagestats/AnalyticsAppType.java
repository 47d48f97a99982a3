// Stand-in for the usage-statistics SDK's app type (usagestats.AnalyticsAppType).
package usagestats;

public enum AnalyticsAppType {
    APP
}
