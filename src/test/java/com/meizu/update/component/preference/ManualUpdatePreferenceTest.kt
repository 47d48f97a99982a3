package com.meizu.update.component.preference

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.meizu.update.component.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress

/** The About screen's manual update entry asks the update server (a loopback stand-in) for a new version. */
@RunWith(RobolectricTestRunner::class)
class ManualUpdatePreferenceTest {
    private lateinit var server: HttpServer
    private var answer = """{"existsUpdate":false}"""

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/update") { ex ->
            val body = answer.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("bx.update.url", "http://127.0.0.1:${server.address.port}/update")
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("bx.update.url")
    }

    private fun connectNetwork(activity: Activity) {
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun clickAndWait(activity: Activity, pref: ManualUpdatePreference, expected: String) {
        pref.onPreferenceClickListener.onPreferenceClick(pref)
        val end = System.currentTimeMillis() + 5000
        while (pref.summary?.toString() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(expected, pref.summary?.toString())
    }

    @Test
    fun newVersionFoundIsOffered() {
        answer = """{"existsUpdate":true,"versionName":"10.0.4","updateUrl":"http://127.0.0.1:1/new.apk"}"""
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        connectNetwork(activity)
        val pref = ManualUpdatePreference(activity)
        pref.bindActivity(activity)
        clickAndWait(activity, pref, activity.getString(R.string.mzuc_manual_found_new_version))
        val end = System.currentTimeMillis() + 2000
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(ShadowDialog.getLatestDialog())
        pref.unbindActivity()
    }

    @Test
    fun latestVersionIsReported() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        connectNetwork(activity)
        val pref = ManualUpdatePreference(activity)
        pref.bindActivity(activity)
        clickAndWait(activity, pref, activity.getString(R.string.mzuc_manual_latest_version))
        pref.unbindActivity()
    }

    @Test
    fun pausedDownloadWithoutStoredUpdateShowsPause() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pref = ManualUpdatePreference(activity)
        pref.bindActivity(activity)
        pref.onUpdateStateChanged(11, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.mzuc_manual_download_pause, ""), pref.summary?.toString())
        pref.unbindActivity()
    }

    @Test
    fun noNetworkStartsNoCheck() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val pref = ManualUpdatePreference(activity)
        pref.bindActivity(activity)
        pref.onPreferenceClickListener.onPreferenceClick(pref)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(ShadowDialog.getLatestDialog())
        assertEquals(null, pref.summary)
        pref.unbindActivity()
    }
}
