/*
 * Iterates the key/value slots of a trie buffer two slots at a time, returning each pair as an
 * entry bound to the parent iterator.
 */
package immutable.map

import checks.Preconditions

// MapEntryIterator迭代的对象，是这个集合的键值对的视图
internal class MapEntryIterator<out K, out V>(
    private val parentIterator: TrieMapIterator<K, V>
) : TrieNodeBaseIterator<K, V, MutableMap.MutableEntry<@UnsafeVariance K, @UnsafeVariance V>>() {
    override fun next(): MutableMap.MutableEntry<K, V> {
        Preconditions.check(hasNextInBuffer())
        index += 2
        return MapEntry(parentIterator, this.buffer[index - 2] as K, this.buffer[index - 1] as V)
    }
}
