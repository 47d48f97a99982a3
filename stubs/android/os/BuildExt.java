// Stand-in for Flyme's build flags (android.os.BuildExt, vendor framework, reached by reflection):
// this phone is a domestic build, not a CTA test build, not a China Mobile build, and a shop-demo
// phone only when the system property device.shopdemo is "true".
package android.os;

public class BuildExt {
    public static final boolean IS_CTA = false;

    public static boolean isProductInternational() {
        return false;
    }

    public static boolean isShopDemoVersion() {
        return Boolean.getBoolean("device.shopdemo");
    }

    public boolean isChinaMobile() {
        return false;
    }
}
