package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.lifecycle.a0_2

object LinkingState {
    /**
     * Held in an object, so every reader shares this one instance.
     */
    val linkingState = a0_2<Boolean>()
}
