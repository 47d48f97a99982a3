/*
 * Wraps a GroupInfo2 as a part, passing on its count, group id and name, and returning the message
 * itself as the source.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import androidx.annotation.Keep
import proto.GroupInfo2

@Keep
class AppdataHsPart(private val group: GroupInfo2) : IPart<GroupInfo2> {
    override fun count(): Int = group.count

    override fun groupId(): Int = group.groupId

    override fun name(): String = group.name

    override fun src(): GroupInfo2 = group
}
