/*
 * Wraps a TransGroup as a part, taking its count and group id from the association fields, along
 * with its name and the group itself as the source.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import androidx.annotation.Keep
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup

@Keep
class AppdataTransPart(private val group: TransGroup<TransEntity>) : IPart<TransGroup<*>> {
    override fun count(): Int = group.associationGroupCount

    override fun groupId(): Int = group.associationGroupKey

    override fun name(): String = group.name

    override fun src(): TransGroup<TransEntity> = group
}
