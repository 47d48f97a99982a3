package com.ixnelia.obmevo.migration

import android.app.Application
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.setting.wifi.WifiTask
import com.ixnelia.obmevo.migration.utils.AesCipherUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import proto.EntryHandler
import proto.ImportRequest
import providers.WifiNetworkStore
import java.io.File

/** Saved Wi-Fi networks: exported into wifi.pb, saved again on the new phone. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [WifiNetworkStore::class])
class WifiTaskTest {
    private lateinit var app: Application
    private lateinit var wifi: WifiManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Services.init(app)
        wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    private fun saved() = wifi.configuredNetworks.map { listOf(it.SSID, it.preSharedKey, it.wepKeys[0]) }.toSet()

    private fun restore(file: FileBean) =
        runTask(WifiTask(app, TaskInfo(18, "wifi").apply { isNewPhone = true; restoreFile = file }))

    @Test
    fun openNetworksComeBackEqual() {
        wifi.addNetwork(WifiConfiguration().apply { SSID = "\"cafe\""; allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE) })
        wifi.addNetwork(WifiConfiguration().apply { SSID = "\"library\""; allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE) })
        // this framework hands out no saved keys (no getConfiguredNetworkKey), so secured networks stay behind
        wifi.addNetwork(WifiConfiguration().apply {
            SSID = "\"home\""; allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK); preSharedKey = "\"secret123\""
        })
        val file = runTask(WifiTask(app, TaskInfo(18, "wifi", "wifi.pb"))).collectedFiles().single()
        assertEquals(2, file.number)

        wifi.configuredNetworks.forEach { wifi.removeNetwork(it.networkId) }
        assertEquals(0 to 2, restore(file).restored)
        assertEquals(setOf(listOf("\"cafe\"", null, null), listOf("\"library\"", null, null)), saved())
    }

    @Test
    fun securedNetworksAreSavedWithTheirKeysAndABrokenKeyFailsItsItem() {
        val received = File(app.cacheDir, "wifi.pb")
        EntryHandler.newBuilder()
            .addItems(ImportRequest.newBuilder().setSsid("\"home\"").setSecurity(2).setPassword(AesCipherUtil.encrypt("\"secret123\"")))
            .addItems(ImportRequest.newBuilder().setSsid("\"old router\"").setSecurity(1).setPassword(AesCipherUtil.encrypt("\"0123456789\"")))
            .addItems(ImportRequest.newBuilder().setSsid("\"office\"").setSecurity(2).setPassword("bm90IGVuY3J5cHRlZA=="))
            .build().writeTo(received.outputStream())

        assertEquals(1 to 3, restore(FileBean(received.path)).restored)
        assertEquals(setOf(listOf("\"home\"", "\"secret123\"", null), listOf("\"old router\"", null, "\"0123456789\"")), saved())
    }

    @Test
    fun noSavedNetworksExportAnEmptyFile() {
        val file = runTask(WifiTask(app, TaskInfo(18, "wifi", "wifi.pb"))).collectedFiles().single()
        assertEquals(0, file.number)
        assertEquals(0L, File(file.url).length())
    }
}
