/*
 * Queries SIM subscriptions, hotspot state and vendor build flags through reflection on platform
 * classes. Each lookup catches its listed reflection failures and returns a default instead: null
 * for strings, false for flags, and 0 or -1 for sub ids. PermissionFlags.ready picks between two
 * API shapes in getCardName and getImsi, and getImsi gets its sub id from one of the two getSubId
 * helpers. The hotspot constants and SHOP_DEMO are fixed at class load.
 */
package com.meizu.datamigration.backup.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ixnelia.obmevo.common.widget.utils.PlatformUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import e9.BackupConfigStore;
import e9.PermissionFlags;

public class SimCardUtils {
    /**
     * Evaluated once at class load; it is false when the vendor BuildExt class or method is
     * absent.
     */
    public static final boolean SHOP_DEMO = isShopDemo();
    public static int wifiApStateDisabled;
    public static int wifiApStateEnabled;
    public static int wifiApStateEnabling;

    // Read the hidden WifiManager AP state constants, falling back to the platform defaults.
    static {
        Object fieldValue = ReflectUtils2.getStaticField(WifiManager.class, "WIFI_AP_STATE_DISABLED");
        if (fieldValue != null) {
            wifiApStateDisabled = ((Integer) fieldValue).intValue();
        } else {
            wifiApStateDisabled = 11;
        }
        Object fieldValue2 = ReflectUtils2.getStaticField(WifiManager.class, "WIFI_AP_STATE_ENABLING");
        if (fieldValue2 != null) {
            wifiApStateEnabling = ((Integer) fieldValue2).intValue();
        } else {
            wifiApStateEnabling = 12;
        }
        Object fieldValue3 = ReflectUtils2.getStaticField(WifiManager.class, "WIFI_AP_STATE_ENABLED");
        if (fieldValue3 != null) {
            wifiApStateEnabled = ((Integer) fieldValue3).intValue();
        } else {
            wifiApStateEnabled = 13;
        }
    }

    /** Whether the app may read the phone state (SIM names, subscriber ids). */
    public static boolean isAllowed() {
        Context context = BackupConfigStore.getContext();
        // A null context from BackupConfigStore yields false rather than an exception.
        return context != null && context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPolestar() {
        return PlatformUtil.INSTANCE.isPolestar();
    }

    @TargetApi(19)
    public static long getSubIdV5(int simId) {
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            long[] subIdList = (long[]) cls.getMethod("getSubId", new Class[]{Integer.TYPE}).invoke(cls, new Object[]{Integer.valueOf(simId)});
            return (subIdList == null || subIdList.length <= 0) ? 0 : subIdList[0];
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            Logger2.log("getSubId -> " + e);
            return -1;
        }
    }

    @TargetApi(19)
    public static int getSubIdLegacy(int simId) {
        try {
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            int[] subIdList = (int[]) cls.getMethod("getSubId", new Class[]{Integer.TYPE}).invoke(cls, new Object[]{Integer.valueOf(simId)});
            return (subIdList == null || subIdList.length <= 0) ? 0 : subIdList[0];
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            Logger2.log("getSubIdV5_1 -> " + e);
            return -1;
        }
    }

    @TargetApi(19)
    public static String getCardName(Context context, int simId) {
        String cardName = null;
        try {
            Class<?> SubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            if (PermissionFlags.ready) {
                Object subscriptionManager = SubscriptionManager.getMethod("from", new Class[]{Context.class}).invoke(SubscriptionManager, new Object[]{context});
                Object subscriptionInfo = SubscriptionManager.getMethod("getActiveSubscriptionInfoForSimSlotIndex", new Class[]{Integer.TYPE}).invoke(subscriptionManager, new Object[]{Integer.valueOf(simId)});
                if (subscriptionInfo != null) {
                    // String.valueOf turns a null display name into the text "null", which
                    // TextUtils.isEmpty treats as non-empty.
                    cardName = String.valueOf(subscriptionInfo.getClass().getMethod("getDisplayName", new Class[0]).invoke(subscriptionInfo, new Object[0]));
                }
            } else {
                List<Object> infoList = (List) SubscriptionManager.getMethod("getSubInfoUsingSlotId", new Class[]{Integer.TYPE}).invoke(SubscriptionManager, new Object[]{Integer.valueOf(simId)});
                if (infoList != null && !infoList.isEmpty()) {
                    cardName = String.valueOf(infoList.get(0).getClass().getField("displayName").get(infoList.get(0)));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Log.d("MzBackupUtils", "Throw Exception", e);
        } catch (NoSuchFieldException e) {
            Logger2.log("getCardName -> " + e);
        }
        Log.d("MzBackupUtils", "cardName : " + cardName);
        return cardName;
    }

    @TargetApi(19)
    public static String getImsi(Context context, int simId) {
        String imsi = null;
        try {
            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
            // The int sub id lookup goes with TelephonyManager.from, the long one with getDefault.
            if (PermissionFlags.ready) {
                Object telephonyManager = cls.getMethod("from", new Class[]{Context.class}).invoke(cls, new Object[]{context});
                imsi = (String) cls.getMethod("getSubscriberId", new Class[]{Integer.TYPE}).invoke(telephonyManager, new Object[]{Integer.valueOf(getSubIdLegacy(simId))});
            } else {
                Object telephonyManager = cls.getMethod("getDefault", new Class[0]).invoke(cls, new Object[0]);
                imsi = (String) cls.getMethod("getSubscriberId", new Class[]{Long.TYPE}).invoke(telephonyManager, new Object[]{Long.valueOf(getSubIdV5(simId))});
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Log.d("MzBackupUtils", "Throw Exception", e);
        }
        Log.d("MzBackupUtils", "imsi : " + imsi);
        return imsi;
    }

    /**
     * Returns 1 when the reflected AP state equals the enabled or enabling constant, and 0 for any
     * other state or a null result.
     */
    public static int isWifiApActive(WifiManager wifiManager) {
        Object value = ReflectUtils2.invokeMethod(wifiManager, "getWifiApState", null);
        if (value == null || (!(((Integer) value).intValue() == wifiApStateEnabled || ((Integer) value).intValue() == wifiApStateEnabling))) {
            return 0;
        }
        return 1;
    }

    public static boolean isShopDemo() {
        try {
            return ((Boolean) Class.forName("android.os.BuildExt").getDeclaredMethod("isShopDemoVersion", new Class[0]).invoke((Object) null, new Object[0])).booleanValue();
        } catch (Exception e) {
            Logger2.logException("exception", e);
            return false;
        }
    }

    @TargetApi(19)
    public static boolean isMultiCardDevice(Context context) {
        boolean multiSim = false;
        try {
            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
            Object defaultTelephonyManager = cls.getMethod("getDefault", new Class[0]).invoke(cls, new Object[0]);
            multiSim = ((Boolean) cls.getMethod("isMultiSimEnabled", new Class[0]).invoke(defaultTelephonyManager, new Object[0])).booleanValue();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            Log.d("MzBackupUtils", "Throw Exception", e);
        }
        Log.d("MzBackupUtils", "isMultiCardDevice : " + multiSim);
        return multiSim;
    }

    @TargetApi(19)
    public static boolean getCmccFlag() {
        try {
            Class<?> cls = Class.forName("android.os.BuildExt");
            Object buildExt = cls.newInstance();
            Method declaredMethod = cls.getDeclaredMethod("isChinaMobile", new Class[0]);
            declaredMethod.setAccessible(true);
            return ((Boolean) declaredMethod.invoke(buildExt, new Object[0])).booleanValue();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            Logger2.log("getCMCCFlag 1 -> " + e);
            return false;
        } catch (InvocationTargetException e) {
            Logger2.log("getCMCCFlag 2 -> " + e);
            return false;
        }
    }
}
