/*
 * Wraps the binder of a network management service that stores VPN profiles, preferring a vendor
 * service and falling back to the standard one. The single instance resolves the binder once in
 * its constructor. Each call then dispatches on which interface was obtained, calling the
 * generated vendor interface directly and the standard one through reflection. Keys arrive with
 * the credential prefix, which is checked and stripped before the service is called, and failures
 * are logged and turned into null, false or an empty array.
 */
package com.ixnelia.obmevo.migration.setting.vpn

import android.annotation.SuppressLint
import android.os.IBinder
import android.os.INetworkManagementService
import android.os.INetworkManagementServiceFlyme
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import logging.BaseLogger

/**
 * @Package: com.ixnelia.obmevo.migration.setting.vpn
 * @Description: vpn服务代理
 */
class VpnServiceProxy : BaseLogger {

    /**
     * Throws when no binder is found, so getInstance passes the exception on and leaves instance
     * null, letting a later call try again.
     */
    private constructor() : super("BX-MIGRATION") {
        initService()
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: VpnServiceProxy? = null

        fun getInstance(): VpnServiceProxy {
            if (instance == null) {
                // Double-checked locking: the volatile read skips the lock once the instance is
                // set, and the second check inside stops two threads from each constructing a
                // proxy.
                synchronized(VpnServiceProxy::class) {
                    if (instance == null) {
                        instance = VpnServiceProxy()
                    }
                }
            }
            return instance!!
        }

    }

    /**
     * Set once by initService to either INetworkManagementServiceFlyme or
     * INetworkManagementService; that type decides the call path in each service call below.
     */
    private var service: Any? = null

    /**
     * 通过key获取VpnProfile
     */
    fun getVpnDetail(key: String, credentialsVpn: String): ByteArray? {
        logDebug("get vpn detail by key: $key")
        var vpnDetail: ByteArray? = null
        if (hasKeyPrefix(key, credentialsVpn)) {
            // For a key such as "VPN_abc" with prefix "VPN_", subKey is "abc".
            val subKey = key.substring(credentialsVpn.length)
            try {
                service?.apply {
                    // The reflective lookup names getVpnProfile(String, boolean);
                    // Boolean::class.java is Kotlin's primitive boolean class, so it matches that
                    // signature.
                    vpnDetail = when (this) {
                        is INetworkManagementService -> {
                            // The stock interface declares no VPN store; a vendor build's binder proxy does.
                            val profile = ReflectUtils.invokeMethodWithReturn(
                                this, "getVpnProfile", arrayOf(String::class.java, Boolean::class.java), subKey, true
                            ) as ByteArray?
                            logDebug("system vpn detail: $profile")
                            profile
                        }

                        is INetworkManagementServiceFlyme -> {
                            val profile = getVpnProfile(subKey, true)
                            logDebug("flyme vpn detail: $profile")
                            profile
                        }

                        else -> null
                    }
                }
            } catch (e: Throwable) {
                logError("get vpn detail failed: ${e.message}")
            }
        }
        return vpnDetail
    }

    /**
     * 是否包含前缀
     */
    fun hasKeyPrefix(key: String, credentialsVpn: String) = key.startsWith(credentialsVpn)

    /**
     * 恢复vpn
     */
    fun restoreVpn(key: String, value: ByteArray, credentialsVpn: String): Boolean {
        if (!hasKeyPrefix(key, credentialsVpn)) {
            logDebug("key prefix is not Credentials.VPN.")
            return false
        }
        val subKey = key.substring(credentialsVpn.length)
        return try {
            // Returns true as soon as the store call returns without throwing, whatever it yields;
            // false comes only when no service is held or the call throws.
            service?.apply {
                when (this) {
                    is INetworkManagementService -> ReflectUtils.invokeMethodWithReturn(
                        this, "putVpnProfile", arrayOf(String::class.java, ByteArray::class.java), subKey, value
                    )
                    is INetworkManagementServiceFlyme -> putVpnProfile(subKey, value)
                }
                return true
            }
            false
        } catch (e: Throwable) {
            logError("recover vpn failed: ${e.message}")
            false
        }
    }

    /**
     * 获取vpn列表
     */
    fun getVpnList(): Array<String> {
        logDebug("start get vpn list")
        try {
            service?.apply {
                val vpnList = when (this) {
                    is INetworkManagementService -> {
                        val list = ReflectUtils.invokeMethodWithReturn(this, "getAllVpnKeys") as Array<String>?
                        logDebug("get vpn list by system success: $list")
                        list
                    }

                    is INetworkManagementServiceFlyme -> {
                        val list = getAllVpnKeys()
                        logDebug("get vpn list by flyme success: $list")
                        list
                    }

                    else -> null
                }
                if (vpnList != null) {
                    // apply is inline, so this returns from getVpnList itself; a null result falls
                    // through to the empty array.
                    return vpnList
                }
            }
        } catch (e: Throwable) {
            logError("get vpn list failed: ${e.message}")
        }
        return arrayOf()
    }

    private fun initService() {
        // The vendor service name comes from a static field when present, otherwise from the fixed
        // fallback string.
        var serviceName: Any? = ReflectUtils.getStaticField(
            "android.content.ContextExt",
            "NETWORKMANAGEMENT_SERVICE_FLYME"
        )
        logDebug("get service name: $serviceName")
        if (serviceName == null) {
            serviceName = "networkmanagement_service_flyme"
            logDebug("get service name failed, set service name: $serviceName")
        }
        val flymeBinder = ReflectUtils.invokeStaticMethodWithReturn(
            "android.os.ServiceManager",
            "getService",
            arrayOf(String::class.java),
            serviceName
        )
        if (flymeBinder != null) {
            service = INetworkManagementServiceFlyme.Stub.asInterface(flymeBinder as IBinder)
            logDebug("get mService by flyme: $service")
        }

        // Only reached when the vendor binder is missing, so the standard service is used only as
        // a fallback.
        if (service == null) {
            logDebug("Failed to obtain service using flyme, call the system API instead")
            val systemBinder = ReflectUtils.invokeStaticMethodWithReturn(
                "android.os.ServiceManager",
                "getService",
                arrayOf(String::class.java),
                "network_management"
            )
            if (systemBinder != null) {
                service = INetworkManagementService.Stub.asInterface(systemBinder as IBinder)
                logDebug("get mService by system: $service")
            }
        }

        if (service == null) {
            throw Exception("Service is null")
        }
    }
}
