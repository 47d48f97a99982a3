package vpn;

import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.INetworkManagementServiceFlyme;

import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReflectUtil;

/**
 * Process-wide singleton that reads and writes VPN profiles by key through a network management
 * service.
 */
public final class VpnKeyStore {
    public static String TAG = "KeyStore";
    public static VpnKeyStore instance = null;
    public static Object lock = new Object();
    public Object service;

    public VpnKeyStore() throws Throwable {
        this.service = null;
        // The service name comes from a platform field found by reflection. The literal below is
        // used when that field is absent.
        String serviceName = (String) ReflectUtil.getStaticField("android.content.ContextExt", "NETWORKMANAGEMENT_SERVICE_FLYME");
        MigrationLog.logDebugTagged(TAG, "serviceName : " + serviceName);
        if (serviceName == null) {
            serviceName = "networkmanagement_service_flyme";
        }
        // The Flyme-specific service is tried first. The standard "network_management" service is
        // only queried when this lookup yields no service.
        IBinder binder = (IBinder) ReflectUtil.callStaticWithArgs("android.os.ServiceManager", "getService", new Class[]{String.class}, serviceName);
        if (binder != null) {
            this.service = INetworkManagementServiceFlyme.Stub.asInterface(binder);
            MigrationLog.logDebugTagged(TAG, "get mService first : " + this.service);
        }
        if (this.service != null) {
            return;
        }
        MigrationLog.logErrorTagged(TAG, "Get INetworkManagementServiceFlyme failed!");
        // The service can still be null after this. Every method then returns null, false or an
        // empty array instead of throwing.
        this.service = INetworkManagementService.Stub.asInterface((IBinder) ReflectUtil.callStaticWithArgs("android.os.ServiceManager", "getService", new Class[]{String.class}, "network_management"));
        MigrationLog.logDebugTagged(TAG, "get mService second : " + this.service);
        if (this.service != null) {
            return;
        }
        MigrationLog.logDebug("The service is null.");
    }

    /**
     * Creation runs under lock, so at most one instance exists. If the constructor throws,
     * instance stays null and the next call tries again.
     */
    public static VpnKeyStore getInstance() throws Throwable {
        VpnKeyStore vpnKeyStore;
        synchronized (lock) {
            if (instance == null) {
                instance = new VpnKeyStore();
            }
            vpnKeyStore = instance;
        }
        return vpnKeyStore;
    }

    /**
     * The prefix is stripped before the service call, e.g. prefix "VPN_" and key "VPN_home" query
     * "home". Returns null if the prefix is missing, there is no service or the call throws.
     */
    public byte[] getProfile(String key, String vpnKeyPrefix) {
        MigrationLog.logDebugTagged(TAG, "get()...");
        byte[] bArr = null;
        if (hasPrefix(key, vpnKeyPrefix)) {
            String keyName = key.substring(vpnKeyPrefix.length());
            try {
                Object obj = this.service;
                if (obj == null) {
                    return null;
                }
                if (obj instanceof INetworkManagementService) {
                    bArr = (byte[]) ReflectUtil.callWithArgs(obj, "getVpnProfile", new Class[]{String.class, boolean.class}, keyName, true);
                } else if (obj instanceof INetworkManagementServiceFlyme) {
                    bArr = ((INetworkManagementServiceFlyme) obj).getVpnProfile(keyName, true);
                }
            } catch (Throwable th) {
                MigrationLog.logException(TAG, th);
            }
        }
        return bArr;
    }

    public final boolean hasPrefix(String key, String vpnKeyPrefix) {
        return key.startsWith(vpnKeyPrefix);
    }

    /**
     * Returns false if the key lacks the prefix, there is no service or the call throws. Failures
     * are logged here, not rethrown.
     */
    public boolean putProfile(String key, byte[] value, String vpnKeyPrefix) {
        if (!hasPrefix(key, vpnKeyPrefix)) {
            MigrationLog.logDebug("key prefix is not Credentials.VPN.");
            return false;
        }
        String keyName = key.substring(vpnKeyPrefix.length());
        try {
            Object obj = this.service;
            if (obj == null) {
                return false;
            }
            if (obj instanceof INetworkManagementService) {
                ReflectUtil.callWithArgs(obj, "putVpnProfile", new Class[]{String.class, byte[].class}, keyName, value);
            } else if (obj instanceof INetworkManagementServiceFlyme) {
                ((INetworkManagementServiceFlyme) obj).putVpnProfile(keyName, value);
            }
            return true;
        } catch (Throwable th) {
            MigrationLog.logException(TAG, th);
            return false;
        }
    }

    /**
     * Never returns null. A missing service, a null result or a failure all give an empty array.
     */
    public String[] getAllKeys(String vpnKeyPrefix) {
        try {
            Object obj = this.service;
            if (obj == null) {
                return new String[0];
            }
            String[] arr = null;
            if (obj instanceof INetworkManagementService) {
                arr = (String[]) ReflectUtil.callWithArgs(obj, "getAllVpnKeys", new Class[0]);
            } else if (obj instanceof INetworkManagementServiceFlyme) {
                arr = ((INetworkManagementServiceFlyme) obj).getAllVpnKeys();
            }
            return arr == null ? new String[0] : arr;
        } catch (Throwable th) {
            MigrationLog.logException(TAG, th);
            return new String[0];
        }
    }
}
