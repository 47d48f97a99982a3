// Stand-in for the Meizu update component's UpdateInfo (com.meizu.update, not served): what the update server
// answered for this app.
package com.meizu.update;

public class UpdateInfo {
    public boolean mExistsUpdate;
    public String mVersionName;
    public String mUpdateUrl;
}
