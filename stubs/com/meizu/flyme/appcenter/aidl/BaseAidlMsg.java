// Stand-in for the app store SDK's AIDL parcel com.meizu.flyme.appcenter.aidl.BaseAidlMsg (not served): one
// request or reply between the app and the app store: an action number, a result code and JSON data.
package com.meizu.flyme.appcenter.aidl;

public class BaseAidlMsg {
    public int action;
    public int code;
    public String data;
    public String sourceApkInfo;
}
