package com.meizu.flyme.appcenter.appcentersdk.data;

/**
 * An app the app store offers (recommendations, installs), as its messages carry it in JSON.
 */
public class SdkAppItem {
    public long id;
    public String name;
    public String package_name;
    public int version_code;
    public String version_name;
    public String icon;
    public long size;

    @Override
    public String toString() {
        return "SdkAppItem{" + package_name + ", " + name + "}";
    }
}
