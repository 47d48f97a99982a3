/*
 * Reassembles groups that arrive split into parts, both for transfer items and for handshake group
 * lists. Each part goes to PartsManager's map for its type, which keeps one collector per part
 * name. When a collector reports filled, it is removed and only its merged result goes to the next
 * interceptor. Sources that are not parts pass through unchanged, and item-finished and
 * child-finished events are never forwarded.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.ForwardingTransferAdapter
import proto.GroupInfo2
import protocol.HandShake

class PartInterceptor : ForwardingTransferAdapter() {


    private val partsManager: PartsManager = PartsManager()

    init {
        this.logInfo("init part interceptor")
    }

    override fun onTransItemProceed(item: TransGroup<TransEntity>) {
        if (!PartsManager.isValid(item)) {
            nextInterceptor?.onTransItemProceed(item)
            return
        }
        this.logInfo("trans part, ${item.id}")
        onItemIntercepted(item)
        // Any exception, such as a count mismatch from checkCount, is logged and treated as not
        // yet filled.
        val filledItem = kotlin.runCatching {
            val partsMap = partsManager.fetchPartsMap<TransGroup<*>, IPart<TransGroup<*>>, IParts<TransGroup<*>>>(TransGroup::class.java)

            val part = partsMap.createPart(item)
            val name = part.name()

            // Collectors are keyed by name, so parts from different groups that share a name land
            // in one collector.
            var parts = partsMap[name]
            if (parts == null) {
                parts = partsMap.createParts()
                partsMap[name] = parts
            }

            parts.fill(part)
            if (parts.isFilled()) {
                // Removing the entry lets a later group with the same name start a fresh
                // collector.
                partsMap.remove(name)
                parts.covert()
            } else {
                null
            }
        }.getOrElse {
            this.logError(it.message ?: it.toString())
            null
        }
        filledItem?.let {
            this.logInfo("trans part filled, ${it.name}")
            nextInterceptor?.onTransItemProceed(it as TransGroup<TransEntity>)
        }
    }

    override fun onTransItemFinished(item: TransGroup<TransEntity>) {
        return
    }

    override fun onProceedFinished() {
        super.onProceedFinished()
        partsManager.logParts()
    }

    override fun onTransItemChildFinished(child: TransEntity) {
        return
    }

    override fun onHandShake(handShake: HandShake) {
        val removeGroup = mutableListOf<GroupInfo2>()
        val removeIndex = mutableListOf<Int>()
        // Part groups are taken out of the list, and once their name is filled, one merged group
        // is added in their place.
        handShake.groupsList.forEachIndexed { index, it ->
            if (PartsManager.isValid(it)) {
                this.logInfo("handshake part, ${it.label}")
                removeIndex.add(index)

                val group = kotlin.runCatching {
                    val partsMap = partsManager.fetchPartsMap<GroupInfo2, IPart<GroupInfo2>, IParts<GroupInfo2>>(GroupInfo2::class.java)

                    val part = partsMap.createPart(it)
                    val name = part.name()

                    var parts = partsMap[name]
                    if (parts == null) {
                        parts = partsMap.createParts()
                        partsMap[name] = parts
                    }

                    parts.fill(part)
                    if (parts.isFilled()) {
                        partsMap.remove(name)
                        parts.covert()
                    } else {
                        null
                    }
                }.getOrElse {
                    this.logError(it.message ?: it.toString())
                    null
                }
                group?.let {
                    removeGroup.add(it)
                }
            }

        }
        // Without any part group, the original message is forwarded untouched.
        if (removeIndex.isEmpty() && removeGroup.isEmpty()) {
            nextInterceptor?.onHandShake(handShake)
            return
        }
        val builder = handShake.toBuilder()

        // Indices were gathered in ascending order, so each removal shifts the later ones down by
        // one; parts at 1 and 3 are removed as 1 and then 3-1=2.
        var i = 0
        if (removeIndex.isNotEmpty()) {
            removeIndex.forEach {
                builder.removeGroups(it - i)
                i++
            }
        }
        if (removeGroup.isNotEmpty()) {
            // Merged groups go after the remaining groups, so their original positions are not
            // kept.
            builder.addAllGroups(removeGroup)
            this.logInfo("handshake part filled: ${removeGroup.toString()}")
        }
        nextInterceptor?.onHandShake(builder.build())
    }

    override fun onError(code: Int, msg: String, errorReason: String) {
        super.onError(code, msg, errorReason)
        partsManager.logParts()
    }
}
