/*
 * Matches work requiring charging; isConstraintMet returns true when the tracked Boolean is false,
 * which the base class reports as unmet.
 */
package constraint.controllers

import model.AlbumDao
import trackers.BatteryTracker

class BatteryChargingController(tracker: BatteryTracker) :
    ConstraintController<Boolean>(tracker) {
    override fun matchesConstraint(workSpec: AlbumDao): Boolean {
        return workSpec.constraints.requiresCharging()
    }

    override fun isConstraintMet(currentValue: Boolean): Boolean {
        return !currentValue
    }
}
