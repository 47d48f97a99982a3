package savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * Classes implementing [SavedStateOwner] interface hold state of [SavedStateRegistry] and
 * could provide an instance of it.
 *
 * 实现 [SavedStateOwner] 接口的类持有 [SavedStateRegistry] 的状态，并可提供其实例。
 */
interface SavedStateOwner : LifecycleOwner {

    /**
     * Returns [SavedStateRegistry] instance that keeps state of registered components.
     */
    /**
     * 返回保存已注册组件状态的 [SavedStateRegistry] 实例。
     */
    val savedStateRegistry: SavedStateRegistry
}
