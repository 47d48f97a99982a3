// Stand-in for the app store SDK's link helper (com.meizu.flyme.appcenter.appcentersdk, not served):
// builds the app store's details deeplink for a package.
package com.meizu.flyme.appcenter.appcentersdk;

import android.net.Uri;

public final class AppIconLoader {

    private AppIconLoader() {
    }

    /** mstore://details?package_name=..&app_id=..&source_apkname=..[&source_info=..] */
    public static String buildDetailUrl(String packageName, long appId, String callerPackage, String sourceInfo) {
        Uri.Builder builder = new Uri.Builder().scheme("mstore").authority("details")
                .appendQueryParameter("package_name", packageName)
                .appendQueryParameter("app_id", String.valueOf(appId))
                .appendQueryParameter("source_apkname", callerPackage);
        if (sourceInfo != null) {
            builder.appendQueryParameter("source_info", sourceInfo);
        }
        return builder.build().toString();
    }
}
