/*
 * Converts VPN profiles between the platform VpnProfile form and the VpnEntry backup message, and
 * moves whole groups to and from the VPN service through VpnServiceProxy. Export lists keys,
 * fetches and decodes each stored profile, keeps only supported types and encrypts the password
 * and shared secrets. Import reverses the conversion, decrypts, re-encodes and stores each entry
 * under the prefixed key. Both sides build keys from the same prefix, which the proxy checks and
 * strips again before calling the service.
 */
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
     * Prefix for VPN credential keys, read by reflection from Credentials.VPN; when the field
     * cannot be read it falls back to "VPN_".
     */
    private var keyPrefix: String = ReflectUtils.getStaticField(
        "android.security.Credentials",
        "VPN"
    ) as String? ?: "VPN_"

    fun toVpnEntry(profile: VpnProfile): VpnEntry {
        val builder = VpnEntry.newBuilder()
        builder.setKey(profile.key)
        builder.setName(profile.name)
        builder.setType(profile.type)
        builder.setServer(profile.server)
        builder.setUsername(profile.username)
        builder.setDnsServers(profile.dnsServers)
        builder.setSearchDomains(profile.searchDomains)
        builder.setRoutes(profile.routes)
        builder.setMppe(profile.mppe)
        builder.setL2TpSecret(encryptSecret(profile.l2tpSecret))
        builder.setIpsecIdentifier(profile.ipsecIdentifier)
        builder.setIpsecSecret(encryptSecret(profile.ipsecSecret))
        builder.setIpsecUserCert(profile.ipsecUserCert)
        builder.setIpsecCaCert(profile.ipsecCaCert)
        builder.setIpsecServerCert(profile.ipsecServerCert)
        builder.setSaveLogin(profile.saveLogin)
        // As with the secrets, a failed encryption stores an empty password, so the plain text is
        // not written to the backup.
        val password = try {
            AesCipherUtil.encrypt(profile.password)
        } catch (e: Exception) {
            logError("encrypt pwd failed: ${e.message}")
            ""
        }
        builder.setPassword(password)
        return builder.build()
    }

    fun toVpnProfile(vpn: VpnEntry): VpnProfile {
        val profile = VpnProfile(vpn.key)
        profile.name = vpn.name
        profile.type = vpn.type
        profile.server = vpn.server
        profile.username = vpn.username
        profile.dnsServers = vpn.dnsServers
        profile.searchDomains = vpn.searchDomains
        profile.routes = vpn.routes
        profile.mppe = vpn.mppe
        profile.l2tpSecret = decryptSecret(vpn.l2TpSecret)
        profile.ipsecIdentifier = vpn.ipsecIdentifier
        profile.ipsecSecret = decryptSecret(vpn.ipsecSecret)
        profile.ipsecUserCert = vpn.ipsecUserCert
        profile.ipsecCaCert = vpn.ipsecCaCert
        profile.ipsecServerCert = vpn.ipsecServerCert
        profile.saveLogin = vpn.saveLogin
        // Unlike the shared secrets, a password that fails to decrypt is restored as empty, not as
        // the stored text.
        val password = try {
            AesCipherUtil.decrypt(vpn.password)
        } catch (e: Exception) {
            logError("decrypt pwd failed: ${e.message}")
            ""
        }
        profile.password = password
        return profile
    }

    /**
     * The shared secrets are encrypted as the password is; a failed encryption stores "" rather
     * than the secret in plain text.
     */
    private fun encryptSecret(secret: String?): String? = try {
        AesCipherUtil.encrypt(secret)
    } catch (e: Exception) {
        logError("encrypt secret failed: ${e.message}")
        ""
    }

    /**
     * Files written before the secrets were encrypted hold them in plain text, which does not
     * decrypt; such a secret is restored as it was stored.
     */
    private fun decryptSecret(secret: String?): String? = try {
        AesCipherUtil.decrypt(secret)
    } catch (e: Exception) {
        secret
    }

    fun exportAll(): VpnGroup? {
        try {
            val proxy = VpnServiceProxy.getInstance()
            val vpnList = proxy.getVpnList()
            // An empty list, which is also what the proxy returns when its calls fail, makes the
            // export null instead of an empty group.
            if (vpnList.isEmpty()) {
                logDebug("vpn list is empty")
                return null
            }
            val vpnGroup = VpnGroup.newBuilder()
            vpnList.forEach {
                // The prefix is added here only for the proxy to check and strip it, so the
                // service is queried with the bare key from the list.
                val vpnDetail = proxy.getVpnDetail("$keyPrefix${it}", keyPrefix)
                if (vpnDetail == null) {
                    logError("null data")
                } else {
                    val profile = VpnProfile.decode(it, vpnDetail)
                    if (profile == null) {
                        logError("decode null profile")
                    } else {
                        logDebug("add vpn, name=${profile.name},type=${profile.type}")
                        // Only types listed in BackupPaths.shortStepIds are backed up; other
                        // profiles are logged and left out, so the group built below can be
                        // non-null yet hold zero items.
                        if (BackupPaths.shortStepIds.contains(profile.type)) {
                            vpnGroup.addItems(toVpnEntry(profile))
                        } else {
                            logError("not support type, ${profile.type}")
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
     * Returns whether the service stored the profile; errors are logged and give false.
     */
    fun importVpn(vpn: VpnEntry): Boolean {
        return try {
            val profile = toVpnProfile(vpn)
            val proxy = VpnServiceProxy.getInstance()
            val key = "$keyPrefix${profile.key}"
            val value = profile.encode()
            // The result is the proxy's answer, which is false when the key lacks the prefix or no
            // service is held.
            proxy.restoreVpn(key, value, keyPrefix)
        } catch (e: Throwable) {
            logError("Setting VPN information is not supported: ${e.message}")
            false
        }
    }

    fun isSupport(): Boolean {
        return try {
            // Support means only that getInstance found a service binder; the proxy's constructor
            // throws otherwise.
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
    fun importAll(vpnGroup: VpnGroup, eachFinished: (VpnEntry, Boolean) -> Unit) {
        // The callback runs after every item, including ones whose import failed, so progress
        // always reaches the item count; its flag tells whether the item was stored.
        vpnGroup.itemsList.forEach {
            eachFinished.invoke(it, importVpn(it))
        }
    }

}
