/*
 * Forwards each accepted value to whatever delegate is set at that moment, and throws
 * NullPointerException while none is set.
 */
package consumer

import androidx.core.util.Consumer

/**
 * 将收到的值转交给 delegate 处理；未设置 delegate 时抛出异常
 */
open class DelegatingConsumer<T> : Consumer<T> {

    var delegate: Consumer<T>? = null

    override fun accept(t: T) {
        val listener = delegate ?: throw NullPointerException("Listener is not set.")
        listener.accept(t)
    }
}
