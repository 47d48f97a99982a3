package com.ixnelia.obmevo.migration.setting.vpn

import app.migration.backup.BackupPaths
import app.migration.backup.VpnEntry
import app.migration.backup.VpnGroup
import com.android.internal.net.VpnProfile
import com.ixnelia.obmevo.base.common.utils.ReflectUtils
import com.ixnelia.obmevo.migration.utils.AesCipherUtil
import logging.BaseLogger

class VpnMigrator : BaseLogger("BX-MIGRATION") {

    /**
     * Credentials.VPN is read by reflection, with "VPN_" as the fallback when the field is absent.
     */
    private var keyPrefix: String = ReflectUtils.getStaticField(
        "android.security.Credentials",
        "VPN"
    ) as String? ?: "VPN_"

    fun toVpnEntry(profile: VpnProfile): VpnEntry {
        val builder = VpnEntry.newBuilder()
        builder.setKey(profile.a)
        builder.setName(profile.b)
        builder.setType(profile.c)
        builder.setServer(profile.d)
        builder.setUsername(profile.e)
        builder.setDnsServers(profile.g)
        builder.setSearchDomains(profile.h)
        builder.setRoutes(profile.i)
        builder.setMppe(profile.j)
        builder.setL2tpSecret(profile.k)
        builder.setIpsecIdentifier(profile.l)
        builder.setIpsecSecret(profile.m)
        builder.setIpsecUserCert(profile.n)
        builder.setIpsecCaCert(profile.o)
        builder.setIpsecServerCert(profile.p)
        builder.setSaveLogin(profile.q)
        // A failed encryption stores an empty password rather than dropping the whole entry.
        val password = try {
            AesCipherUtil.encrypt(profile.f)
        } catch (e: Exception) {
            logError("encrypt pwd failed: ${e.message}")
            ""
        }
        builder.setPassword(password)
        return builder.build()
    }

    fun toVpnProfile(vpn: VpnEntry): VpnProfile {
        val profile = VpnProfile(vpn.key)
        profile.b = vpn.name
        profile.c = vpn.type
        profile.d = vpn.server
        profile.e = vpn.username
        profile.g = vpn.dnsServers
        profile.h = vpn.searchDomains
        profile.i = vpn.routes
        profile.j = vpn.mppe
        profile.k = vpn.l2tpSecret
        profile.l = vpn.ipsecIdentifier
        profile.m = vpn.ipsecSecret
        profile.n = vpn.ipsecUserCert
        profile.o = vpn.ipsecCaCert
        profile.p = vpn.ipsecServerCert
        profile.q = vpn.saveLogin
        // A failed decryption restores the profile with an empty password.
        val password = try {
            AesCipherUtil.decrypt(vpn.password)
        } catch (e: Exception) {
            logError("decrypt pwd failed: ${e.message}")
            ""
        }
        profile.f = password
        return profile
    }

    /**
     * Returns null for an empty list or any throwable. Entries with no detail, that fail to
     * decode, or whose type is not in shortStepIds are skipped.
     */
    fun exportAll(): VpnGroup? {
        try {
            val proxy = VpnServiceProxy.getInstance()
            val vpnList = proxy.getVpnList()
            if (vpnList.isEmpty()) {
                logDebug("vpn list is empty")
                return null
            }
            val vpnGroup = VpnGroup.newBuilder()
            vpnList.forEach {
                // getVpnList returns keys without the prefix, so it is added here and stripped
                // again inside the proxy.
                val vpnDetail = proxy.getVpnDetail("$keyPrefix${it}", keyPrefix)
                if (vpnDetail == null) {
                    logError("null data")
                } else {
                    val profile = VpnProfile.a(it, vpnDetail)
                    if (profile == null) {
                        logError("decode null profile")
                    } else {
                        logDebug("add vpn, name=${profile.b},type=${profile.c}")
                        if (BackupPaths.shortStepIds.contains(profile.c)) {
                            vpnGroup.addItems(toVpnEntry(profile))
                        } else {
                            logError("not support type, ${profile.c}")
                        }
                    }

                }
            }
            return vpnGroup.build()
        } catch (e: Throwable) {
            logError("Unable to get VPN information: ${e.message}")
        }
        return null
    }

    /**
     * Errors are only logged, and the result of restoreVpn is ignored, so a failed import is not
     * reported to the caller.
     */
    fun importVpn(vpn: VpnEntry) {
        try {
            val profile = toVpnProfile(vpn)
            val proxy = VpnServiceProxy.getInstance()
            val key = "$keyPrefix${profile.a}"
            val value = profile.encode()
            proxy.restoreVpn(key, value, keyPrefix)
        } catch (e: Throwable) {
            logError("Setting VPN information is not supported: ${e.message}")
        }
    }

    fun isSupport(): Boolean {
        return try {
            VpnServiceProxy.getInstance()
            true
        } catch (e: Throwable) {
            logError("Migration of VPN information is not supported: ${e.message}")
            false
        }
    }

    /**
     * 逐个恢复vpn，每项完成后回调
     */
    fun importAll(vpnGroup: VpnGroup, eachFinished: (VpnEntry) -> Unit) {
        // The callback runs after every item, including ones whose import failed, so progress
        // always reaches the item count.
        vpnGroup.itemsList.forEach {
            importVpn(it)
            eachFinished.invoke(it)
        }
    }

}
