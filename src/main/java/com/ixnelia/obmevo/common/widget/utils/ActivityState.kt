/*
 * Tracks a lifecycle owner's state as one flag, set by the latest event.
 */
package com.ixnelia.obmevo.common.widget.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ActivityState : LifecycleEventObserver {
    var resumed = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // The flag turns true as early as ON_CREATE, not only on ON_RESUME, and ON_ANY leaves
            // it unchanged.
            Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME -> {
                resumed = true
            }

            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY -> {
                resumed = false
            }

            else -> {}
        }
    }
}
