/*
 * Turns the device's Wi-Fi hotspot on or off through hidden framework APIs reached by reflection.
 * When turning on, setTetheringEnabled first writes a custom configuration and then starts
 * tethering. Below Android 11 the configuration goes through the older WifiConfiguration setter,
 * and from Android 11 on through the SoftApConfiguration setter. Starting builds a runtime
 * subclass of ConnectivityManager's hidden OnStartTetheringCallback with the dx ProxyBuilder,
 * routes its calls through the companion's handler, and hands it to the hidden startTethering
 * method. Reflected Method handles are looked up lazily, at most once per controller, and turning
 * off is left to WifiUtilsNew.
 */
package com.ixnelia.obmevo.wifi_ap.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import app.wifi.WifiUtilsNew
import com.android.dx.stock.ProxyBuilder
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.wifi_ap.utils.SoftApConfigurationCompat
import logging.BaseLogger
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Controls Wi-Fi tethering operations on Android devices
 */
@SuppressLint("PrivateApi")
class TetheringController(
    private val context: Context
) : BaseLogger("BX-AP") {

    /**
     * Only its code cache directory is used, as the place where ProxyBuilder writes the generated
     * class.
     */
    private var tetheringContext: Context = context

    private var wifiManager: WifiManager = Services.wifiMgr
    private var connectivityManager: ConnectivityManager = Services.connectivityManager

    /**
     * Callback for tethering events
     */
    abstract class TetheringCallback {

    }

    companion object {
        /**
         * Handles callback method invocations for tethering operations.
         *
         * @param callback The tethering callback implementation
         * @param proxy The proxy instance
         * @param method The method being invoked
         * @param args The method arguments
         * @return The result of the callback invocation
         */
        fun invokeProxy(
            callback: TetheringCallback?,
            proxy: Any,
            method: Method,
            args: Array<Any?>
        ): Any? {
            return handleProxyCall(callback, proxy, method, args)
        }

        /**
         * Processes proxy method calls for tethering callbacks.
         *
         * @param callback The tethering callback
         * @param proxy The proxy object
         * @param method The invoked method
         * @param args Method arguments
         * @return null
         */
        fun handleProxyCall(
            callback: TetheringCallback?,
            proxy: Any?,
            method: Method,
            args: Array<Any?>
        ): Any? {
            // Methods other than the two tethering results are forwarded to the superclass
            // implementation. The return value is null in every case, including forwarded calls.
            when (method.name) {
                "onTetheringStarted" -> {

                }

                "onTetheringFailed" -> {

                }

                else -> ProxyBuilder.callSuper(
                    proxy, 
                    method, 
                    *args
                )
            }
            return null
        }
    }

    /**
     * A failed lookup surfaces on first access. For the two setters that first access happens
     * inside applyCustomConfiguration's try block.
     */
    private val wifiApConfigurationMethod: Method by lazy(GetWifiApConfigurationMethod)

    private val setWifiApConfigurationMethod: Method by lazy(SetWifiApConfigurationMethod)

    private val softApConfigurationMethod: Method by lazy(GetSoftApConfigurationMethod)

    private val setSoftApConfigurationMethod: Method by lazy(SetSoftApConfigurationMethod)

    /**
     * Returns false for a null config or for any exception, including a missing hidden setter or a
     * failed reflective call. Otherwise it returns the setter's own Boolean result.
     */
    fun applyCustomConfiguration(config: SoftApConfigurationCompat?): Boolean {
        config ?: return false
        try {
            val success = applySoftApConfiguration(config).apply { logInfo("customConfiguration - success, $this") }
            return success
        } catch (e: Exception) {
            e.printStackTrace()
            logError("customConfiguration - failed, $e")
            return false
        }
    }

    private object GetWifiApConfigurationMethod : () -> Method {

        override fun invoke(): Method {
            return WifiManager::class.java.getDeclaredMethod(
                "getWifiApConfiguration"
            )
        }
    }

    private object SetWifiApConfigurationMethod : () -> Method {

        override fun invoke(): Method {
            return WifiManager::class.java.getDeclaredMethod(
                "setWifiApConfiguration",
                WifiConfiguration::class.java
            )
        }
    }

    /**
     * Reflection method getter for softApConfiguration
     */
    private object GetSoftApConfigurationMethod : () -> Method {

        override fun invoke(): Method {
            return WifiManager::class.java.getDeclaredMethod(
                "getSoftApConfiguration"
            )
        }
    }

    /**
     * Reflection method getter for setSoftApConfiguration
     */
    private object SetSoftApConfigurationMethod : () -> Method {

        override fun invoke(): Method {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                TODO("VERSION.SDK_INT < R")
            }
            return WifiManager::class.java.getDeclaredMethod(
                "setSoftApConfiguration",
                SoftApConfiguration::class.java
            )
        }
    }

    /**
     * Looks up the class by name on every call. A missing class is logged and gives null instead
     * of throwing.
     */
    private fun getOnStartTetheringCallbackClass(): Class<*>? {
        return try {
            Class.forName("android.net.ConnectivityManager\$OnStartTetheringCallback")
        } catch (e: ClassNotFoundException) {
            logError("OnStartTetheringCallbackClass error: $e")
            e.printStackTrace()
            null
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun applySoftApConfiguration(value: SoftApConfigurationCompat): Boolean {
        // Below Android 11 the config is converted to a WifiConfiguration for
        // setWifiApConfiguration, and from Android 11 on to a SoftApConfiguration. The cast
        // expects a Boolean from the hidden setter.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            setWifiApConfigurationMethod.invoke(
                Services.wifiMgr, value.toWifiConfiguration()
            ) as Boolean
        } else {
            setSoftApConfigurationMethod.invoke(
                Services.wifiMgr, value.toSoftApConfiguration()
            ) as Boolean
        }
    }

    /**
     * Initiates Wi-Fi tethering
     */
    fun startTethering(callback: TetheringController.TetheringCallback?): Boolean {
        // The generated proxy class needs a writable directory, so the app's code cache is used.
        val dexCacheDir = tetheringContext.codeCacheDir
        var proxy: Any? = null

        // Create proxy for callbacks
        proxy = try {
            // Any failure while generating the proxy returns false before startTethering is looked
            // up. The handler passes an empty array when the framework gives null arguments,
            // because handleProxyCall takes a non-null array.
            ProxyBuilder.forClass(getOnStartTetheringCallbackClass())
                .dexCache(dexCacheDir)
                .handler(InvocationHandler { p, m, a -> invokeProxy(callback, p, m, a ?: arrayOf()) })
                .build()
        } catch (e: Exception) {
            logError("Error in enableTethering ProxyBuilder")
            e.printStackTrace()
            return false
        }

        // Invoke startTethering method
        try {
            // The parameter list must match the hidden signature exactly: int, boolean, the
            // callback class and Handler. A mismatch throws NoSuchMethodException, which is logged
            // and gives false.
            val startTethering = connectivityManager.javaClass.getDeclaredMethod(
                "startTethering",
                Int::class.javaPrimitiveType!!,
                Boolean::class.javaPrimitiveType!!,
                getOnStartTetheringCallbackClass(),
                Handler::class.java
            )

            if (startTethering == null) {
                logError("startTetheringMethod is null")
            } else {
                // Passes 0 and true for the first two parameters, the generated proxy as the
                // callback, and no Handler. A true result only means the call was made, not that
                // tethering started.
                startTethering.invoke(connectivityManager, 0, true, proxy, null)
                logDebug("startTethering invoked")
                return true
            }
        } catch (e: Exception) {
            logError("Error in enableTethering")
            e.printStackTrace()
        }

        return false
    }

    /**
     * 设置指定的热点开关
     */
    fun setTetheringEnabled(
        turnOn: Boolean,
        config: SoftApConfigurationCompat? = null,
        callback: TetheringController.TetheringCallback? = null
    ) {
        // The configuration result is only logged, so tethering starts even when config is null or
        // writing it fails. The Boolean returned by startTethering is also discarded.
        logInfo("turnOnOff: $turnOn")
        if (turnOn) {
            logInfo("customConfiguration: ${applyCustomConfiguration(config)}")
            logDebug("Start Tethering!")
            startTethering(callback)
        } else {
            // Turning off ignores both config and callback.
            WifiUtilsNew.stopTethering()
        }
    }
}
