package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

/**
 * 不能直接实例化，请使用 [create]。
 */
class SavedStateController private constructor(
    private val owner: SavedStateOwner
) {

    /**
     * Returns the [SavedStateRegistry] that is managed by this controller.
     *
     * @return The [SavedStateRegistry] managed by this controller.
     */
    val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()

    /**
     * This is set only after performAttach succeeds. A failed state check leaves it false.
     */
    private var attached: Boolean = false

    /**
     * The entry point for persisting the [SavedStateRegistry] associated with this
     * controller to a State [Bundle].
     *
     * 将与此控制器关联的 [SavedStateRegistry] 持久化到 State [Bundle] 的入口点。
     *
     */
    fun performSave(outBundle: Bundle) {
        // There is no lifecycle check here; saving is delegated directly to the registry.
        savedStateRegistry.performSave(outBundle)
    }

    /**
     * The entry point for restoring the [SavedStateRegistry] to its previous saved state.
     *
     * 如果尚未调用 [performAttach]，则会先调用它。
     * 所有者的 [Lifecycle] 已达到 [Lifecycle.State.STARTED] 时抛出 [IllegalStateException]。
     *
     * @param savedState 被 [performSave] 保存的状态 [Bundle]。
     */
    fun performRestore(savedState: Bundle?) {
        if (!attached) {
            // Attaching lazily here lets callers restore without an explicit attach. The
            // INITIALIZED check still applies.
            performAttach()
        }
        val lifecycle = owner.lifecycle
        // Restored state must be available before the owner starts, so restoring at STARTED or
        // later is rejected.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            error("performRestore cannot be called when owner is ${lifecycle.currentState}")
        }
        savedStateRegistry.performRestore(savedState)
    }

    /**
     * The entry point for attaching the [SavedStateController] to its owner's [Lifecycle].
     * Must be called while the owner's [Lifecycle] is still in the
     * [Lifecycle.State.INITIALIZED] state.
     *
     * 将 [SavedStateController] 绑定到其所有者 [Lifecycle] 的入口点。
     * 只能在所有者的 [Lifecycle] 仍处于 [Lifecycle.State.INITIALIZED] 状态时调用。
     */
    fun performAttach() {
        val lifecycle = owner.lifecycle
        // The observer and registry must be in place before any lifecycle event fires. Otherwise
        // early events would be missed.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }

        // Recreator is added as an observer before the registry is attached to the same lifecycle.
        lifecycle.addObserver(Recreator(owner))

        savedStateRegistry.performAttach(lifecycle)

        attached = true
    }

    companion object {
        /**
         * 创建 [SavedStateController] 的实例。
         *
         * @param owner 由此 [SavedStateController] 控制的 [SavedStateOwner]。
         * @return 此控制器的实例。
         */
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateController =
            SavedStateController(owner)
    }
}
