/*
 * Matches work needing battery not low; a false tracker value makes isConstraintMet return true,
 * the case the base class reports through onConstraintNotMet.
 */
package constraint.controllers

import model.AlbumDao
import trackers.ConstraintTracker

/**
 * 电池充足控制器
 * 跟踪器状态变化时经onStateChanged调用notifyCallback通知已设置的回调
 */
class BatteryNotLowController(tracker: ConstraintTracker<Boolean>) :
    ConstraintController<Boolean>(tracker) {
    override fun matchesConstraint(workSpec: AlbumDao): Boolean {
        return workSpec.constraints.requiresBatteryNotLow()
    }

    override fun isConstraintMet(currentValue: Boolean): Boolean {
        return !currentValue
    }
}
