// Stand-in for Flyme's hidden network-management service interface (android.os, vendor framework,
// not served): the VPN profile store the VPN kind reads and writes, and the per-uid local network
// permission the app permission migration reads and sets. No such service runs here, so
// asInterface finds none for a binder that does not carry it.
package android.os;

public interface INetworkManagementServiceFlyme extends IInterface {

    byte[] getVpnProfile(String key, boolean withSecrets) throws RemoteException;

    void putVpnProfile(String key, byte[] value) throws RemoteException;

    String[] getAllVpnKeys() throws RemoteException;

    int getUidLocalPermission(int uid) throws RemoteException;

    void setUidLocalPermission(int[] uids, int mode) throws RemoteException;

    abstract class Stub {
        public static INetworkManagementServiceFlyme asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("android.os.INetworkManagementServiceFlyme");
            return local instanceof INetworkManagementServiceFlyme ? (INetworkManagementServiceFlyme) local : null;
        }
    }
}
