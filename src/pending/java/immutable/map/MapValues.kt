/*
 * Read-only values collection over an immutable map: size and contains ask the map directly, while
 * iteration walks values starting from map.node().
 */
package immutable.map

import immutable.ImmutableMapValues

// MapValues是一个接口，当实现的时候，意味着：这个集合的不可变性是用来实现Map的值的不可变性的
internal class MapValues<K, V> : AbstractCollection<V>, ImmutableMapValues<V> {
    private val map: ImmutableMap<K, V>

    constructor(map: ImmutableMap<K, V>) {
        this.map = map
    }

    override val size: Int
        get() = map.size

    override fun contains(element: V): Boolean {
        return map.containsValue(element)
    }

    override fun iterator(): Iterator<V> = MapValueIterator(map.node())
}
