/*
 * One piece of a split group: its expected piece count, group id, name and source.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import androidx.annotation.Keep

@Keep
interface IPart<T> {
    fun count(): Int
    fun groupId(): Int
    fun name(): String
    fun src(): T
}
