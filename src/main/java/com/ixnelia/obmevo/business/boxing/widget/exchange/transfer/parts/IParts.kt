/*
 * Collects the parts of one group, reports completion and yields the merged result.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import androidx.annotation.Keep

@Keep
interface IParts<T> {
    fun fill(part: IPart<T>)
    fun isFilled(): Boolean
    fun covert(): T
}
