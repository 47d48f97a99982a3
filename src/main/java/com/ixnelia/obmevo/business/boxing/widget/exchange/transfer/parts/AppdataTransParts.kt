/*
 * Merges TransGroup parts by keeping a new group built from the first part's id, name and entries,
 * while each later part only raises the fill count.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import androidx.annotation.Keep
import app.transfer.group.TransGroup

/**
 * appdata
 */
@Keep
class AppdataTransParts : AbsParts<TransGroup<*>>() {

    private lateinit var appdataGroup: TransGroup<*>
    private var partCount = 0

    override fun fill(part: IPart<TransGroup<*>>) {
        val src = part.src()

        if (!::appdataGroup.isInitialized) {
            appdataGroup = TransGroup(part.groupId(), part.name(), 0L, src.entries)
        }

        partCount++

        checkCount(part)
    }

    /**
     * The group is filled once fill has run as many times as the declared count, for example three
     * calls with count 3.
     */
    override fun isFilled(): Boolean = partCount > 0 && partCount == count

    override fun covert(): TransGroup<*> {
        return appdataGroup
    }

    override fun toString(): String = "AppdataTransParts=$count=$partCount"
}
