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
 *   tap:TEXT                            tap the view or Compose node that shows TEXT
 *   type:VALUE  or  type:FIELD=VALUE    type into the first field, or the field showing FIELD
 *   back                                press back
 *   wait:MILLIS                         let the main looper run for that long
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Device {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shot = 0

    companion object {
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
        }
    }

    @Test
    fun run() {
        startProviders(app)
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
            step.startsWith("tap:") -> top != null && Screen.tap(top, arg)
            step.startsWith("type:") -> top != null &&
                if ('=' in arg) Screen.type(top, arg.substringBefore('='), arg.substringAfter('='))
                else Screen.type(top, null, arg)
            step == "back" -> {
                top?.onBackPressed()
                Screen.idle()
                true
            }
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

    /** Starts the activity that [intent] resolves to, as the system would. */
    private fun start(intent: Intent): Boolean {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) } ?: return false
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        stack += Robolectric.buildActivity(cls, intent.setComponent(component)).setup()
        Screen.idle()
        return true
    }

    /** Starts what the program asked for: activities and services, until it asks for nothing more. */
    private fun followStarts() {
        val shadowApp = shadowOf(app)
        repeat(20) {
            Screen.idle()
            stack.removeAll { it.get().isFinishing || it.get().isDestroyed }
            val fromActivity = stack.asReversed().firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
            val next = fromActivity ?: shadowApp.nextStartedActivity
            if (next != null) {
                start(next)
                return@repeat
            }
            val service = shadowApp.nextStartedService ?: return
            val cls = Class.forName(service.component!!.className)
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(cls as Class<android.app.Service>, service).create().startCommand(0, 1)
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
        val file = File("target/device/${++shot}-${top.javaClass.simpleName}.png")
        Screen.png(top, file)
        println("png: ${file.absolutePath}")
    }
}
