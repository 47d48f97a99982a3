/*
 * Read-only key set view over an immutable map: size and membership ask the map directly, and
 * iteration walks keys from map.node().
 */
package immutable.map

import immutable.ImmutableMapKeys

// MapKeys是一个接口，当实现的时候，意味着：这个集合的不可变性是用来实现Map的键的
internal class MapKeySet<K, V>(
    private val map: ImmutableMap<K, V>
) : AbstractSet<K>(), ImmutableMapKeys<K> {
    override val size: Int
        get() = map.size

    override fun contains(element: K): Boolean = map.containsKey(element)

    override fun iterator(): Iterator<K> = MapKeyIterator(map.node())
}
