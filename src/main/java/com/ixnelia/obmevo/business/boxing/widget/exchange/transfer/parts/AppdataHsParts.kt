/*
 * Merges the GroupInfo2 parts of a handshake into one group. The first part supplies the template
 * and a single trans item, and every part adds its items' file lengths to that item's proceed.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import androidx.annotation.Keep
import proto.GroupInfo2
import proto.TransItem

/**
 * appdata
 */
@Keep
class AppdataHsParts : AbsParts<GroupInfo2>() {

    private lateinit var hsGroup: GroupInfo2.Builder
    private var partCount = 0
    private lateinit var presenterTransItem: TransItem.Builder

    override fun fill(part: IPart<GroupInfo2>) {
        val src = part.src()

        // Only the first part sets up the builders, and it must carry at least one trans item or
        // first() throws.
        if (!::hsGroup.isInitialized) {
            presenterTransItem = src.transItemsList.first().toBuilder()
            presenterTransItem.proceed = 0

            hsGroup = src.toBuilder()
                .setGroupId(part.groupId())
                .setName(part.name())
                .clearTransItems()
        }

        src.transItemsList.forEach {
            // Parts with item lengths of 100 and 250 leave proceed at 350.
            presenterTransItem.proceed = presenterTransItem.proceed + it.fileLength
        }
        partCount++

        checkCount(part)
    }

    /**
     * Counts fill calls rather than stored parts, because this class never adds to list.
     */
    override fun isFilled(): Boolean = partCount > 0 && partCount == count

    override fun covert(): GroupInfo2 {
        hsGroup.addTransItems(presenterTransItem.build())
        return hsGroup.build()
    }

    override fun toString(): String = "AppdataHsParts=$count=$partCount"
}
