/*
 * Reads permission grants, the on/off state of location, Bluetooth and Wi-Fi, and whether this app
 * is installed as a system app, each by a one-shot query through the given Context.
 */
package com.ixnelia.obmevo.base.common.utils

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat

object PermissionUtils {
    fun hasPermissions(ctx: Context, permissions: List<String>): Boolean {
        // An empty list yields true, since all holds for no elements.
        return permissions.all {
            ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun hasPermission(ctx: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(ctx: Context): Boolean {
        val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过 GPS 判断定位服务是否使能
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun isBluetoothEnabled(ctx: Context): Boolean {
        val manager = ctx.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = manager.adapter
        // A device without Bluetooth has a null adapter and reports false.
        return adapter?.isEnabled ?: false
    }

    fun isWifiEnabled(ctx: Context): Boolean {
        val manager = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return manager.isWifiEnabled
    }

    fun isSysApp(ctx: Context): Boolean {
        // API 33 and later take the PackageInfoFlags overload; older levels pass the int flags.
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_CONFIGURATIONS.toLong())
            )
        } else {
            ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_CONFIGURATIONS)
        }
        // Tests the FLAG_SYSTEM bit; the !! throws if the package info carries no application
        // info.
        return (info.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }
}
