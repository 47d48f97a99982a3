package com.ixnelia.obmevo.business.boxing.widget.link.oldphone.animator

import androidx.core.view.s0_2
import androidx.lifecycle.d_2
import androidx.lifecycle.s_2

class LinkAnimatorLifecycleObserver : d_2 {
    /**
     * Must be assigned before the owner is destroyed, or onDestroy throws.
     */
    lateinit var handle: s0_2

    override fun onDestroy(owner: s_2) {
        super.onDestroy(owner)
        handle.c()
    }
}
