/*
 * Reaches hidden platform services through reflection. It looks up a binder from ServiceManager
 * and wraps the "deviceidle" binder as a device-idle controller to add a package to its power-save
 * whitelist. It checks multi-SIM state two ways: through a hidden TelephonyManager.getDefault
 * call, and through the public getPhoneCount. The reflective failures these methods catch are
 * logged, and the methods then return null or false or just return instead of throwing.
 */
package com.meizu.datamigration.util;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StoragePaths {

    public static IBinder getIBinder(String serviceName) {
        IBinder service = null;
        try {
            Class<?> sm = Class.forName("android.os.ServiceManager");
            Method getService = sm.getDeclaredMethod("getService", String.class);
            // getService is static, so the receiver argument is ignored. Any failure leaves
            // service as null.
            service = (IBinder) getService.invoke(sm, serviceName);
        } catch (Exception e) {
            Log.w("MzBackupUtils","getIBinder exception: " + e);
        }
        return service;
    }

    public static Object getIDeviceIdleController() {
        Object deviceIdleController = null;
        try {
            Class<?> stubClass = Class.forName("android.os.IDeviceIdleController$Stub");
            Method asInterface = stubClass.getMethod("asInterface", IBinder.class);
            // If getIBinder returned null, that null is what asInterface receives.
            deviceIdleController = asInterface.invoke(stubClass, getIBinder("deviceidle"));
        } catch (Exception e) {
            Log.w("MzBackupUtils","getIDeviceIdleController exception: " + e);
        }
        return deviceIdleController;
    }

    public static void addPowerSaveWhitelistApp(String packageName){
        LogHelper.info("MzBackupUtils", "addPowerSaveWhitelistApp "+packageName);
        Object controller = getIDeviceIdleController();
        try{
            // A null controller raises NullPointerException here, which the generic catch only
            // logs. A platform refusal arrives wrapped in InvocationTargetException and is logged
            // the same way.
            Method method = controller.getClass().getDeclaredMethod("addPowerSaveWhitelistApp", String.class);
            method.invoke(controller, packageName);
        }catch(Exception e){
            Log.e("MzBackupUtils","addPowerSaveWhitelistApp failed: "+e);
        }
    }

    public static boolean isMultiCardDevice(Context context) {
        boolean isMultiSimEnabled = false;
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Object telephonyManager = clazz.getMethod("getDefault").invoke(clazz);
            Method method = clazz.getMethod("isMultiSimEnabled");
            // When any of the four reflective exceptions below is caught, the result stays false.
            isMultiSimEnabled = (boolean) method.invoke(telephonyManager);
        }catch (IllegalAccessException e) {
            Log.d("MzBackupUtils", "Throw Exception", e);
        } catch (ClassNotFoundException e) {
            Log.d("MzBackupUtils", "Throw Exception", e);
        } catch (NoSuchMethodException e) {
            Log.d("MzBackupUtils", "Throw Exception", e);
        } catch (InvocationTargetException e) {
            Log.d("MzBackupUtils", "Throw Exception", e);
        }
        Log.d("MzBackupUtils", "isMultiCardDevice : " + isMultiSimEnabled);
        return isMultiSimEnabled;

    }



    /** More than one SIM slot: the call log then carries the SIM id column. */
    public static boolean hasMultipleSimSlots(Context context) {
        android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // True for two or more SIM slots. A null TelephonyManager gives false.
        return tm != null && tm.getPhoneCount() > 1;
    }
}
