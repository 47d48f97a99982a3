/*
 * Keeps the current InputMode in Compose state and reports it through InputModeSource as its raw
 * Int code, e.g. 2 after setInputMode(Keyboard).
 */
package inputmode

import androidx.compose.runtime.mutableStateOf

/**
 * [InputModeState] 是 [InputModeSource] 的实现类
 */
class InputModeState(
    initialInputMode: InputMode,
    private val onRequestInputModeChange: (InputMode) -> Boolean
) : InputModeSource {

    private val inputModeState = mutableStateOf(initialInputMode)

    override fun getInputMode() = inputModeState.value.value
    fun setInputMode(inputMode: InputMode) {
        inputModeState.value = inputMode
    }
}
