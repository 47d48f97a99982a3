/*
 * Matches work requiring a METERED network and tests each NetworkState from the tracker, returning
 * true from isConstraintMet for the state the base class treats as unmet.
 */
package constraint.controllers

import android.os.Build
import constraint.NetworkState
import model.AlbumDao
import trackers.ConstraintTracker
import work.Logger
import work.NetworkType

/**
 * 面向不同版本网络约束类型(METERED)对网络的校验
 */
class NetworkMeteredController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(
        tracker
    ) {
    override fun matchesConstraint(workSpec: AlbumDao): Boolean {
        return workSpec.constraints.requiredNetworkType() === NetworkType.METERED
    }

    override fun isConstraintMet(value: NetworkState): Boolean {
        return if (Build.VERSION.SDK_INT < 26) {
            //API 26以下只检查是否已连接
            Logger.get().debug(
                tag,
                "Metered network constraint is not supported before API 26, only checking for connected state."
            )
            // Every check on these versions writes a debug log, and any connected network passes
            // whether metered or not.
            !value.isConnected()
        } else {
            // Returns true when disconnected or unmetered, so only a connected metered network
            // lets the work through.
            !value.isConnected() || !value.isMetered()
        }
    }

    companion object {
        private val tag = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
