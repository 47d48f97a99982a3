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
import org.robolectric.annotation.GraphicsMode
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
 *   tap:TEXT                            tap the view or Compose node that shows TEXT
 *   type:VALUE  or  type:FIELD=VALUE    type into the first field, or the field showing FIELD
 *   allow, deny                         answer the system's permission dialog
 *   back                                press back
 *   wait:MILLIS                         let the main looper run for that long
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Device {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shot = 0
    private val services = HashMap<String, android.app.Service>()
    /** The intent each activity was started with, as its starter asked (a result is matched to it). */
    private val requests = HashMap<Activity, Intent>()
    private var asked: Pair<Activity, org.robolectric.shadows.ShadowActivity.PermissionsRequest>? = null
    private var answered: org.robolectric.shadows.ShadowActivity.PermissionsRequest? = null

    companion object {
        /**
         * What a device has and Robolectric's host lacks: the platform's runtime permission groups
         * (the permission explanation looks their labels up), the package of this app's uid and the
         * shared storage volume with its standard public folders.
         */
        fun prepare(app: Application) {
            shadowOf(app.packageManager).setPackagesForUid(android.os.Process.myUid(), app.packageName)
            // The device's ANDROID_ID; a read through Settings.System finds it as the framework's
            // redirect of the keys moved to Secure would, which Robolectric lacks.
            android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60")
            android.provider.Settings.System.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60")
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
            listOf("CALENDAR", "CALL_LOG", "CAMERA", "CONTACTS", "LOCATION", "NEARBY_DEVICES", "NOTIFICATIONS",
                "PHONE", "READ_MEDIA_AURAL", "READ_MEDIA_VISUAL", "SMS", "STORAGE").forEach {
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
        prepare(app)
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
            step.startsWith("type:") -> top != null &&
                if ('=' in arg) Screen.type(top, arg.substringBefore('='), arg.substringAfter('='))
                else Screen.type(top, null, arg)
            step == "back" -> {
                top?.onBackPressed()
                Screen.idle()
                true
            }
            step == "allow" || step == "deny" -> answer(step == "allow")
            step.startsWith("wait:") -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLong()))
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
        answered = request
        val permissions = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) {
            if (allow) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
        })
        Screen.idle()
        return true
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

    /** Starts the activity that [intent] resolves to, as the system would. */
    private fun start(intent: Intent): Boolean {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) } ?: return false
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        stack += Robolectric.buildActivity(cls, Intent(intent).setComponent(component)).setup()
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
            // a finished activity hands its result to the activity that started it for one and is
            // destroyed, as the system does
            stack.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { done ->
                val caller = stack.getOrNull(stack.indexOf(done) - 1)?.get()
                val request = requests.remove(done.get())
                if (caller != null && request != null) runCatching {
                    shadowOf(caller).receiveResult(request, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent)
                }
                runCatching { done.pause().stop().destroy() }
            }
            stack.removeAll { it.get().isFinishing || it.get().isDestroyed }
            stack.forEach { a ->
                val request = shadowOf(a.get()).lastRequestedPermission
                if (request != null && request !== answered && asked?.second !== request) {
                    asked = a.get() to request
                    println("permission request: " + request.requestedPermissions.joinToString())
                }
            }
            val fromActivity = stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
            val next = fromActivity ?: shadowApp.nextStartedActivity
            if (next != null) {
                // the system's permission dialog is answered by the steps allow / deny
                if (next.action != "android.content.pm.action.REQUEST_PERMISSIONS" && !start(next))
                    println("nothing on this device answers $next")
                return@repeat
            }
            val service = shadowApp.nextStartedService ?: return
            running(service).onStartCommand(service, 0, 1)
        }
    }

    /**
     * The one running instance of a service, as the system keeps it: the one a bind created
     * (Robolectric's real bound services), else one created now, whose binder later binds get.
     */
    private fun running(intent: Intent): android.app.Service {
        val component = intent.component!!
        services[component.className]?.let { return it }
        val bound = runCatching {
            val real = org.robolectric.shadows.ShadowInstrumentation::class.java.getDeclaredField("realBoundServices")
                .apply { isAccessible = true }.get(shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()))
            val records = real.javaClass.getDeclaredField("records").apply { isAccessible = true }.get(real) as Map<*, *>
            records[component]?.let { r -> r.javaClass.getDeclaredField("service").apply { isAccessible = true }.get(r) } as android.app.Service?
        }.getOrNull()
        val service = bound ?: run {
            @Suppress("UNCHECKED_CAST")
            val created = Robolectric.buildService(Class.forName(component.className) as Class<android.app.Service>, intent).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent().setComponent(component), component, created.onBind(intent))
            created
        }
        services[component.className] = service
        return service
    }

    private fun show(step: String) {
        val top = stack.lastOrNull()?.get()
        if (top == null) {
            println("screen: none ($step)")
            return
        }
        println("screen: ${top.javaClass.name}")
        Screen.texts(top).forEach { println("  $it") }
        val file = File("target/device/${++shot}-${top.javaClass.simpleName}.png")
        Screen.png(top, file)
        println("png: ${file.absolutePath}")
    }
}
