/*
 * Holds process-wide link settings in one singleton. mode and secondaryMode sit in Compose state,
 * so composables that read them recompose when they change. versionCode and cacheDir are fixed
 * when the object is first accessed, which requires Services.context to be ready by then.
 */
package obmevo.device

import androidx.compose.runtime.mutableStateOf
import config.TaskConfig
import com.ixnelia.obmevo.base.common.base.Services
import java.io.File

object LinkState {
    var isConnected: Boolean = false
        private set

    var isScanning: Boolean = false
        private set

    var pollInterval: Int = 5

    val versionCode: Int = 10000178 + TaskConfig.Default.versionOffset() + 10

    val cacheDir: String =
        Services.context.filesDir.path + File.separator + "obmevo" + File.separator + "cache"

    private val modeState = mutableStateOf(LinkMode.P2P)
    private val secondaryModeState = mutableStateOf(LinkMode.P2P)

    var mode: LinkMode
        get() = modeState.value
        set(value) {
            modeState.value = value
        }


    var secondaryMode: LinkMode
        get() = secondaryModeState.value
        set(value) {
            secondaryModeState.value = value
        }

    /**
     * Both checks read only mode, never secondaryMode.
     */
    val isApMode: Boolean get() = mode == LinkMode.AP
    val isP2pMode: Boolean get() = mode == LinkMode.P2P
}
