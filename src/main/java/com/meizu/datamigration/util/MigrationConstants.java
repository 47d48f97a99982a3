/*
 * Gathers migration path constants, soft-AP naming prefixes and readers of Settings.Global test
 * switches. The path getters pick a layout by platform level through ChannelUtils. The monkey and
 * auto-test getters let test settings replace the normal network name, PIN and role, and
 * isTestMode combines the system monkey flag with the auto-test setting.
 */
package com.meizu.datamigration.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.meizu.datamigration.meizu.R;

import java.io.File;

public class MigrationConstants {

    /**
     * 缓存数据的存放地址。
     *
     * @return 缓存数据路径
     */
    public static String getCacheDataPath() {
        // Both path getters return paths that start with a separator and carry no storage root;
        // below Android 10 they return the same backup folder.
        if (ChannelUtils.isAndroid10OrLater()) {
            return "/Android/data/com.meizu.datamigration/cache/DataMigration" + File.separator + "AppData";
        } else {
            return "/backup/DataMigration/AppData";
        }
    }

    /**
     * app内数据存放路径。
     *
     * @return app内数据存放路径
     */
    public static String getDownloadDataPath() {
        if (ChannelUtils.isAndroid10OrLater()) {
            return "/Download/DataMigration/AppData";
        } else {
            return "/backup/DataMigration/AppData";
        }
    }

    public static String getDefaultChannelName(Context context) {
        return context.getResources().getString(R.string.migration_default_channel_name);
    }

    /**
     * 将整数转换为十六进制字符串
     */
    public static String toHex(int i) {
        return Integer.toHexString(i);
    }

    /**
     * 将 long 型转换为十六进制字符串
     */
    public static String toHexLong(long l) {
        return Long.toHexString(l);
    }

    public static final String SETTINGS_MIGRATION_ROLE_KEY = "migration_monkey_role";

    public static int getMigrationRole(Context context) {
        int role = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The overload without a default throws when the key is unset; the catch logs it and
            // role stays 0.
            role = Settings.Global.getInt(resolver, SETTINGS_MIGRATION_ROLE_KEY);
        } catch (Exception e) {
            MigrationLog.logErrorTagged("Constants", "The value of SETTINGS_MIGRATION_ROLE_KEY has not been set");
        }
        return role;
    }

    private static final String SETTINGS_MONKEY_CODE_KEY = "migration_monkey_code";
    private static final String SETTINGS_AUTO_TEST_ID_KEY = "migration_auto_test_id";

    public static String getMonkeyTestCode(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String monkeyCode = Settings.Global.getString(resolver, SETTINGS_MONKEY_CODE_KEY);
        // A missing test id reads as 0; for example, with no monkey code and id 3 the result is
        // "SOFTAP_MONKEY_TEST3".
        int autoTestId = Settings.Global.getInt(resolver, SETTINGS_AUTO_TEST_ID_KEY, 0);
        if (monkeyCode == null) {
            return MigrationConstants.PREFIX_SOFTAP_MONKEY_TEST_ID + autoTestId;
        } else {
            // With a monkey code, the id is appended to the SSID that NetworkUtils builds from
            // that code.
            return NetworkUtils.buildSoftApSsid(monkeyCode) + autoTestId;
        }
    }

    public static String getMonkeyPinCode(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String monkeyCode = Settings.Global.getString(resolver, SETTINGS_MONKEY_CODE_KEY);
        if (monkeyCode == null) {
            return DEFAULT_NETWORK_PIN_CODE;
        } else {
            // Without a monkey code the fixed default PIN is returned; otherwise NetworkUtils
            // derives the PIN from the code.
            return NetworkUtils.hashToNumericId(monkeyCode);
        }
    }

    public static String withDmPrefix(String name) {
        // For example, "Phone" becomes "DM_Phone".
        return MigrationConstants.PREFIX_SOFTAP_DEFAULT + name;
    }

    public final static String PREFIX_SOFTAP_DEFAULT = "DM_";
    public final static String PREFIX_SOFTAP_MONKEY_TEST_ID = "SOFTAP_MONKEY_TEST";

    public final static String DEFAULT_NETWORK_PIN_CODE = "12345678";
    /**
     * Not final, so other code can change it at runtime.
     */
    public static int defaultTimeout = 10000;

    private static final String SETTINGS_AUTO_TEST_KEY = "migration_auto_test";

    public static boolean isAutoTestEnabled(Context context) {
        int autoFlag = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Only the value 1 enables auto test; an unset key reads as 0 and any failure reads as
            // disabled.
            autoFlag = Settings.Global.getInt(resolver, SETTINGS_AUTO_TEST_KEY, 0);
        } catch (Exception e) {
            return false;
        }
        return autoFlag == 1;
    }

    /**
     * 是否为 monkey 测试
     */
    public static boolean isTestMode(Context context) {
        // The setting is read before the monkey check, so it is queried on every call even when
        // the process is a monkey.
        boolean isAutoTest = isAutoTestEnabled(context);
        return ActivityManager.isUserAMonkey() || isAutoTest;
    }
}
