package view.pooling

import androidx.customview.poolingcontainer.PoolingContainerListener

/**
 * A holder for the [PoolingContainerListener]s associated with a view.
 */
public class PoolingContainerListenerHolder {
    private val listeners = ArrayList<PoolingContainerListener>()

    /**
     * Add a [PoolingContainerListener] to be notified by [notifyListenersReleased].
     *
     * @see View.addPoolingContainerListener
     */
    public fun addListener(listener: PoolingContainerListener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener)
    }

    /**
     * Remove a [PoolingContainerListener] previously added with [addListener].
     *
     * @see View.removePoolingContainerListener
     */
    public fun removeListener(listener: PoolingContainerListener) {
        listeners.remove(listener)
    }

    /**
     * Notify all listeners that the view has been released. Listeners will be
     * notified in reverse order of registration (See [addListener] and [removeListener]).
     *
     * @see View.notifyViewTreeReleased
     */
    @Suppress("ListIterator")
    public fun notifyListenersReleased() {
        // Walks indices backwards so the latest registration is released first, and no iterator is
        // allocated.
        for (listenerIndex in listeners.indices.reversed()) {
            listeners[listenerIndex].onRelease()
        }
    }
}
