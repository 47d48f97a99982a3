// Stand-in for the hidden framework AIDL interface android.content.pm.IPackageInstallObserver
// (the legacy PackageManager.installPackage callback), which the served android-all jar lacks.
package android.content.pm;

import android.os.Binder;
import android.os.RemoteException;

public interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
    }
}
