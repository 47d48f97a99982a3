/*
 * Gives album presenters a lifecycle of their own, moved only by onCreate and onDestroy, and a
 * ShareVmUser key taken from the concrete class name.
 */
package com.ixnelia.obmevo.common.widget.album

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmUser

abstract class BaseAlbumPresenter : AlbumPresenter,ShareVmUser {
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onCreate() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onDestroy() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * Subclasses need a canonical name; anonymous and local classes have none, and the !! then
     * throws.
     */
    override val key: String
        get() = this::class.java.canonicalName!!
}
