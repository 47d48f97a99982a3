package com.meizu.datamigration.device

import androidx.compose.ui.platform.AndroidUiDispatcher
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import kotlin.coroutines.ContinuationInterceptor

/**
 * Compose's main dispatcher (AndroidUiDispatcher.Main) is made once per JVM. When it is handed work
 * it posts one message to the main looper and one frame callback, notes that both are scheduled,
 * and posts no more until they have run. Work handed to it as a test ends (a screen destroyed, a
 * state written) leaves both noted as scheduled, and Robolectric then empties the main looper and
 * the Choreographer for the next test: the notes stay and nothing is ever posted again, so the
 * next test's Compose screens stop recomposing (the global snapshot's write notices run on it).
 * Before each test the notes are cleared, so the next work handed to it posts afresh and runs what
 * is still queued, as a new process would.
 */
class ComposeDispatcherReset : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val main = AndroidUiDispatcher::class.java.getDeclaredField("Main\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>
        if (!main.isInitialized()) return
        val dispatcher = (main.value as kotlin.coroutines.CoroutineContext)[ContinuationInterceptor] as AndroidUiDispatcher
        val field = { name: String -> AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true } }
        synchronized(field("lock").get(dispatcher)) {
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
    }
}
