/*
 * Removes a one-shot pre-draw listener once the observed owner is destroyed.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone.animator

import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LinkAnimatorLifecycleObserver : DefaultLifecycleObserver {
    /**
     * Assign before onDestroy runs, or accessing it throws.
     */
    lateinit var handle: OneShotPreDrawListener

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        handle.removeListener()
    }
}
