package backup.app;

import android.content.Intent;

import com.meizu.datamigration.backup.data.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App lists are handed between activities through a static map. The key travels as the
 * "key_time_stamp" extra.
 */
public abstract class BackupDataActivity extends BaseBackupActivity {
    public static final HashMap<String, ArrayList<AppInfo>> pendingLists = new HashMap<>();
    public String timeStampKey = null;

    /**
     * Returns the key for the extra, or null for a null list. Two stores in the same millisecond
     * share one key, and the later list replaces the earlier one.
     */
    public static String storeAppList(ArrayList<AppInfo> appList) {
        if (appList == null) {
            return null;
        }
        String key = String.valueOf(System.currentTimeMillis());
        pendingLists.put(key, appList);
        return key;
    }

    /**
     * Never returns null: a missing key or entry gives an empty list. The key is kept so onDestroy
     * can drop the entry.
     */
    public ArrayList<AppInfo> getAppList() {
        Intent intent = getIntent();
        timeStampKey = intent.getStringExtra("key_time_stamp");
        ArrayList<AppInfo> list = null;
        if (timeStampKey != null) {
            list = pendingLists.get(timeStampKey);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stored list stays referenced by the static map until this activity is destroyed,
        // other than for a configuration change, whose new instance reads the same key.
        if (timeStampKey != null && !isChangingConfigurations()) {
            pendingLists.remove(timeStampKey);
        }
    }
}
