package wifi.backup;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;
import app.migration.action.BaseMailAction;

/**
 * Saved Wi-Fi networks (system settings item 67845): the sender lists the configured networks
 * into a file; the receiver adds them once Wi-Fi is on (applyWifiConfigs).
 */
public class WifiConfigAction extends BaseMailAction {

    private static final String TAG = "WifiConfigAction";
    private static final String BACKUP_FILE = "mz_backup_wifi.dat";

    /** One saved network as it travels. */
    public static class Network implements Serializable {
        private static final long serialVersionUID = 1L;
        public String ssid;
        public String password;
        public boolean hidden;
        public boolean open;
    }

    private List<Network> pending;

    public WifiConfigAction(Context context, WeakReference<Handler> ref) {
        super(context, ref);
        dataRoot += File.separator + "WifiSettings";
        backupFilePath = dataRoot + File.separator + BACKUP_FILE;
        actionType = 67845;
        ready = false;
        sortOrder = R.drawable.action_settings;
        nameResId = R.string.action_name_settings;
        name = context.getString(nameResId);
    }

    @Override
    public boolean runTask() {
        if (ready) {
            sendCommand(backupFilePath, "/Download/DataMigration" + File.separator + "WifiSettings", 67845);
            return true;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ArrayList<Network> list = new ArrayList<>();
        List<WifiConfiguration> configs = wm.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                Network n = new Network();
                n.ssid = c.SSID;
                n.hidden = c.hiddenSSID;
                n.open = c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                try {
                    n.password = CryptoUtil.encrypt(c.preSharedKey);
                } catch (Exception e) {
                    n.password = null;
                }
                list.add(n);
            }
        }
        try {
            createDir(dataRoot);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(backupFilePath))) {
                out.writeObject(list);
            }
        } catch (IOException e) {
            MigrationLog.logErrorTagged(TAG, "backup failed: " + e);
            return false;
        }
        totalSize = new File(backupFilePath).length();
        ready = true;
        return true;
    }

    @Override
    public boolean handleTask(BatchInfo batch) {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleEvent(ItemInfo2 item) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFilePath(item)))) {
            pending = (List<Network>) in.readObject();
            return true;
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "read failed: " + e);
            return false;
        }
    }

    /** Adds the received networks; Wi-Fi must be on. */
    public void applyWifiConfigs() {
        if (pending == null) {
            return;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for (Network n : pending) {
            WifiConfiguration c = new WifiConfiguration();
            c.SSID = n.ssid;
            c.hiddenSSID = n.hidden;
            if (n.open) {
                c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                try {
                    c.preSharedKey = CryptoUtil.decrypt(n.password);
                } catch (Exception e) {
                    continue;
                }
            }
            wm.addNetwork(c);
        }
        pending = null;
        if (callback != null) {
            callback.onFinished(actionType, true);
        }
    }
}
