/*
 * Releases a shared view model store when the last lifecycle owner using it is destroyed. Both
 * store and owner must be set before that owner's ON_DESTROY arrives.
 */
package com.ixnelia.obmevo.common.widget.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class SharedViewModelStoreHostObserver : LifecycleEventObserver {
    lateinit var store: ViewModelStoreHolder
    lateinit var owner: LifecycleOwner

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                store.callbacks.remove(owner)
                // Clears and drops the shared store once its last host is gone.
                if (store.callbacks.isEmpty()) {
                    // The map entry is found by its value because the key isn't held here; if the
                    // store is not in the map, nothing is cleared.
                    viewModelStores.entries.find { it.value == store }?.let {
                        store.store?.clear()
                        viewModelStores.remove(it.key)
                    }
                }
            }

            else -> {

            }
        }
    }
}
