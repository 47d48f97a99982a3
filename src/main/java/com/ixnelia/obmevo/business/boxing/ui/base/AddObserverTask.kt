/*
 * Registers an update manager as an observer of the linking activity's lifecycle, logging before
 * and after.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import com.ixnelia.obmevo.update.UpdateManager

class AddObserverTask(private val activity: BaseLinkingActivity, private val update: UpdateManager) {
    fun run() {
        activity.logInfo("addObserver start")
        activity.lifecycle.addObserver(update)
        activity.logInfo("addObserver over")
    }
}
