package com.meizu.datamigration.device

import androidx.compose.ui.platform.AndroidUiDispatcher
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import kotlin.coroutines.ContinuationInterceptor

/**
 * Compose's main dispatcher (AndroidUiDispatcher.Main) is made once per JVM. When it is handed work
 * it posts one message to the main looper and one frame callback, notes that both are scheduled,
 * and posts no more until they have run. Work handed to it as a test ends (a screen destroyed, a
 * state written) stays queued with both noted as scheduled, and Robolectric then empties the main
 * looper and the Choreographer for the next test: nothing is ever posted again, so every later
 * test's Compose screens stop recomposing (the global snapshot's write notices run on it too).
 * Before each test, the work the last test left is run, as the main looper would have run it right
 * after, and the notes are cleared, so the next work handed to the dispatcher posts afresh.
 */
class ComposeDispatcherReset : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val type = AndroidUiDispatcher::class.java
        val main = type.getDeclaredField("Main\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        if (!main.isInitialized()) return
        val dispatcher = (main.value as kotlin.coroutines.CoroutineContext)[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        // the last test's screens are gone: what they left runs now, before this test's app exists
        runCatching { type.getDeclaredMethod("performTrampolineDispatch").apply { isAccessible = true }.invoke(dispatcher) }
        runCatching {
            type.getDeclaredMethod("performFrameDispatch", Long::class.java).apply { isAccessible = true }
                .invoke(dispatcher, System.nanoTime())
        }
        synchronized(field("lock").get(dispatcher)) {
            (field("toRunOnFrame").get(dispatcher) as MutableList<*>).clear()
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
    }
}
