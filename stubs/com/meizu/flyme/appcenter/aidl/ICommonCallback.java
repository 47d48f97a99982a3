// Stand-in for the app store SDK's AIDL callback com.meizu.flyme.appcenter.aidl.ICommonCallback (not
// served): the app store answers a request through onCallback.
package com.meizu.flyme.appcenter.aidl;

import android.os.RemoteException;

public interface ICommonCallback {
    void onCallback(BaseAidlMsg msg) throws RemoteException;

    abstract class Stub implements ICommonCallback {
    }
}
