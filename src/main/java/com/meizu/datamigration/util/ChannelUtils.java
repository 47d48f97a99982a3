/*
 * Detects the device vendor and Flyme major version once, in a static initializer, and caches them
 * in static fields that the is* helpers read. The vendor comes from Build.MANUFACTURER, with a
 * Meizu system property as fallback; the version comes from Build.DISPLAY. The initializer also
 * reads a CTA flag by reflection. The remaining helpers cover API-level checks, location-mode and
 * activity-finishing settings, app version and channel metadata, resource lookup, and formatting a
 * remaining time in seconds. isCustomOs, isFlymeLite, isUnisoc and isAccessibilityEnabled query
 * the system again on every call instead of caching.
 */
package com.meizu.datamigration.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.meizu.datamigration.meizu.R;

import java.lang.reflect.Field;

public class ChannelUtils {


    public static final int SYSTEM_TYPE_MEIZU = 0;
    public static final int SYSTEM_TYPE_XIAOMI = 1;
    public static final int SYSTEM_TYPE_HUAWEI = 2;
    public static final int SYSTEM_TYPE_OPPO = 3;
    public static final int SYSTEM_TYPE_VIVO = 4;
    public static final int SYSTEM_TYPE_OTHER = -1;
    private static final String TAG = "SystemUtils";
    /**
     * Stays SYSTEM_TYPE_OTHER unless the static initializer matches a vendor.
     */
    public static int systemType = SYSTEM_TYPE_OTHER;
    /**
     * Holds 0 when Build.DISPLAY does not parse as a Flyme version string.
     */
    public static int flymeVersion;
    public static boolean isEnabled(){return true;}
    public static boolean isCta;
    static {
        //优先判断厂商字段
        String brand = android.os.Build.MANUFACTURER;
        // Brand matching ignores case, so "Meizu" and "MEIZU" both match. Any other brand leaves
        // the type as OTHER.
        if (!TextUtils.isEmpty(brand)) {
            if ("meizu".equalsIgnoreCase(brand)) {
                systemType = SYSTEM_TYPE_MEIZU;
            } else if ("xiaomi".equalsIgnoreCase(brand)) {
                systemType = SYSTEM_TYPE_XIAOMI;
            } else if ("huawei".equalsIgnoreCase(brand)) {
                systemType = SYSTEM_TYPE_HUAWEI;
            } else if ("oppo".equalsIgnoreCase(brand)) {
                systemType = SYSTEM_TYPE_OPPO;
            } else if ("vivo".equalsIgnoreCase(brand)) {
                systemType = SYSTEM_TYPE_VIVO;
            }
        }
        //未成功则再试试
        if (systemType == SYSTEM_TYPE_OTHER) {
            try {
                //魅族系统属性
                Object value = ReflectUtil.callStaticWithArgs("android.os.SystemProperties", "get", new Class[] {String.class, String.class}, "ro.meizu.product.model","");
                if (value != null && value.toString().length() > 0) {
                    systemType = SYSTEM_TYPE_MEIZU;
                }
            } catch (Exception e) {
                LogHelper.error(TAG, e);
            }
        }
        // Parsed independently of systemType, so a non-Meizu manufacturer can still get a nonzero
        // Flyme version.
        flymeVersion = getFlymeVersion();
        LogHelper.info(TAG, "SystemType = " + systemType
                + " Build.MANUFACTURER=" + android.os.Build.MANUFACTURER
                +", flymeVersion = "+flymeVersion
        );


        //CTA认证接口
        Object value = ReflectUtil.getStaticField("android.os.BuildExt","IS_CTA");
        // A missing BuildExt class or IS_CTA field gives null, which maps to false. Otherwise the
        // boxed Boolean is unboxed.
        if (value!=null){
            isCta = (boolean) value;
        }else{
            isCta = false;
        }
    }

    /**
     * A null array returns false; otherwise this is a linear scan that stops at the first equal
     * element.
     */
    public static boolean containsInt (int[] array, int value) {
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

    /**
     * 是否开启保留活动开关。
     */
    public static boolean isAlwaysFinishActivities(Context context) {
        final int value = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        // Any nonzero value counts as enabled. A missing setting falls back to the default 0,
        // which reads as off.
        return value != 0;
    }

    /**
     * 渠道ID
     *
     * @return 渠道ID
     */
    public static String getChannelNumber(Context c) {
        String channel = null;
        ApplicationInfo appInfo;
        try {
            appInfo = c.getPackageManager()
                    .getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for an absent key, so a missing entry yields the string "0".
            // Null is returned only when the package lookup fails.
            channel = String.valueOf(appInfo.metaData.getInt("uxip_channel_num"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static int getColor (Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable (Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * 按时分秒格式化剩余时间
     *
     * @param second  the total seconds
     */
    public static String formatLeftTime(final Context context, final long second) {
        if (second == 0) {
            return context.getString(R.string.action_base_header_tips_left_second,
                    Integer.toString(0));
        }

        // Example: 3725 seconds gives hour 1, minute 2 and scd 5, producing the hour-minute string
        // with "1" and "2". Seconds are dropped whenever hours or minutes are nonzero. 3600 gives
        // the hour-only string, and 45 gives the seconds string.
        int hour = (int) (second / 3600);
        int minute = (int) ((second % 3600) / 60);
        int scd = (int) (second % 60);
        if (hour > 0) {
            if (minute != 0) {
                return context.getString(R.string.action_base_header_tips_left_hour_minitue,
                        Integer.toString(hour), Integer.toString(minute));
            } else {
                return context.getString(R.string.action_base_header_tips_left_hour,
                        Integer.toString(hour));
            }
        } else if (minute > 0)
            return context.getString(R.string.action_base_header_tips_left_minitue,
                    Integer.toString(minute));
        else {
            return context.getString(R.string.action_base_header_tips_left_second,
                    Integer.toString(scd));
        }

    }

    /**
     * Parses the Flyme major and minor verions from a string with presumed
     * format "flyme X.Y.Z.V". Returns an array with the parsed versions
     * or {@code null} if failed to parse.
     */
    public static int[] parseFlymeVersionCode(String version) {
        // Expects lowercase input. Examples: "flyme 8.0.5" gives [8, 0], "flyme os 10.1.2" gives
        // [10, 1], and "flyme" alone gives null.
        String[] parts = version.split(" ");
        if (parts.length < 2 || !"flyme".equals(parts[0])) {
            return null;
        }
        if ("os".equals(parts[1])) {
            if (parts.length < 3) {
                return null;
            }
            parts = parts[2].split("\\.");
        } else {
            parts = parts[1].split("\\.");
        }
        // Both a major and a minor part are required, so "flyme 8" returns null.
        if (parts.length < 2) {
            return null;
        }
        int[] parsedVersion = new int[2];
        try {
            parsedVersion[0] = Integer.parseInt(parts[0]);
            parsedVersion[1] = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            LogHelper.debug(TAG, "Failed to parse Flyme version code: " + version);
            return null;
        }
        return parsedVersion;
    }

    /**
     * 返回Flyme的主版本号.
     * @return 当前Flyme系统的主版本号。 <br>
     * 返回值 0 代表当前系统非Flyme系统。
     *
     */
    public static int getFlymeVersion(){
        String displayVersion = android.os.Build.DISPLAY;
        LogHelper.debug(TAG, "Flyme version: " + displayVersion);
        if (!TextUtils.isEmpty(displayVersion)) {
            // Lowercased so that a display string such as "Flyme 8.1" passes the lowercase "flyme"
            // prefix check. Only the major number is returned.
            int[] version = parseFlymeVersionCode(displayVersion.toLowerCase());
            if (version != null) {
                //flyme major version
                return version[0];
            }
        }
        return 0;
    }

    public static void setLocationMode(Context context, int mode) {
        LogHelper.notice(TAG, " setLocationMode " + mode);
        // Writing Settings.Secure needs the WRITE_SECURE_SETTINGS permission; without it the
        // platform throws SecurityException.
        Settings.Secure.putInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE, mode);
    }

    public static int getLocationMode(Context context) {
        // Stays 0 when the setting is missing, and 0 equals LOCATION_MODE_OFF.
        int mode = 0;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }
    /**
     * Flyme系统下定位未关闭时返回定位优先级标志7，否则返回0
     */
    public static int getLocationFlag(int locationMode) {
        // Returns 7 only on Flyme with location not off. Every other combination gives 0.
        if (isFlymeOs()) {
            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                return 7;
            } else {
                return 0;
            }
        }
        return 0;
    }
    /**
     * 获取程序的版本名称
     */
    public static String getVersionName(Context context) {
        // Returns an empty string when versionName is null or empty, or when the package lookup
        // throws.
        String versionStr = "";
        try {
            versionStr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionStr != null && versionStr.length() > 0) {
                return versionStr;
            } else {
                return "";
            }
        } catch (Exception e) {
            LogHelper.debug(TAG, "getPackageVersion failed");
            e.printStackTrace();
        }
        return versionStr;
    }

    public static boolean isAndroid8OrLater(){

        // These checks use strict greater-than one level below the target: above 25 means 26 and
        // up, above 27 means 28 and up, above 28 means 29 and up, above 29 means 30 and up.
        return Build.VERSION.SDK_INT >25;
    }

    public static boolean isAndroid9OrLater(){
        return Build.VERSION.SDK_INT >27;
    }

    public static boolean isAndroid10OrLater(){
        return Build.VERSION.SDK_INT >28;
    }

    public static boolean isAndroid11OrLater(){
        return Build.VERSION.SDK_INT >29;
    }

    public static boolean isApiLevelAbove29(int apiLevel){
        // Tests the given level rather than the device's, so it is true from 30 upward.
        return apiLevel >29;
    }

    public static boolean isNonFlymeAndroid10OrLater(){
        return !isFlymeOs() && isAndroid10OrLater();
    }
    
    /**
     * 判断系统是否是Flyme系统 包括Flyme 5及以上和Flyme Lite
     */
    public static boolean isFlymeOs() {
        // Any one condition is enough: vendor detection said Meizu, the parsed major version is 5
        // or more, or the Flyme Lite flag is set. isFlymeLite reruns its reflection and logging on
        // every call.
        return (systemType == SYSTEM_TYPE_MEIZU) || isFlyme5OrLater() || isFlymeLite() ;
    }

    public static boolean isFlyme5OrLater(){
        return (flymeVersion >= 5);
    }


    public static boolean isCustomOs(){

        // True only when the ro.boot.vm property reads exactly "1".
        Object value = ReflectUtil.callStaticWithArgs("android.os.SystemProperties", "get", new Class[] {String.class}, "ro.boot.vm");
        if(value!=null && "1".equals((String)value) ){
            LogHelper.info(TAG, "isCustOs = "+value);
            return true;
        }
        return false;
    }

    public static boolean isFlymeLite(){
        boolean isLite = false;
        try {
            // A missing class or field raises an exception, which is caught, so the result stays
            // false.
            Class featureClass = Class.forName("flyme.config.FlymeFeature");
            Field fd = featureClass.getDeclaredField("FLYME_LITE_VERSION");
            fd.setAccessible(true);
            isLite = fd.getBoolean(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        LogHelper.info(TAG, "isFlymeLiteOs = "+isLite);

        return isLite;
    }

    public static boolean isUnisoc(){

        Object value = ReflectUtil.callStaticWithArgs("android.os.SystemProperties", "get", new Class[] {String.class}, "ro.product.other.brand");
        // Lowercased before comparing, so "UNISOC" also matches.
        if(value!=null && "unisoc".equals(((String)value).toLowerCase()) ){
            LogHelper.info(TAG, "isUnisoc = "+"true");
            return true;
        }
        return false;
    }

    public static boolean isAndroidOreoOrLaterCompat(){
        // Same threshold as isAndroid8OrLater, written with greater-or-equal 26.
        return (android.os.Build.VERSION.SDK_INT >= 26 );
    }

    public static boolean isOppo() {
        return systemType == SYSTEM_TYPE_OPPO;
    }

    public static boolean isVivo() {
        return systemType == SYSTEM_TYPE_VIVO;
    }

    public static boolean isXiaomi() {
        return systemType == SYSTEM_TYPE_XIAOMI;
    }

    public static boolean isCta() {
        return isCta;
    }


    /** A tablet-sized screen: smallest width of 600dp or more. */
    public static boolean isTablet() {
        // Reads the system Resources configuration, so no Context is needed.
        return android.content.res.Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether an accessibility service (e.g. a screen reader) is on for this process. */
    public static boolean isAccessibilityEnabled() {
        // Gets the current Application through the hidden ActivityThread. A null or non-Context
        // result returns false.
        Object app = ReflectUtil.callStaticWithArgs("android.app.ActivityThread", "currentApplication", new Class[0]);
        if (!(app instanceof Context)) {
            return false;
        }
        android.view.accessibility.AccessibilityManager am = (android.view.accessibility.AccessibilityManager)
                ((Context) app).getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }
}
