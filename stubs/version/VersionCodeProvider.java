// Stand-in for the app store SDK's version holder (not served): the SDK version code its requests carry.
package version;

public final class VersionCodeProvider {
    private VersionCodeProvider() {
    }

    public static int getSdkVersionCode() {
        return 1;
    }
}
