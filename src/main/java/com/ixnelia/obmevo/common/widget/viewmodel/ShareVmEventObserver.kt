package com.ixnelia.obmevo.common.widget.viewmodel

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 这个类的作用是绑定 user 的生命周期。
 * - 当 user 的生命周期改变时，观察到这一事件。
 */
class ShareVmEventObserver(private val onUnbind: (LifecycleOwner) -> Unit) : LifecycleEventObserver {

    /**
     * Set at ON_STOP and read at ON_DESTROY; only tracked for Activity sources.
     */
    private var finishing = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> onStop(source)
            Lifecycle.Event.ON_DESTROY -> onDestroy(source)
            else -> Unit
        }
    }

    private fun unbind(source: LifecycleOwner) {
        onUnbind(source)
    }

    /**
     * 下面两个方法是 Android Activity 的生命周期触发：onStop() 位于 onDestroy() 之前。
     * - 当共享 ViewModel 绑定到 Activity 上时，在 Activity 销毁时会收到 onStop() 和 onDestroy() 调用。
     * - 为了区分 stop = finishing || background:
     *   - onStop() 时通过 isFinishing 来标记是否需要 unbind user with ShareViewModel
     *   - 在 onDestroy() 时检查这一标记，来决定是否 unbind 共享 ViewModel
     * - 非 Activity 的 user 在 onDestroy() 时直接 unbind。
     */
    private fun onStop(source: LifecycleOwner) {
        if (source is Activity) {
            // Sample isFinishing at stop, so destroy can tell a finishing activity from one
            // reclaimed while in the background.
            finishing = source.isFinishing
        }
    }

    private fun onDestroy(source: LifecycleOwner) {
        // Non-activity owners unbind on every destroy.
        if (source !is Activity) {
            unbind(source)
            return
        }

        // A configuration change or background reclaim keeps the binding; only a finishing
        // activity unbinds.
        if (source.isChangingConfigurations) {
            ShareVmLogger.log("change config, user = $source")
        } else if (!finishing && !source.isFinishing) {
            ShareVmLogger.log("recycler in background, user = $source")
        } else {
            ShareVmLogger.log("unbind viewModel, user = $source")
            unbind(source)
        }
    }
}
