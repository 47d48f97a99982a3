package com.ixnelia.obmevo.link

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.InetAddresses
import android.net.IpPrefix
import android.net.LinkProperties
import android.net.NetworkInfo
import android.net.RouteInfo
import android.os.Looper
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.Md5Util
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.cutter.stream.LocalFileSource
import obmevo.device.DeviceInfo
import link.LinkStatus
import listener.ConnectionListener
import obmevo.device.LinkMode
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import token.ConnectionPhase
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import java.io.File
import java.nio.channels.FileChannel
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Vector
import java.util.concurrent.CompletableFuture
import kotlin.random.Random

/**
 * What the link tests share: files with random content, the works that carry them, a device
 * description, free ports, and the device's part of joining the new phone's hotspot.
 */
object LinkFixtures {

    /**
     * What the system of a phone holds and this host lacks: its ANDROID_ID and the sticky battery
     * broadcast.
     */
    fun setUpPhone(context: android.app.Application) {
        Services.init(context)
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4")
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
        )
    }

    fun randomFile(dir: File, name: String, size: Int): File =
        File(dir, name).apply { writeBytes(Random(name.hashCode()).nextBytes(size)) }

    fun md5(file: File): String = Md5Util.encode(file)!!

    /** One group of works whose files are to be stored in saveDir on the receiving side. */
    fun works(files: List<File>, saveDir: File): Array<TransGroup<TransEntity>> {
        val entries = Vector<TransEntity>()
        files.forEachIndexed { i, f ->
            entries += TransEntity(
                LocalFileSource(f.path), i + 1, f.name, saveDir.path, 5, f.lastModified(), saveDir.path
            )
        }
        return arrayOf(TransGroup(1, "docs", 0L, entries))
    }

    fun device(
        id: String,
        transId: Int = 5,
        phase: ConnectionPhase = ConnectionPhase.INIT,
        protocolVersion: Int? = 10000188
    ) = DeviceInfo(
        "brand-$id", "model", "Flyme", "11", 1L shl 30, 80, "1.0", 1, LinkStatus.AVAILABLE, phase,
        id, transId, false, false, 35, false, false, false, true, true, true, true, protocolVersion
    )

    /** A port p such that p and p + 1 are free. */
    fun freePorts(): Int {
        while (true) {
            val p = Random.nextInt(41000, 59000)
            val ok = runCatching {
                ServerSocket(p).close(); ServerSocket(p + 1).close(); ServerSocket(p + 1999).close()
            }.isSuccess
            if (ok) return p
        }
    }

    /**
     * Plays the device joining the hotspot ssid: Wi-Fi comes up on a network whose gateway is the
     * new phone, i.e. this machine (setting obmevo.hotspot.host, 127.0.0.1 by default), then the
     * system's connectivity broadcast goes out.
     */
    fun joinHotspot(context: Context, ssid: String) {
        val host = System.getProperty("obmevo.hotspot.host", "127.0.0.1")
        val cm = Services.connectivityManager
        val network = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI)
        val info = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        shadowOf(cm).addNetwork(network, info)
        shadowOf(cm).setActiveNetworkInfo(info)
        val route = ReflectionHelpers.callConstructor(
            RouteInfo::class.java,
            ClassParameter.from(IpPrefix::class.java, null),
            ClassParameter.from(InetAddress::class.java, InetAddresses.parseNumericAddress(host)),
            ClassParameter.from(String::class.java, "wlan0")
        )
        val properties = LinkProperties().apply { interfaceName = "wlan0" }
        ReflectionHelpers.callInstanceMethod<Boolean>(properties, "addRoute", ClassParameter.from(RouteInfo::class.java, route))
        shadowOf(cm).setLinkProperties(network, properties)
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID(ssid)
        shadowOf(wifiInfo).setNetworkId(1)
        shadowOf(Services.wifiMgr).setConnectionInfo(wifiInfo)
        // the system's broadcast, handed to the receivers as is
        val intent = Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info)
        shadowOf(context as android.app.Application).registeredReceivers
            .filter { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }
            .forEach { it.broadcastReceiver.onReceive(context, intent) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What a phone's connection listeners got: the peer it linked with, or the failure code. */
    class Result : ConnectionListener<device.DeviceInfo> {
        val future = CompletableFuture<Any>()
        override fun onSuccess(result: device.DeviceInfo?) {
            future.complete(result ?: "null")
        }

        override fun onFailure(code: Int, extra: String) {
            future.complete(code)
        }
    }

    /** Waits, running the main looper as the phone would, until done or ten seconds passed. */
    fun <T> await(future: CompletableFuture<T>): T? {
        val end = System.currentTimeMillis() + 10_000
        while (!future.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return future.getNow(null)
    }

    /** Runs the main looper until check holds or the seconds have passed; tells whether it held. */
    fun until(seconds: Int, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            if (check()) return true
            // time passes for the phone too: what it posted for later comes due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
        return false
    }

    /**
     * Waits until each phone has released its link. The release runs on the phone's link thread and
     * clears isInitialized first; the rest of it (push channel, transfer, connector, heartbeat) must
     * end before the next test starts the program afresh, or it runs on into that test.
     */
    fun awaitReleased(phones: List<MigrationService>, seconds: Int = 5) {
        until(seconds) { phones.none { it.transferManager.linkService.isInitialized } }
        phones.forEach { phone ->
            val handler = phone.transferManager.javaClass.getDeclaredField("handler")
                .apply { isAccessible = true }.get(phone.transferManager) as android.os.Handler?
            handler?.looper?.let { shadowOf(it).idle() }
        }
    }

    /**
     * The new phone publishes its hotspot link and its QR payload; the old phone joins from that
     * payload, as ClientLinkingActivity does after a scan. Returns what each side's connection
     * listeners got.
     */
    fun link(
        app: android.app.Application,
        port: Int,
        newPhone: MigrationService,
        oldPhone: MigrationService,
        old: DeviceInfo,
        manual: Boolean = false
    ): Pair<Any?, Any?> {
        val published = CompletableFuture<device.DeviceInfo>()
        val serverResult = Result()
        newPhone.transferManager.deviceFoundListeners.add { published.complete(it) }
        newPhone.transferManager.connectionListeners.add(serverResult)
        newPhone.startLink(LinkMode.AP, true, port, false)
        newPhone.setLocalDeviceInfo(device("new"))
        val hotspot = await(published)!!
        awaitListening(port)
        val payload = JSONObject()
            .put("ssid", hotspot.ssid).put("pwd", hotspot.password).put("checkCode", "89e3uf08sd61@30nfnjfj")
            .toString()

        val scanned = JSONObject(payload)
        val target = if (manual) device.DeviceInfo("", "manualConnect", "", status = LinkStatus.AVAILABLE)
        else device.DeviceInfo(scanned.optString("ssid"), scanned.optString("ssid"), scanned.optString("pwd"), status = LinkStatus.AVAILABLE)
        val clientResult = Result()
        oldPhone.transferManager.connectionListeners.add(clientResult)
        oldPhone.startLink(LinkMode.AP, false, port, false)
        oldPhone.connectToDevice(old, target)
        Thread.sleep(200)
        joinHotspot(app, hotspot.ssid)
        return await(serverResult.future) to await(clientResult.future)
    }

    /** What the system does when a screen binds MigrationService: hands it this phone's binder. */
    fun bindTo(app: android.app.Application, phone: MigrationService) {
        val intent = Intent(app, MigrationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, MigrationService::class.java), phone.onBind(intent)
        )
    }

    /** Waits until something on this machine listens on the TCP port (the peer connects at once). */
    fun awaitListening(port: Int) {
        val hex = ":%04X ".format(port)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            val listening = listOf("/proc/net/tcp", "/proc/net/tcp6").any { table ->
                File(table).takeIf { it.exists() }?.readLines()
                    ?.any { hex in it && it.trim().split(Regex("\\s+"))[3] == "0A" } == true
            }
            if (listening) return
            Thread.sleep(10)
        }
    }

    /**
     * The link uses ports the code fixes (heartbeat UDP 30002, the data session's 20000, the
     * update channel): while a test holds this rule, no other test JVM on this machine runs one
     * that uses them.
     */
    class FixedPorts : TestRule {
        override fun apply(base: Statement, description: Description) = object : Statement() {
            override fun evaluate() {
                val file = Paths.get(System.getProperty("java.io.tmpdir"), "obmevo-link-ports.lock")
                FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE).use { channel ->
                    channel.lock().use { base.evaluate() }
                }
            }
        }
    }
}
