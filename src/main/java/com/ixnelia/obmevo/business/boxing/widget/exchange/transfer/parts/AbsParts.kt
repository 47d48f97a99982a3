/*
 * Keeps the parts of one group in a list and reports the group filled once the list holds as many
 * parts as the parts declare.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import androidx.annotation.Keep

@Keep
abstract class AbsParts<T> : IParts<T> {
    var count = 0
    val list = mutableListOf<IPart<T>>()

    override fun fill(part: IPart<T>) {
        list.add(part)
        checkCount(part)
    }

    override fun isFilled(): Boolean = count > 0 && list.size == count

    fun checkCount(part: IPart<T>) {
        if (part.count() > 0) {
            // A part whose count() is zero or less leaves count alone, and a second positive count
            // that differs throws, for example 3 and then 4.
            if (count > 0 && count != part.count()) {
                throw RuntimeException("already set count, count = $count, newCount = ${part.count()}")
            }
            count = part.count()
        }
    }
}
