// Stand-in for the Flyme ROM feature query (features.RomFeatures); this host runs no Flyme ROM,
// so the feature is reported as not supported.
package features;

public class RomFeatures {
    public static boolean isFeatureSupported() {
        return false;
    }
}
