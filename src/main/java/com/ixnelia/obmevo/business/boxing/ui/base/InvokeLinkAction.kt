/*
 * Function object that ends the activity's update flow when invoked.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

class InvokeLinkAction(private val activity: BaseLinkingActivity) : () -> Unit {
    override fun invoke() {
        activity.finishUpdateFlow()
    }
}
