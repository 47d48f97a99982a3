/*
 * Binds a link mode to a completion callback so it can be invoked later with no arguments.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import obmevo.device.LinkMode

class ModeCompleteAction(private val onComplete: (LinkMode) -> Unit, private val mode: LinkMode) :
    () -> Unit {
    override fun invoke() {
        onComplete(mode)
    }
}
