package vpn;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.internal.net.VpnProfile;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReflectUtil;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;

import app.migration.action.BaseMailAction;

import wifi.backup.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Backs up VPN profiles to a serialized file and restores them through VpnKeyStore.
 */
public class VpnBackupAction extends BaseMailAction {
    /**
     * Despite the extension, the file holds Java serialization of ArrayList<VpnConfig>, not XML.
     */
    private static final String VPN_BACKUP_FILE = "mz_backup_vpn.xml";
    public VpnKeyStore keyStore = null;
    public String vpnKeyPrefix = null;
    // VPN profile types that are backed up
    public int[] allowedTypes = {0, 1, 3};

    public VpnBackupAction(Context wrkCtx, WeakReference<Handler> callback) {
        super(wrkCtx, callback);
        this.context = wrkCtx;
        this.dataRoot += File.separator + "VpnSettings";
        this.backupFilePath = this.dataRoot + File.separator + VPN_BACKUP_FILE;
        // The same value is passed to sendCommand in runTask, so the two must stay equal.
        this.actionType = 67846;
        this.ready = false;
        this.skipped = false;
        this.sortOrder = R.drawable.action_settings;
        this.nameResId = R.string.action_name_vpn_settings;
        this.name = this.context.getString(this.nameResId);
        // Keys in the store carry this prefix. The fallback is used when the platform field cannot
        // be read.
        this.vpnKeyPrefix = (String) ReflectUtil.getStaticField("android.security.Credentials", "VPN");
        if (this.vpnKeyPrefix == null) {
            this.vpnKeyPrefix = "VPN_";
        }
    }

    @Override
    public boolean handleTask(BatchInfo taskInfo) {
        // Restore goes through handleEvent, so this path always reports failure.
        MigrationLog.logErrorTagged("VpnAction", "Should not call this method when restoring vpn settings!");
        return false;
    }

    /**
     * Runs in two phases. The first call collects the profiles, writes the file and sets ready. A
     * later call only sends the written file. Returns false on a null list, on cancellation or on
     * a failed write.
     */
    @Override
    public boolean runTask() {
        if (this.ready) {
            sendCommand(this.backupFilePath, "/Download/DataMigration" + File.separator + "VpnSettings", 67846);
            return true;
        }
        MigrationLog.logDebugTagged("VpnAction", "startBackupImpl vpn config");
        ArrayList<VpnConfig> vpnList = collectProfiles();
        if (vpnList == null) {
            return false;
        }
        try {
            createDir(this.dataRoot);
        } catch (IOException e) {
            // A failed createDir is only printed. The write that follows then fails and returns
            // -1.
            e.printStackTrace();
        }
        if (this.cancelFlag.get()) {
            return false;
        }
        this.totalSize = writeProfileList(vpnList);
        // -1 marks a failed write. totalSize is reset so no negative size is reported.
        if (this.totalSize == -1) {
            this.totalSize = 0L;
            return false;
        }
        this.ready = true;
        return true;
    }

    @Override
    public boolean handleEvent(ItemInfo2 evtInfo) {
        try {
            if (this.vpnKeyPrefix == null) {
                return false;
            }
            String filePath = getFilePath(evtInfo);
            MigrationLog.logDebugTagged("VpnAction", "startRecoverImpl vpn settings : " + filePath);
            ArrayList<VpnConfig> vpnList = readProfileList(filePath);
            if (vpnList != null) {
                Iterator<VpnConfig> it = vpnList.iterator();
                while (it.hasNext()) {
                    VpnConfig entry = it.next();
                    VpnProfile vpnInfo = toVpnProfile(entry);
                    // keyStore is assigned only in isAvailable, which must run first. The key gets
                    // the prefix back because putProfile strips it again. A failed put is only
                    // logged; the loop continues and the action still completes with true.
                    this.keyStore.putProfile(this.vpnKeyPrefix + vpnInfo.key, vpnInfo.encode(), this.vpnKeyPrefix);
                }
                this.callback.onFinished(this.actionType, true);
                return true;
            }
            MigrationLog.logDebugTagged("VpnAction", "vpnList is null.");
            return false;
        } catch (Exception e) {
            MigrationLog.logErrorWithException("VpnAction", e);
            return false;
        }
    }

    /**
     * Besides reporting availability, this creates keyStore, which every other path needs.
     */
    @Override
    public boolean isAvailable() {
        try {
            this.keyStore = VpnKeyStore.getInstance();
            return true;
        } catch (Throwable th) {
            MigrationLog.logErrorTagged("VpnAction", "init VPN Action Exception : " + Log.getStackTraceString(th));
            return false;
        }
    }

    /**
     * The whole VPN set counts as one item.
     */
    @Override
    public int getSelectedCount() {
        return 1;
    }

    @Override
    public int getCurrentCount() {
        return 1;
    }

    /**
     * A failed password encryption stores "", so the profile is still backed up, without its
     * password.
     */
    public final VpnConfig toVpnConfig(VpnProfile vpnProfile) {
        VpnConfig config = new VpnConfig(vpnProfile.key);
        config.setName(vpnProfile.name);
        config.setType(vpnProfile.type);
        config.setServer(vpnProfile.server);
        config.setUsername(vpnProfile.username);
        try {
            config.setPassword(CryptoUtil.encrypt(vpnProfile.password));
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("VpnAction", "Error to encrypt vpn password: ", e);
            config.setPassword("");
        }
        config.setDnsServers(vpnProfile.dnsServers);
        config.setSearchDomains(vpnProfile.searchDomains);
        config.setRoutes(vpnProfile.routes);
        config.setMppe(vpnProfile.mppe);
        config.setL2tpSecret(encryptSecret(vpnProfile.l2tpSecret));
        config.setIpsecIdentifier(vpnProfile.ipsecIdentifier);
        config.setIpsecSecret(encryptSecret(vpnProfile.ipsecSecret));
        config.setIpsecUserCert(vpnProfile.ipsecUserCert);
        config.setIpsecCaCert(vpnProfile.ipsecCaCert);
        config.setIpsecServerCert(vpnProfile.ipsecServerCert);
        config.setSaveLogin(vpnProfile.saveLogin);
        return config;
    }

    /**
     * Mirrors toVpnConfig. A failed decryption restores the profile with an empty password.
     */
    public final VpnProfile toVpnProfile(VpnConfig vpnConfig) {
        VpnProfile vpnProfile = new VpnProfile(vpnConfig.getKey());
        vpnProfile.name = vpnConfig.getName();
        vpnProfile.type = vpnConfig.getType();
        vpnProfile.server = vpnConfig.getServer();
        vpnProfile.username = vpnConfig.getUsername();
        try {
            vpnProfile.password = CryptoUtil.decrypt(vpnConfig.getPassword());
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("VpnAction", "Error to decrypt vpn password: ", e);
            vpnProfile.password = "";
        }
        vpnProfile.dnsServers = vpnConfig.getDnsServers();
        vpnProfile.searchDomains = vpnConfig.getSearchDomains();
        vpnProfile.routes = vpnConfig.getRoutes();
        vpnProfile.mppe = vpnConfig.isMppe();
        vpnProfile.l2tpSecret = decryptSecret(vpnConfig.getL2tpSecret());
        vpnProfile.ipsecIdentifier = vpnConfig.getIpsecIdentifier();
        vpnProfile.ipsecSecret = decryptSecret(vpnConfig.getIpsecSecret());
        vpnProfile.ipsecUserCert = vpnConfig.getIpsecUserCert();
        vpnProfile.ipsecCaCert = vpnConfig.getIpsecCaCert();
        vpnProfile.ipsecServerCert = vpnConfig.getIpsecServerCert();
        vpnProfile.saveLogin = vpnConfig.isSaveLogin();
        return vpnProfile;
    }

    /**
     * The shared secrets are encrypted as the password is. A failed encryption stores "", so the
     * secret is left out rather than written in plain text.
     */
    private static String encryptSecret(String secret) {
        try {
            return CryptoUtil.encrypt(secret);
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("VpnAction", "Error to encrypt vpn secret: ", e);
            return "";
        }
    }

    /**
     * Backups written before the secrets were encrypted hold them in plain text, which does not
     * decrypt; such a secret is restored as it was stored.
     */
    private static String decryptSecret(String secret) {
        try {
            return CryptoUtil.decrypt(secret);
        } catch (Exception e) {
            return secret;
        }
    }

    /**
     * Returns null on failure or cancellation and an empty list when nothing matches. Profiles
     * that fail to decode, or whose type is not in allowedTypes, are skipped. Cancellation is
     * checked only before adding a kept profile.
     */
    public final ArrayList<VpnConfig> collectProfiles() {
        ArrayList<VpnConfig> vpnList = new ArrayList<>();
        try {
            String[] vpnKeys = this.keyStore.getAllKeys(this.vpnKeyPrefix);
            if (vpnKeys == null) {
                MigrationLog.logErrorTagged("VpnAction", "VPN keys is null!");
                return null;
            }
            for (String entry : vpnKeys) {
                byte[] value = this.keyStore.getProfile(this.vpnKeyPrefix + entry, this.vpnKeyPrefix);
                VpnProfile vp = VpnProfile.decode(entry, value);
                if (vp != null && DeviceUtil.contains(this.allowedTypes, vp.type)) {
                    if (this.cancelFlag.get()) {
                        return null;
                    }
                    vpnList.add(toVpnConfig(vp));
                }
            }
            return vpnList;
        } catch (Exception e) {
            MigrationLog.logErrorWithException("VpnAction", e);
            return null;
        }
    }

    /**
     * Returns the file size in bytes, or -1 on failure. FileOutputStream truncates any earlier
     * file.
     */
    public final long writeProfileList(ArrayList<VpnConfig> vpnList) {
        File outputFile = new File(this.backupFilePath);
        FileOutputStream out = null;
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            out = new FileOutputStream(outputFile);
            new ObjectOutputStream(out).writeObject(vpnList);
            return outputFile.length();
        } catch (FileNotFoundException fnfe) {
            MigrationLog.logErrorWithException("VpnAction", fnfe);
            return -1L;
        } catch (IOException ioe) {
            MigrationLog.logErrorWithException("VpnAction", ioe);
            return -1L;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe2) {
                    MigrationLog.logErrorWithException("VpnAction", ioe2);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final ArrayList<VpnConfig> readProfileList(String fileName) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            // Only ArrayList and VpnConfig may be resolved. Any other class or proxy aborts the
            // read with InvalidClassException, and the method then returns null. String and
            // primitive fields never reach resolveClass. A VpnConfig field of any other object
            // type would need adding here.
            ObjectInputStream in = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!ArrayList.class.getName().equals(name) && !VpnConfig.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in VPN backup");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in VPN backup");
                }
            };
            Object instanceObj = in.readObject();
            if (instanceObj instanceof ArrayList) {
                return (ArrayList<VpnConfig>) instanceObj;
            }
            MigrationLog.logErrorTagged("VpnAction", "The instance is not arraylist.");
            return null;
        } catch (Exception e) {
            MigrationLog.logErrorTaggedWithException("VpnAction", "readFromFile Exception : ", e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    MigrationLog.logErrorWithException("VpnAction", ioe);
                }
            }
        }
    }
}
