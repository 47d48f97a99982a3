/*
 * Owns a lazily created ViewModelStore for the process-wide entries in viewModelStores.
 */
package com.ixnelia.obmevo.common.widget.utils

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.LifecycleOwner

class ViewModelStoreHolder : ViewModelStoreOwner {

    internal var store: ViewModelStore? = null

    override val viewModelStore: ViewModelStore
        get() {
            // The first access creates the store, and every later access returns that same one.
            if (store == null) {
                store = ViewModelStore()
            }

            return store!!
        }

    internal val callbacks = arrayListOf<LifecycleOwner>()
}
