/*
 * Counts calls to bind, sending the first one to onInit and every later one to onReBind, and keeps
 * the current and previous RestoreState in two Compose state holders, both starting at INIT.
 * changeState copies current into previous before writing the new value, and refuses any change
 * once current is SUCCESS or FAILURE.
 */
package app.boxing

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ixnelia.obmevo.base.common.app.BaseViewModel

/**
 * 带自增绑定计数的基础 ViewModel。
 *
 * - 第一次绑定触发 [onInit]，后续触发 [onReBind]。
 * - 保存上一次和当前的状态；进入 SUCCESS 或 FAILURE 后状态不再改变。
 */
abstract class BoxingViewModel<T> : BaseViewModel("BX-BOXING-EX") {

    private var bindCount = 0

    private val previousState: MutableState<RestoreState> = mutableStateOf(RestoreState.INIT)
    private val currentState: MutableState<RestoreState> = mutableStateOf(RestoreState.INIT)

    open fun onInit(bind: T) {
        logInfo("onInit")
    }

    open fun onReBind(bind: T) {
        logInfo("onReBind")
    }

    /**
     * The counter goes up before the check, so the first call sees 1 and later calls see 2 or
     * more. An override that skips super leaves isBound false.
     */
    open fun bind(bind: T) {
        ++bindCount
        if(bindCount == 1) {
            onInit(bind)
        } else {
            onReBind(bind)
        }
    }

    private fun setPreviousState(value:RestoreState){
        previousState.value = value
    }

    private fun setCurrentState(value:RestoreState) {
        currentState.value = value
    }

    fun isBound() = bindCount > 0

    /**
     * Example: INIT to X gives previous INIT and current X; X to SUCCESS gives previous X and
     * current SUCCESS. After that, calls only log an error. A change to the same state still
     * overwrites previous.
     */
    fun changeState(toState: RestoreState) {
        val state = currentState.value
        logInfo("try changeState, $state to $toState")
        if (state == RestoreState.SUCCESS || state == RestoreState.FAILURE) {
            logError("can't change stable state")
            return
        }
        setPreviousState(state)
        setCurrentState(toState)
    }


    /**
     * Both this and getPreviousState only read the holder and never reset it.
     */
    fun peekPreviousState() = previousState.value

    fun getPreviousState() = previousState.value

    fun getStateSnapshot() = currentState.value

}
