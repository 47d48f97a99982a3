/*
 * Holds one PartsMap for each source type, GroupInfo2 and TransGroup, each tied to its part and
 * collector classes, and decides which sources are parts.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import app.transfer.group.TransGroup
import logging.BaseLogger
import proto.GroupInfo2

class PartsManager : BaseLogger("BX-BOXING-EX") {
    private val partsMap = hashMapOf<Class<*>, PartsMap<*, *, *>>()

    init {
        partsMap[GroupInfo2::class.java] = PartsMap(GroupInfo2::class.java, AppdataHsPart::class.java, AppdataHsParts::class.java)

        partsMap[TransGroup::class.java] = PartsMap(TransGroup::class.java, AppdataTransPart::class.java, AppdataTransParts::class.java)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T, Pt : IPart<T>, Pts : IParts<T>> fetchPartsMap(clazz: Class<T>): PartsMap<T, Pt, Pts> {
        // A class with no entry yields null, which fails this cast.
        return partsMap[clazz] as PartsMap<T, Pt, Pts>
    }

    fun logParts() {
        this.logInfo("parts=$partsMap")
    }

    companion object {
        /**
         * A source is a part only when its group key or id is not -1, and any other type never is.
         */
        fun isValid(src: Any) = when (src) {
            is TransGroup<*> -> src.associationGroupKey != -1
            is GroupInfo2 -> src.groupId != -1
            else -> false
        }
    }
}
