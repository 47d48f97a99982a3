package view.pooling

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.ancestors
import androidx.core.view.children
import androidx.customview.poolingcontainer.PoolingContainerListener
import androidx.customview.poolingcontainer.R

private val listenerHolderTag = R.id.pooling_container_listener_holder_tag
private val isPoolingContainerTag = R.id.is_pooling_container_tag

/**
 * Add a [PoolingContainerListener] to the listener holder of this [View].
 */
@SuppressLint("ExecutorRegistration")
public fun View.addPoolingContainerListener(listener: PoolingContainerListener) {
    // Listeners are called directly on whichever thread notifies, with no executor.
    poolingContainerListenerHolder.addListener(listener)
}

/**
 * Notify the listeners (see [addPoolingContainerListener]) of this [View] and of every view in
 * its view tree that they have been released. Listeners of each view are notified in reverse
 * order of registration.
 *
 * @see View.addPoolingContainerListener
 */
public fun View.notifyViewTreeReleased() {
    // allViews covers this view itself as well as every descendant.
    for (view in allViews) {
        view.poolingContainerListenerHolder.notifyListenersReleased()
    }
}

/**
 * Notify the listeners of the child views of this [ViewGroup] that they have been released.
 *
 * @see View.notifyViewTreeReleased
 */
public fun ViewGroup.notifyChildViewsReleased() {
    for (view in children) {
        view.poolingContainerListenerHolder.notifyListenersReleased()
    }
}

/**
 * The [PoolingContainerListenerHolder] associated with this [View]. This will automatically be
 * created and set as a tag on this view if one isn't already set.
 *
 * @returns The [PoolingContainerListenerHolder] for this view
 */
private val View.poolingContainerListenerHolder: PoolingContainerListenerHolder
	get() {
		// The holder is created and stored on first access, so even a removal on a fresh view
		// attaches one.
		return getTag(listenerHolderTag) as PoolingContainerListenerHolder?
			?: PoolingContainerListenerHolder().also {
				setTag(listenerHolderTag, it)
			}
	}

/**
 * Whether this [View] is marked as a pooling container. The value is stored as a view tag and
 * defaults to `false`.
 */
public var View.isPoolingContainer: Boolean
    get() = (getTag(isPoolingContainerTag) as? Boolean) ?: false
    set(value) = setTag(isPoolingContainerTag, value)

/**
 * `true` if this [View] is inside of a [pooling container][isPoolingContainer], `false` otherwise.
 *
 * @see isPoolingContainer
 */
public val View.isWithinPoolingContainer: Boolean
    get() = ancestors.any { it is View && it.isPoolingContainer }

/**
 * Remove a [PoolingContainerListener] previously added to the listener holder of this [View].
 *
 * @see View.addPoolingContainerListener
 */
@SuppressLint("ExecutorRegistration")
public fun View.removePoolingContainerListener(listener: PoolingContainerListener) {
    // Only one registration is dropped, so a listener added twice stays registered once.
    poolingContainerListenerHolder.removeListener(listener)
}
