package com.ixnelia.obmevo.common.widget.utils

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.s_2

class ViewModelStoreHolder : ViewModelStoreOwner {

    private var store: ViewModelStore? = null

    /**
     * Created lazily on first access, then reused until clear is called on it.
     */
    override val viewModelStore: ViewModelStore
        get() {
            if (store == null) {
                store = ViewModelStore()
            }

            return store!!
        }

    private val callbacks = arrayListOf<s_2>()
}
