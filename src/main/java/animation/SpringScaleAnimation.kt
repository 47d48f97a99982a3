/*
 * Springs a view's horizontal and vertical scale toward one shared target value. The constructor
 * builds one spring per axis with the same stiffness and damping. startAnimations then snaps both
 * axes to a common start value and releases them. Because both springs use identical settings and
 * values, the view scales uniformly while it settles.
 */
package animation

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import logging.BaseLogger

class SpringScaleAnimation(view: View, finalPosition: Float) :
    BaseLogger("BX-BOXING", "SpringAddAni") {

    companion object


    private var scaleXAnimation: SpringAnimation? = null
    private var scaleYAnimation: SpringAnimation? = null


    init {
        // A damping ratio of 0.64 is below 1, so the spring overshoots the target and oscillates
        // briefly before it comes to rest.
        scaleXAnimation =
            createSpring(view, DynamicAnimation.SCALE_X, finalPosition, 300F, 0.64F)
        scaleYAnimation =
            createSpring(view, DynamicAnimation.SCALE_Y, finalPosition, 300F, 0.64F)
    }

    fun createSpring(
        view: View,
        property: DynamicAnimation.ViewProperty,
        position: Float,
        stiffness: Float,
        damping: Float
    ): SpringAnimation {
        val spring = SpringAnimation(view, property)
        val springForce = SpringForce(position)
        springForce.setStiffness(stiffness)
        springForce.setDampingRatio(damping)
        spring.setSpring(springForce)
        return spring
    }

    /**
     * Both springs must already exist from init. Each call restarts both axes from the given
     * position.
     */
    fun startAnimations(position: Float) {
        scaleXAnimation?.setStartValue(position)
        scaleXAnimation?.start()
        scaleYAnimation?.setStartValue(position)
        scaleYAnimation?.start()
    }
}
