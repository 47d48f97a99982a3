/*
 * Stores Pts groups under string keys and exposes them as a MutableMap, forwarding every operation
 * to one backing HashMap. It also builds single parts and empty groups by reflection from the
 * class objects passed in.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.parts

/**
 * A map passed in is stored without copying, so outside changes to it show here; the default is a
 * new empty HashMap.
 */
class PartsMap<T, Pt : IPart<T>, Pts : IParts<T>>(
    private val srcClazz: Class<T>,
    private val partClazz: Class<Pt>,
    private val partsClazz: Class<Pts>,
    private val map: HashMap<String, Pts> = HashMap()
) : MutableMap<String, Pts> {

    override val size: Int
        get() = map.size

    override fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    fun containsPartKey(key: String): Boolean {
        return map.containsKey(key)
    }

    fun containsPart(value: Pts): Boolean {
        return map.containsValue(value)
    }

    /**
     * Calls the public constructor of partClazz that takes exactly srcClazz; if there is none,
     * getConstructor throws NoSuchMethodException.
     */
    fun createPart(src: T): Pt {
        return partClazz.getConstructor(srcClazz).newInstance(src)
    }

    /**
     * Needs an accessible no-argument constructor; the new group is not added to the map.
     */
    fun createParts(): Pts {
        return partsClazz.newInstance()
    }

    fun getPart(key: String): Pts? {
        return map[key]
    }

    fun removePart(key: String): Pts? {
        return map.remove(key)
    }

    /**
     * These are live views, so removing through them changes the backing map.
     */
    override val entries: MutableSet<MutableMap.MutableEntry<String, Pts>>
        get() = map.entries
    override val keys: MutableSet<String>
        get() = map.keys
    override val values: MutableCollection<Pts>
        get() = map.values

    override fun clear() {
        map.clear()
    }

    override fun putAll(from: Map<out String, Pts>) {
        map.putAll(from)
    }

    override fun remove(key: String): Pts? {
        return removePart(key)
    }

    override fun put(key: String, value: Pts): Pts? {
        return map.put(key, value)
    }

    override fun containsValue(value: Pts): Boolean {
        return containsPart(value)
    }

    override fun containsKey(key: String): Boolean {
        return containsPartKey(key)
    }

    override fun get(key: String): Pts? {
        return getPart(key)
    }

    override fun toString(): String {
        return map.toString()
    }


}
