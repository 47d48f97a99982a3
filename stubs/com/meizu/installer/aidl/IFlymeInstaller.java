// Stand-in for the Flyme system installer service interface (com.meizu.installer.aidl), which is
// not served: the binder stub and the one call the app makes. No such service runs on this host.
package com.meizu.installer.aidl;

import android.content.pm.IPackageDeleteObserver;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFlymeInstaller extends IInterface {

    void deletePackageAsUser(String packageName, IPackageDeleteObserver observer, int flags, int userId)
            throws RemoteException;

    abstract class Stub {
        public static IFlymeInstaller asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.meizu.installer.aidl.IFlymeInstaller");
            return local instanceof IFlymeInstaller ? (IFlymeInstaller) local : null;
        }
    }
}
