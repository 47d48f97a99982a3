/*
 * Collects device, display, memory, storage and app-version details and renders them as an aligned
 * text block, alongside several device-name lookups. buildEnvInfo fills an insertion-ordered map,
 * and getFormattedItemsInfo turns each entry into one padded line and caches the text in
 * summaryInfo. getDeviceName tries the Bluetooth-derived name first, then marketing-name system
 * properties, then Build.MODEL or Build.DEVICE.
 */
package com.ixnelia.obmevo.base.common.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.text.format.Formatter
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import logging.BaseLogger as Logger
import com.ixnelia.obmevo.base.common.base.Services
import java.util.Arrays

object InfoUtils : Logger("BX-COMMON", "InfoUtils") {
    /**
     * Last successfully formatted block; returned again when a later getFormattedItemsInfo call
     * fails.
     */
    private var summaryInfo: String? = null
    /**
     * Returns the first non-empty value among marketProps in array order; if none is set, the
     * brand check picks Build.MODEL or Build.DEVICE.
     */
    private fun getDeviceMarketName(): String {
        for (propKey in marketProps) {
            if (SystemPropertiesUtils.getString(
                    propKey,
                    ""
                ).isNotEmpty()
            ) return SystemPropertiesUtils.getString(propKey, "")
        }
        return if (isModelLikeMarketName()) {
            Build.MODEL
        } else {
            Build.DEVICE
        }
    }

    private fun getDeviceNameViaBluetooth(context: Context): String? {
        var btName: String? = null
        // When SysUtils.isBiggerOverT holds, the secure setting is not read; otherwise it may be
        // null if unset, which getDeviceName treats like empty.
        if (SysUtils.isBiggerOverT) {
            btName = Build.DEVICE
        } else {
            btName = Settings.Secure.getString(context.contentResolver, "bluetooth_name")
        }
        return btName
    }

    private fun getRAMUsage(con: Context): String {
        var result = ""
        val mi = ActivityManager.MemoryInfo()
        // The !! throws if the ActivityManager service is unavailable.
        val activityManager = ContextCompat.getSystemService(con, ActivityManager::class.java)!!
        activityManager.getMemoryInfo(mi)
        // The result reads free/total, e.g. "3.2 GB/8.0 GB".
        val totalMem = mi.totalMem
        val availMem = mi.availMem
        val totalMegsString = Formatter.formatFileSize(con.applicationContext, totalMem)
        val availMegsString = Formatter.formatFileSize(con.applicationContext, availMem)
        result = "$availMegsString/$totalMegsString"
        return result
    }

    private fun isModelLikeMarketName(): Boolean {
        return "xiaomi".equals(Build.BRAND, ignoreCase = true)
    }

    fun buildEnvInfo(context: Context): LinkedHashMap<String, String> {
        // LinkedHashMap keeps insertion order, so the formatted output lists keys exactly as added
        // here.
        val done = LinkedHashMap<String, String>()
        val product =
            "Manufacturer: " + Build.MANUFACTURER + "|Model: " + Build.MODEL + "|Device: " + Build.DEVICE
        done["Product"] = product
        done["Screen"] = getScreenProp(context)
        done["HARDWARE"] = Build.HARDWARE
        done["CPU ABI"] = Arrays.toString(Build.SUPPORTED_ABIS)
        done["Memory Usage"] = getRAMUsage(context)
        // An exception from getSdcardUsage or any other lookup here propagates;
        // getFormattedItemsInfo catches it.
        done["SDCard USage"] = getSdcardUsage(context)
        done["BUILD DISPLAY"] = Build.DISPLAY
        done["Android OS"] = Build.VERSION.RELEASE
        done["Build SDK"] = Build.VERSION.SDK_INT.toString()
        done["APP VersionName"] = getVersionName(context)
        done["APP VersionCode"] = getVersionCode(context).toString()
        // Now minus time since boot is the wall-clock boot instant: at 10:00:00.000 with 3,600,000
        // ms elapsed, the value reads 09:00:00.000.
        done["Up Time"] = (System.currentTimeMillis() - SystemClock.elapsedRealtime()).toDateString()
        done["Now Time"] = (System.currentTimeMillis()).toDateString()
        return done
    }

    fun getDeviceName(): String {
        val blueName = getDeviceNameViaBluetooth(Services.context)
        return if (blueName.isNullOrEmpty()) {
            getDeviceMarketName()
        } else {
            blueName
        }
    }

    fun getFormattedItemsInfo(context: Context): String {
        try {
            val builder = StringBuilder()
            builder.append("\r\n")
            val kvs = buildEnvInfo(context)
            val iter: Iterator<Map.Entry<String, String>> = kvs.entries.iterator()
            while (iter.hasNext()) {
                val (key, value) = iter.next()
                //(name , value)
                val item = java.lang.String.format(lineFormat, key, value)
                builder.append(item)
            }
            summaryInfo = builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("BX-COMMON", "" + e)
        }
        // On failure summaryInfo still holds the previous block, or null before any success, which
        // orEmpty turns into an empty string.
        return summaryInfo.orEmpty()
    }

    fun getGlobalDeviceName(context: Context): String {
        return Settings.Global.getString(context.contentResolver, "device_name") ?: ""
    }

    fun getModel(): String {
        var model = Build.MODEL
        if (model.isNotEmpty()) model = model.replace("\n", "").replace("\r", "")
        return model
    }

    fun getOSVer(): String {
        return Build.DISPLAY
    }

    fun getScreenProp(con: Context): String {
        val wm = con.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val wholeScreenPoint = Point()
        // getRealSize gives the full display while getMetrics can exclude system decorations, so
        // the inch figure and the pixel fields may describe different areas.
        wm.defaultDisplay.getRealSize(wholeScreenPoint)
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val x = Math.pow(
            (wholeScreenPoint.x / dm.xdpi).toDouble(),
            2.0
        )
        val y = Math.pow(
            (wholeScreenPoint.y / dm.ydpi).toDouble(),
            2.0
        )
        // Diagonal from physical width and height: 1080 px at 400 dpi is 2.7 in and 2400 px is 6.0
        // in, giving sqrt(7.29 + 36) ≈ 6.58.
        val screenInches = Math.sqrt(x + y)
        val result = "inches: " + String.format(
            "%.2f",
            screenInches
        ) + ", widthPixels: " + dm.widthPixels + ", heightPixels: " + dm.heightPixels + ", density: " + dm.density
        return result
    }

    fun getSdcardUsage(con: Context): String {
        val sdcard = Environment.getExternalStorageDirectory()
        val statFs = StatFs(sdcard.path)
        val total = statFs.totalBytes
        // availableBytes counts only space usable by the app; the string reads available/total.
        val free = statFs.availableBytes
        val totalMegsString = Formatter.formatFileSize(con.applicationContext, total)
        val availableMegsString = Formatter.formatFileSize(con.applicationContext, free)
        return "$availableMegsString/$totalMegsString"
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    @Synchronized
    fun getUid(context: Context): Int {
        var ret = 0
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, 0)
            ret = info.uid
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return ret
    }

    fun getVersionCode(context: Context = Services.context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionCode
        } catch (e: Exception) {
            Log.e("BX-COMMON", "" + e)
            -1
        }
    }

    fun getVersionName(context: Context = Services.context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName trips the !! and lands in the catch, giving an empty string.
            packageInfo.versionName!!
        } catch (e: Exception) {
            Log.e("BX-COMMON", "" + e)
            ""
        }
    }

    /**
     * Order matters: getDeviceMarketName returns the first property with a non-empty value.
     */
    private val marketProps = arrayOf(
        "ro.config.marketing_name",
        "ro.product.marketname",
        "ro.vivo.market.name",
        "ro.vendor.oplus.market.name"
    )
    private val lineFormat = "%-18s : %s \r\n"

}
