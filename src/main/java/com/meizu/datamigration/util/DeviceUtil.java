package com.meizu.datamigration.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.meizu.datamigration.R;
import com.meizu.datamigration.backup.utils.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * What this device is (maker, Flyme version, Android version, CTA build) and what the migration
 * code may do on it. The maker and Flyme version are read once.
 */
public final class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    private static final boolean MEIZU;
    private static final int FLYME_VERSION;
    private static final boolean FLYME_LITE;
    private static final boolean CTA;

    static {
        String maker = Build.MANUFACTURER;
        MEIZU = "meizu".equalsIgnoreCase(maker)
                || !TextUtils.isEmpty(getSystemProperty("ro.meizu.product.model"));
        FLYME_VERSION = parseFlymeVersion(Build.DISPLAY);
        FLYME_LITE = readFlymeLite();
        Object cta = getStaticField("android.os.BuildExt", "IS_CTA");
        CTA = cta instanceof Boolean && (Boolean) cta;
    }

    private DeviceUtil() {
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    private static Object getStaticField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Major version from a display id such as "Flyme 9.2.1.0A"; 0 when it is not Flyme. */
    static int parseFlymeVersion(String display) {
        if (TextUtils.isEmpty(display)) {
            return 0;
        }
        String[] parts = display.toLowerCase().split(" ");
        if (parts.length < 2 || !"flyme".equals(parts[0])) {
            return 0;
        }
        String version = "os".equals(parts[1]) ? (parts.length > 2 ? parts[2] : "") : parts[1];
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(version.substring(0, end));
    }

    private static boolean readFlymeLite() {
        Object lite = getStaticField("flyme.config.FlymeFeature", "FLYME_LITE_VERSION");
        return lite instanceof Boolean && (Boolean) lite;
    }

    // ---- maker and system ----

    public static boolean isMeizuDevice() {
        return MEIZU;
    }

    /** Flyme 5 and later, Flyme Lite, or any Meizu device. */
    public static boolean isFlymeOs() {
        return MEIZU || FLYME_VERSION >= 5 || FLYME_LITE;
    }

    public static boolean isFlyme() {
        return isFlymeOs();
    }

    public static boolean isFlymeLiteOs() {
        return FLYME_LITE;
    }

    public static boolean isLiteOs() {
        return FLYME_LITE;
    }

    /** Not Flyme: the stock Android providers and installer. */
    public static boolean isNativeSystem() {
        return !isFlymeOs();
    }

    /** The Flyme major version, 0 on other systems. */
    public static int getSystemVersion() {
        return FLYME_VERSION;
    }

    public static boolean isCta() {
        return CTA;
    }

    public static boolean isCtaVersion() {
        return CTA;
    }

    public static boolean isCustomRom() {
        return "1".equals(getSystemProperty("ro.boot.vm"));
    }

    public static boolean isUnisoc() {
        return "unisoc".equalsIgnoreCase(getSystemProperty("ro.product.other.brand"));
    }

    public static boolean isLowEnd() {
        return "true".equals(getSystemProperty("ro.config.low_ram"));
    }

    public static boolean isDebuggable() {
        return !"user".equals(Build.TYPE);
    }

    /** The soft AP configuration has a band field (2.4 and 5 GHz). */
    public static boolean isDualBandDevice() {
        try {
            WifiConfiguration.class.getField("apBand");
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    /** Whether this is a Meizu device (the protocol header's key 261, read by the peer as a flag). */
    public static boolean getDeviceType() {
        return MEIZU;
    }

    /** Whether this runs Flyme Lite (the protocol header's key 262, read by the peer as a flag). */
    public static boolean getPlatformCode() {
        return FLYME_LITE;
    }

    /** 0 for the sending side (connect mode 0), 1 for the receiving side. */
    public static int getRoleCode(int connectMode) {
        return connectMode == 0 ? 0 : 1;
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get("uxip_channel_num");
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(TAG, e);
            return null;
        }
    }

    // ---- Android version ----

    public static boolean isAndroidOAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroidOOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Java streams are there (API 24). */
    public static boolean isNewAndroid() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** The call log has its newer columns (API 24). */
    public static boolean isNewApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The peer's SDK level has scoped storage. */
    public static boolean isScopedStorageSdk(int sdkVersion) {
        return sdkVersion >= Build.VERSION_CODES.Q;
    }

    /** Files for a peer with this SDK level go to the Download folder (API 30 and later). */
    public static boolean usesDownloadDir(int sdkVersion) {
        return sdkVersion >= Build.VERSION_CODES.R;
    }

    public static boolean useDownloadDirectory() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean usePrimaryStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** StorageManager.getPrimaryStorageVolume (API 24). */
    public static boolean isPrimaryVolumeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** StorageStatsManager (API 26). */
    public static boolean isStorageStatsAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Apps are sorted by data size, which needs the storage stats. */
    public static boolean shouldSortItems() {
        return isStorageStatsAvailable();
    }

    /** Wi-Fi joins go through a network request (API 29). */
    public static boolean useNetworkRequest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Background services must run in the foreground (API 26). */
    public static boolean shouldUseForeground(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** PackageInstaller sessions (API 21). */
    public static boolean supportsPackageInstaller() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Split APKs are installed through one installer session (API 21). */
    public static boolean supportsSplitApk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSupportedDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    // ---- what the migration may do on this system ----

    /** Backup mode: the local backup is part of this app. */
    public static boolean isBackupMode() {
        return true;
    }

    /** This app can take the receiving side. */
    public static boolean isReceiverMode() {
        return true;
    }

    /** System settings migrate only between Flyme systems. */
    public static boolean isSupported() {
        return isFlymeOs();
    }

    /** Extended (system API) migrations: Flyme only. */
    public static boolean isExtendedMigrationSupported() {
        return isFlymeOs() && !FLYME_LITE;
    }

    public static boolean isMicroMsgMigrationEnabled() {
        return isExtendedMigrationSupported();
    }

    public static boolean isContentMigrationDisabled() {
        return FLYME_LITE;
    }

    public static boolean isLocalBackupUnsupported() {
        return FLYME_LITE;
    }

    /** Stock installers report their status differently: accept any success sign. */
    public static boolean isLenientInstallCheck() {
        return !isFlymeOs();
    }

    /** The Flyme SMS provider's extra columns. */
    public static boolean supportsExtendedFields() {
        return isFlymeOs();
    }

    public static boolean isUsageStatsDisabled() {
        return CTA;
    }

    /** Screens of other systems use the floating buttons. */
    public static boolean isFloatButtonStyle() {
        return !isFlymeOs();
    }

    public static boolean isNewLayout() {
        return !isFlymeOs() || FLYME_VERSION >= 8;
    }

    // ---- small helpers ----

    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int i : array) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /** Settings.Secure.LOCATION_MODE; 0 (off) when unset. */
    public static int getLocationState(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
    }

    /** Needs WRITE_SECURE_SETTINGS (a system app). */
    public static void setLocationState(Context context, int mode) {
        try {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
        } catch (SecurityException e) {
            Logger2.logException(TAG, e);
        }
    }

    /** Remaining seconds as "h h m min left", "m min left" or "s s left". */
    public static String formatRemainTime(Context context, long seconds) {
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60;
        long second = seconds % 60;
        if (hour > 0) {
            if (minute != 0) {
                return context.getString(R.string.action_base_header_tips_left_hour_minitue,
                        Long.toString(hour), Long.toString(minute));
            }
            return context.getString(R.string.action_base_header_tips_left_hour, Long.toString(hour));
        }
        if (minute > 0) {
            return context.getString(R.string.action_base_header_tips_left_minitue, Long.toString(minute));
        }
        return context.getString(R.string.action_base_header_tips_left_second, Long.toString(second));
    }

    public static String formatRemainingTime(Context context, long seconds) {
        return formatRemainTime(context, seconds);
    }

    /** WifiManager can answer whether 5 GHz is supported (API 21 on). */
    public static boolean useWifiManager5GCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
