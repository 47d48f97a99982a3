package com.meizu.datamigration.device

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.time.Duration

/**
 * The README's start command: brings the program up under Robolectric as a device would (the
 * manifest's Application and providers, then the launcher activity or the activity an intent names),
 * carries out the steps of -Ddevice=..., and after each step prints the texts the screen shows and
 * writes a PNG of it under target/device/. It does the device's part and no more: it starts the
 * activities and services the program asks for and runs the main looper.
 *
 * Steps, separated by '|':
 *   launch                              the launcher activity (the default first step)
 *   action:ACTION[?key=value&...]       start the activity that answers an intent action, with extras
 *   component:CLASS[?key=value&...]     start an activity by class name, with extras
 *   broadcast:ACTION[?key=value&...]    send a broadcast to this app's enabled receivers that answer it, with extras
 *   tap:TEXT                            tap the view or Compose node that shows TEXT (or has it as its description)
 *   longpress:TEXT                      press it and hold past the long-press timeout
 *   tapat:X,Y                           tap the point X,Y (pixels) of the top window, for what shows no text
 *   type:VALUE  or  type:FIELD=VALUE    type into the first field, or the field showing FIELD
 *   allow, deny                         answer the system's permission dialog
 *   back                                press back
 *   hotspot:off                         switch the phone's hotspot off, as its user does from the quick settings
 *   wait:MILLIS                         let that much real time pass while the main looper runs
 *   code                                type the verification code the iCloud stand-in last sent
 *   until:TEXT                          the same until a text the top screen shows contains TEXT; after
 *                                       5 minutes without it the run stops with a message
 *
 * -Ddevice.androidId=ID gives the device its ANDROID_ID (two start commands are two phones).
 * -Ddevice.network=none leaves it offline (else it is on a Wi-Fi network with internet access).
 * -Dicloud.appleId=... starts the iCloud stand-in with that account (see icloud()).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [Device.Starts::class], qualifiers = "w360dp-h780dp")
class Device {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shot = 0
    private val services = HashMap<String, android.app.Service>()
    /** The intent each activity was started with, as its starter asked (a result is matched to it). */
    private val requests = HashMap<Activity, Intent>()
    private var asked: Pair<Activity, org.robolectric.shadows.ShadowActivity.PermissionsRequest>? = null
    /** The permission requests the system has seen, each shown once. */
    private val seen = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Any, Boolean>())
    /** The activity whose window has the focus. */
    private var focused: ActivityController<out Activity>? = null
    /** The binding by which the system keeps a started service running until it is stopped. */
    private val holds = HashMap<String, android.content.ServiceConnection>()
    /** The newest start id the system gave each running service. */
    private val startIds = HashMap<android.app.Service, Int>()

    companion object {
        /** The platform's runtime permission groups, each with this program's permissions in it where it has more than one. */
        private val permissionGroups = mapOf(
            "CALENDAR" to listOf("READ_CALENDAR", "WRITE_CALENDAR"), "CALL_LOG" to listOf("READ_CALL_LOG", "WRITE_CALL_LOG"),
            "CAMERA" to listOf(), "CONTACTS" to listOf("READ_CONTACTS", "WRITE_CONTACTS"),
            "LOCATION" to listOf("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION"), "NEARBY_DEVICES" to listOf(),
            "NOTIFICATIONS" to listOf(), "PHONE" to listOf(), "READ_MEDIA_AURAL" to listOf(),
            "READ_MEDIA_VISUAL" to listOf("READ_MEDIA_IMAGES", "READ_MEDIA_VIDEO"), "SMS" to listOf(),
            "STORAGE" to listOf("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE"),
        ).mapValues { (_, group) -> group.map { "android.permission.$it" } }

        /**
         * What a device has and Robolectric's host lacks: the platform's runtime permission groups
         * (the permission explanation looks their labels up), the package of this app's uid and the
         * shared storage volume with its standard public folders.
         */
        fun prepare(app: Application) {
            shadowOf(app.packageManager).setPackagesForUid(android.os.Process.myUid(), app.packageName)
            // The device's ANDROID_ID (-Ddevice.androidId); a read through Settings.System finds it as the
            // framework's redirect of the keys moved to Secure would, which Robolectric lacks.
            val id = System.getProperty("device.androidId", "5f3c9a1e7b2d4c60")
            android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, id)
            android.provider.Settings.System.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, id)
            // the battery's sticky broadcast
            app.sendStickyBroadcast(
                Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
                    .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
            )
            org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated")
            // the shared storage as the storage service lists it (the local backup keeps its records there)
            val storage = app.getSystemService(android.os.storage.StorageManager::class.java)!!
            if (storage.storageVolumes.none { it.isPrimary }) {
                shadowOf(storage).addStorageVolume(org.robolectric.shadows.StorageVolumeBuilder("primary",
                    android.os.Environment.getExternalStorageDirectory(), "Internal storage", android.os.Process.myUserHandle(),
                    android.os.Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsRemovable(false).setIsEmulated(true).build())
            }
            // the shared storage's standard public folders, as a phone has them
            listOf(android.os.Environment.DIRECTORY_DOWNLOADS, android.os.Environment.DIRECTORY_DCIM, android.os.Environment.DIRECTORY_PICTURES,
                android.os.Environment.DIRECTORY_MUSIC, android.os.Environment.DIRECTORY_MOVIES, android.os.Environment.DIRECTORY_DOCUMENTS).forEach {
                File(android.os.Environment.getExternalStorageDirectory(), it).mkdirs()
            }
            permissionGroups.keys.forEach {
                shadowOf(app.packageManager).addPermissionGroupInfo(android.content.pm.PermissionGroupInfo().apply {
                    name = "android.permission-group.$it"
                    packageName = "android"
                    labelRes = android.R.string.unknownName
                })
            }
        }

        /**
         * Creates the manifest's content providers, as the system does when the process starts: each
         * is attached to the Application and registered under its authority.
         */
        fun startProviders(app: Application) {
            val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
            info.providers.orEmpty().forEach {
                val provider = Class.forName(it.name).getDeclaredConstructor().newInstance() as android.content.ContentProvider
                provider.attachInfo(app, it)
                org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(it.authority, provider)
            }
            CrashHandlerReset.reportUncaught()
        }
    }

    @Test
    fun run() {
        // a bind creates the service it names, as on a device
        System.setProperty("robolectric.bindRealServices", "true")
        // frames come with the clock, so a screen that animates without end lets the looper go idle
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        prepare(app)
        network()
        icloud()
        // the device's DhcpInfo before it joins a network
        shadowOf(app.getSystemService(android.net.wifi.WifiManager::class.java)).setDhcpInfo(dhcp(null))
        // -Ddevice.system=true: the app is installed as a system app, as on the phones that ship it,
        // on a phone whose setup is done; -Ddevice.system=wizard: the same while the setup wizard runs
        val system = System.getProperty("device.system")
        if (system == "true" || system == "wizard") {
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.flags =
                app.applicationInfo.flags or android.content.pm.ApplicationInfo.FLAG_SYSTEM
            val done = if (system == "true") 1 else 0
            android.provider.Settings.Global.putInt(app.contentResolver, android.provider.Settings.Global.DEVICE_PROVISIONED, done)
            android.provider.Settings.Secure.putInt(app.contentResolver, "user_setup_complete", done)
        }
        startProviders(app)
        // the phone's own providers (contacts, messages, call log, calendar, clock, browser, media)
        providers.SystemProviders.registerAll()
        phoneData()
        // the disk's free space (64 GB), as the file system reports it for the shared storage and the data partition
        listOf(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.getDataDirectory()).forEach {
            org.robolectric.shadows.ShadowStatFs.registerStats(it, 32 shl 20, 16 shl 20, 16 shl 20)
        }
        val steps = System.getProperty("device", "launch").split('|').map { it.trim() }.filter { it.isNotEmpty() }
        val all = if (steps.first().let { it == "launch" || it.startsWith("action:") || it.startsWith("component:") }) steps
        else listOf("launch") + steps
        for (step in all) {
            println("== $step")
            val ok = perform(step)
            followStarts()
            show(if (ok) step else "$step (not found)")
        }
    }

    /**
     * The phone's own data, given at the start: -Ddevice.sms=ADDRESS:BODY;..., -Ddevice.contacts=NAME:NUMBER;...
     * and -Ddevice.photos=N (N photos of 1 MB of random bytes in DCIM/Camera, listed by the media store;
     * -Ddevice.photos=FOLDER:N;...: N in each folder of the storage, each folder an album).
     */
    private fun phoneData() {
        val cr = app.contentResolver
        fun pairs(property: String) = System.getProperty(property, "").split(';').filter { ':' in it }
            .map { it.substringBefore(':') to it.substringAfter(':') }
        pairs("device.sms").forEachIndexed { i, (address, body) -> providers.SystemProviders.addSms(cr, address, body, System.currentTimeMillis() + i) }
        pairs("device.contacts").forEach { (name, number) -> providers.SystemProviders.addContact(cr, name, number) }
        val photos = System.getProperty("device.photos", "0").let { if (':' in it) pairs("device.photos") else listOf("DCIM/Camera" to it) }
        var n = 0
        photos.forEach { (folder, count) ->
            val camera = File(android.os.Environment.getExternalStorageDirectory(), folder).apply { mkdirs() }
            repeat(count.toInt()) {
                val photo = File(camera, "IMG_${++n}.jpg").apply { writeBytes(kotlin.random.Random.nextBytes(1 shl 20)) }
                providers.SystemProviders.addPhoto(cr, photo)
            }
        }
    }

    /**
     * The network the device is on: a Wi-Fi network with internet access, as a phone on Wi-Fi is
     * (the active network's capabilities say so); -Ddevice.network=none: none, the phone is offline.
     */
    private fun network() {
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)!!
        if (System.getProperty("device.network") == "none") {
            shadowOf(cm).setActiveNetworkInfo(null)
            return
        }
        val network = org.robolectric.shadows.ShadowNetwork.newInstance(android.net.ConnectivityManager.TYPE_WIFI)
        val info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
        shadowOf(cm).addNetwork(network, info)
        shadowOf(cm).setActiveNetworkInfo(info)
        shadowOf(cm).setLinkProperties(network, android.net.LinkProperties().apply { interfaceName = "wlan0" })
        val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(network, capabilities)
    }

    private var iCloudAccount: icloud.ICloudServer.Account? = null

    /**
     * Apple's iCloud for the account given at the start (the stand-in icloud.ICloudServer on loopback,
     * which icloud.setup.url and icloud.auth.url point at): -Dicloud.appleId=ID -Dicloud.password=PASSWORD,
     * -Dicloud.verify=device (a code on the trusted device, the default) or sms (a code by SMS),
     * -Dicloud.contacts=NAME:NUMBER;... and -Dicloud.photos=N (N photos of 1 MB of random bytes).
     */
    private fun icloud() {
        val appleId = System.getProperty("icloud.appleId") ?: return
        val server = icloud.ICloudServer()
        val account = icloud.ICloudServer.Account(appleId, System.getProperty("icloud.password", ""),
            if (System.getProperty("icloud.verify") == "sms") 1 else 2)
        System.getProperty("icloud.contacts", "").split(';').filter { ':' in it }.forEach {
            val name = it.substringBefore(':')
            account.contacts += icloud.ICloudServer.Contact(name.substringBefore(' '), name.substringAfter(' ', ""), it.substringAfter(':'), "MOBILE")
        }
        repeat(System.getProperty("icloud.photos", "0").toInt()) {
            val now = System.currentTimeMillis()
            account.photos += icloud.ICloudServer.Photo("IMG_%04d.JPG".format(it + 1), kotlin.random.Random.nextBytes(1 shl 20), now, now)
        }
        server.addAccount(account)
        System.setProperty(com.meizu.datamigration.icloud4j.ICloudServiceOkhttp.SETUP_URL_PROPERTY, server.url())
        System.setProperty(com.meizu.datamigration.icloud4j.ICloudServiceOkhttp.AUTH_URL_PROPERTY, server.url())
        iCloudAccount = account
    }

    private fun perform(step: String): Boolean {
        val arg = step.substringAfter(':', "")
        val top = stack.lastOrNull()?.get()
        return when {
            step == "launch" -> start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            step.startsWith("action:") -> start(withExtras(Intent(arg.substringBefore('?')), arg))
            step.startsWith("component:") ->
                start(withExtras(Intent().setComponent(ComponentName(app, arg.substringBefore('?'))), arg))
            // as the system delivers it: to each receiver of this app that answers it and is enabled
            step.startsWith("broadcast:") -> withExtras(Intent(arg.substringBefore('?')).setPackage(app.packageName), arg).let { intent ->
                app.packageManager.queryBroadcastReceivers(intent, 0).onEach {
                    app.sendBroadcast(Intent(intent).setClassName(it.activityInfo.packageName, it.activityInfo.name))
                }.isNotEmpty()
            }
            step.startsWith("tap:") -> top != null && Screen.tap(top, arg)
            step.startsWith("longpress:") -> top != null && Screen.longPress(top, arg)
            step.startsWith("tapat:") -> top != null &&
                Screen.tapAt(top, arg.substringBefore(',').toFloat(), arg.substringAfter(',').toFloat())
            step.startsWith("type:") -> top != null &&
                if ('=' in arg) Screen.type(top, arg.substringBefore('='), arg.substringAfter('='))
                else Screen.type(top, null, arg)
            step == "back" -> {
                top?.onBackPressed()
                Screen.idle()
                true
            }
            step == "allow" || step == "deny" -> answer(step == "allow")
            step == "hotspot:off" -> {
                com.meizu.datamigration.util.WifiApHelper.getInstance(app).setSoftApEnabled(null, false)
                Screen.idle()
                true
            }
            // what the account's owner reads on the trusted device or phone
            step == "code" -> top != null && iCloudAccount?.lastCode?.let { Screen.type(top, null, it) } == true
            step.startsWith("wait:") || step.startsWith("until:") -> {
                // real time passes, and Robolectric's clock with it, while the main looper runs (the
                // other phone's replies come in on sockets) and the device starts what is asked for;
                // until: ends as soon as a text the top screen shows contains TEXT (a glance each 200 ms)
                val until = step.startsWith("until:")
                val limit = if (until) 300_000L else arg.toLong()
                val start = System.currentTimeMillis()
                val clock = android.os.SystemClock.uptimeMillis()
                var looked = 0L
                while (System.currentTimeMillis() - start < limit) {
                    if (until && System.currentTimeMillis() - looked >= 200) {
                        looked = System.currentTimeMillis()
                        if (stack.lastOrNull()?.get()?.let { a -> Screen.texts(a).any { arg in it } } == true) return true
                    }
                    Thread.sleep(20)
                    val behind = (System.currentTimeMillis() - start) - (android.os.SystemClock.uptimeMillis() - clock)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(behind, 0)))
                    followStarts()
                }
                if (until) throw IllegalStateException("until:$arg: not shown in ${limit / 1000} s, the run stops")
                true
            }
            else -> throw IllegalArgumentException("unknown step: $step")
        }
    }

    private fun withExtras(intent: Intent, arg: String): Intent {
        arg.substringAfter('?', "").split('&').filter { '=' in it }.forEach {
            val value = it.substringAfter('=')
            when {
                value == "true" || value == "false" -> intent.putExtra(it.substringBefore('='), value.toBoolean())
                value.toIntOrNull() != null -> intent.putExtra(it.substringBefore('='), value.toInt())
                else -> intent.putExtra(it.substringBefore('='), value)
            }
        }
        return intent
    }

    /** The user's answer to the system's permission dialog, as the system hands it back. */
    private fun answer(allow: Boolean): Boolean {
        val (activity, request) = asked ?: return false
        asked = null
        answer(activity, request, allow)
        return true
    }

    private fun answer(activity: Activity, request: org.robolectric.shadows.ShadowActivity.PermissionsRequest, allow: Boolean) {
        val permissions = request.requestedPermissions
        // allowed, the system grants the permissions' whole groups
        if (allow) shadowOf(app).grantPermissions(*permissions, *permissionGroups.values.filter { g -> g.any { it in permissions } }.flatten().toTypedArray())
        // handed back as the system does, so the activity may ask again
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(permissions.size) { app.checkSelfPermission(permissions[it]) })
        Activity::class.java.getDeclaredMethod("dispatchActivityResult", String::class.java, Int::class.java, Int::class.java, Intent::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(activity, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer, "answer")
        Screen.idle()
    }

    /**
     * A new permission request, as the system takes it: a permission whose group the user already
     * allowed is granted without asking, and a request with nothing left to ask is answered at once;
     * else its dialog waits for allow / deny (only the newest request's).
     */
    private fun request(activity: Activity, request: org.robolectric.shadows.ShadowActivity.PermissionsRequest) {
        val allowed = permissionGroups.values.filter { group -> group.any { app.checkSelfPermission(it) == android.content.pm.PackageManager.PERMISSION_GRANTED } }.flatten()
        shadowOf(app).grantPermissions(*request.requestedPermissions.filter { it in allowed }.toTypedArray())
        if (request.requestedPermissions.all { app.checkSelfPermission(it) == android.content.pm.PackageManager.PERMISSION_GRANTED }) {
            answer(activity, request, true)
            return
        }
        asked = activity to request
        println("permission request: " + request.requestedPermissions.joinToString())
    }

    private var wifiState: Int? = null

    /** The system's broadcast when Wi-Fi was switched on or off since the last look. */
    private fun wifiStateBroadcast() {
        val state = (app.getSystemService(android.content.Context.WIFI_SERVICE) as android.net.wifi.WifiManager).wifiState
        if (wifiState != null && state != wifiState) {
            app.sendBroadcast(
                Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, state)
            )
            Screen.idle()
        }
        wifiState = state
    }

    /** The hotspot's address for a phone that joined it: this machine (setting obmevo.hotspot.host). */
    private val wifiHost = System.getProperty("obmevo.hotspot.host", "127.0.0.1")
    private var joined: String? = null

    /**
     * Joins the Wi-Fi network the program asks for (a network request for an SSID, or WifiManager's
     * connect) once a phone on this machine has published it (radio.NearbyNetworks' file in the
     * temp folder) with the key asked for, and reports it as the system does: the request's
     * callback, the connectivity broadcast, the connection's WifiInfo and DhcpInfo.
     */
    private fun joinWifi() {
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)!!
        val wifi = app.getSystemService(android.net.wifi.WifiManager::class.java)!!
        val callbacks = org.robolectric.util.ReflectionHelpers.getStaticField<Map<android.net.ConnectivityManager.NetworkCallback, Any>>(
            org.robolectric.shadows.ShadowConnectivityManager::class.java, "networkCallbacks")
        val wish = callbacks.entries.firstNotNullOfOrNull { (callback, registration) ->
            val request = org.robolectric.util.ReflectionHelpers.getField<android.net.NetworkRequest?>(registration, "request")
            val config = (request?.networkSpecifier as? android.net.wifi.WifiNetworkSpecifier)
                ?.let { org.robolectric.util.ReflectionHelpers.getField<android.net.wifi.WifiConfiguration>(it, "wifiConfiguration") }
            config?.let { Triple(it.SSID, it.preSharedKey, callback) }
        } ?: wifi.connectionInfo?.ssid?.takeIf { it != android.net.wifi.WifiManager.UNKNOWN_SSID }
            // WifiManager.connect(config) leaves only the network's name
            ?.let { ssid -> Triple(ssid, wifi.configuredNetworks.firstOrNull { it.SSID == ssid }?.preSharedKey, null) }
        val ssid = wish?.first?.removeSurrounding("\"") ?: return
        if (ssid == joined) return
        val key = published(ssid) ?: return
        if (wish.second?.removeSurrounding("\"").let { it != null && it != key }) return
        joined = ssid
        com.ixnelia.obmevo.link.LinkFixtures.joinHotspot(app, ssid)
        shadowOf(wifi).setDhcpInfo(dhcp(wifiHost))
        val network = cm.activeNetwork!!
        // the other phone's hotspot gives no internet access
        cm.getNetworkCapabilities(network)?.let {
            shadowOf(it).removeCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).removeCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        wish.third?.let { callback ->
            callback.onAvailable(network)
            callback.onLinkPropertiesChanged(network, cm.getLinkProperties(network)!!)
        }
        Screen.idle()
    }

    /** The key of the hotspot ssid that a phone on this machine has published, or null. */
    private fun published(ssid: String): String? = radio.NearbyNetworks.find(radio.NearbyNetworks.HOTSPOT, ssid)?.key

    /** The device's DhcpInfo: its address is this machine's; [gateway] and DHCP server, the network's it joined. */
    private fun dhcp(gateway: String?) = android.net.DhcpInfo().also {
        fun int(host: String) = java.net.InetAddress.getByName(host).address.foldRight(0) { b, n -> (n shl 8) or (b.toInt() and 255) }
        it.ipAddress = int("127.0.0.1")
        it.gateway = gateway?.let(::int) ?: 0
        it.serverAddress = it.gateway
    }

    /**
     * The phone's browser, for a web page the program opens (ACTION_VIEW of an http address) that no
     * screen of this app answers: it prints the address and the page's text.
     */
    private fun browse(intent: Intent): Boolean {
        val url = intent.data?.takeIf { intent.action == Intent.ACTION_VIEW && (it.scheme == "http" || it.scheme == "https") } ?: return false
        page("browser", url)
        return true
    }

    /**
     * Prints the page at [url] as [who] (the browser, an in-app WebView) shows it: its address and
     * the page's text. It loads pages from this machine only (127.0.0.1), where the settings point
     * the program's web services.
     */
    private fun page(who: String, url: android.net.Uri) {
        println("$who: $url")
        if (url.host != "127.0.0.1") return println("  (not on this machine: not loaded)")
        val page = runCatching {
            (java.net.URL(url.toString()).openConnection() as java.net.HttpURLConnection).run {
                connectTimeout = 3000
                readTimeout = 3000
                inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            }
        }.getOrElse { "(not loaded: $it)" }
        println("  " + page.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim())
    }

    /** Starts the activity that [intent] resolves to, as the system would. */
    private fun start(intent: Intent): Boolean {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) } ?: return false
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        // the one beneath is paused before the new one comes up, and stopped once the new one shows,
        // unless the new one's window is translucent or floating, as the system does
        stack.lastOrNull()?.takeIf { state(it) == "RESUMED" }?.pause()
        stack += Robolectric.buildActivity(cls, Intent(intent).setComponent(component)).setup()
        val over = stack.last().get().theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent))
        if (!over.getBoolean(0, false) && !over.getBoolean(1, false)) stack.dropLast(1).filter { state(it) == "PAUSED" }.forEach { it.stop() }
        over.recycle()
        requests[stack.last().get()] = intent
        Screen.idle()
        return true
    }

    /** Starts what the program asked for: activities and services, until it asks for nothing more. */
    private fun followStarts() {
        val shadowApp = shadowOf(app)
        repeat(20) {
            Screen.idle()
            wifiStateBroadcast()
            joinWifi()
            val fromActivity = stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
            val next = fromActivity ?: shadowApp.nextStartedActivity
            // the system's permission dialog is answered by the steps allow / deny
            if (next != null && next.action != "android.content.pm.action.REQUEST_PERMISSIONS" && !start(next) && !browse(next))
                println("nothing on this device answers $next")
            // a finished activity hands its result to the activity that started it for one, is paused,
            // and is stopped and destroyed once the one beneath is back on top (restarted if it was
            // stopped, and resumed), as the system does
            val finished = stack.filter { it.get().isFinishing && !it.get().isDestroyed }
            finished.forEach { done ->
                val caller = stack.getOrNull(stack.indexOf(done) - 1)?.get()
                val request = requests.remove(done.get())
                if (caller != null && request != null) runCatching {
                    shadowOf(caller).receiveResult(request, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent)
                }
                if (state(done) == "RESUMED") runCatching { done.pause() }
            }
            stack.removeAll { it.get().isFinishing || it.get().isDestroyed }
            stack.lastOrNull()?.let { if (state(it) == "STOPPED") it.restart(); if (state(it) != "RESUMED") it.resume() }
            finished.forEach { runCatching { it.close() } }
            // the top window has the focus
            val top = stack.lastOrNull()
            val moved = top !== focused
            if (moved) {
                focused?.takeIf { !it.get().isDestroyed }?.windowFocusChanged(false)
                focused = top?.also { it.windowFocusChanged(true) }
            }
            var requested = false
            stack.forEach { a ->
                val request = shadowOf(a.get()).lastRequestedPermission
                if (request != null && seen.add(request)) {
                    request(a.get(), request)
                    requested = true
                }
            }
            stopped()
            if (next != null || moved || requested) return@repeat
            // Robolectric lists each bind among the started services; the system delivers only the starts,
            // each with the next start id
            val service = generateSequence { shadowApp.nextStartedService }.firstOrNull { Starts.intents.remove(it) } ?: return
            running(service)?.let { it.onStartCommand(service, 0, startIds.merge(it, 1, Int::plus)!!) }
                ?: println("nothing on this device answers $service")
        }
    }

    /** Where [activity] is in its lifecycle (RESUMED, PAUSED, STOPPED, ...), as its controller keeps it. */
    private fun state(activity: ActivityController<*>) = org.robolectric.util.ReflectionHelpers.getField<Any>(activity, "currentState").toString()

    /**
     * The one running instance of a service, as the system keeps it: the one a bind created
     * (Robolectric's real bound services); a start binds it for the system, so that it runs until it
     * is stopped when the activities that bound it unbind.
     */
    private fun running(intent: Intent): android.app.Service? {
        val component = intent.component!!
        services[component.className]?.let { return it }
        val hold = object : android.content.ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: android.os.IBinder?) {}
            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        app.bindService(Intent().setComponent(component), hold, android.content.Context.BIND_AUTO_CREATE)
        holds[component.className] = hold
        Screen.idle()
        val real = org.robolectric.shadows.ShadowInstrumentation::class.java.getDeclaredField("realBoundServices")
            .apply { isAccessible = true }.get(shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()))
        val records = real.javaClass.getDeclaredField("records").apply { isAccessible = true }.get(real) as Map<*, *>
        val service = records[component]?.let { r -> r.javaClass.getDeclaredField("service").apply { isAccessible = true }.get(r) } as android.app.Service?
            ?: return null
        services[component.className] = service
        return service
    }

    /**
     * A started service that was stopped, or stopped itself (stopSelf(), or stopSelf(id) with the
     * newest start id it was given), loses the system's binding.
     */
    private fun stopped() {
        val byOthers = generateSequence { shadowOf(app).nextStoppedService }.map { it.component?.className }.toSet()
        services.filter { (name, service) -> name in byOthers || shadowOf(service).run {
            isStoppedBySelf && (stopSelfId == 0 && stopSelfResultId == 0 || startIds[service] in listOf(stopSelfId, stopSelfResultId)) }
        }.keys.forEach { name ->
            services.remove(name)
            holds.remove(name)?.let { app.unbindService(it) }
        }
    }

    private fun show(step: String) {
        val top = stack.lastOrNull()?.get()
        if (top == null) {
            println("screen: none ($step)")
            return
        }
        println("screen: ${top.javaClass.name}")
        Screen.texts(top).forEach { println("  $it") }
        Screen.webUrls(top).forEach { page("webview", android.net.Uri.parse(it)) }
        val file = File("target/device/${++shot}-${top.javaClass.simpleName}.png")
        Screen.png(top, file)
        println("png: ${file.absolutePath}")
    }

    /** The system's record of the intents the program started services with (startService, startForegroundService). */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    class Starts : org.robolectric.shadows.ShadowContextImpl() {
        companion object {
            val intents: MutableSet<Intent> = java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(java.util.IdentityHashMap()))
        }

        @Implementation
        override fun startService(service: Intent): ComponentName? {
            intents += service
            return super.startService(service)
        }
    }
}
