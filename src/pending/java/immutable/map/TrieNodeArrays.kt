/*
 * Copy-on-write edits of a trie node buffer that keeps key/value pairs in adjacent slots ahead of
 * child nodes. Each function allocates a fresh array, copies the untouched ranges around the
 * edited position and fills the new slots, so the source array is left as it was; the public
 * wrappers only forward to them. indexSegment takes the five bits of the value at a shift, e.g.
 * 933 shifted by 5 gives 29.
 */
package immutable.map

/*
=================================
TrieNodeArrays
=================================
*/

fun Int.indexSegment(shift: Int) = this.shr(shift) and 0x1f

fun <K, V> Array<Any?>.insertEntry(keyIndex: Int, key: K, value: V)
        = this.copyAndInsertEntry(keyIndex, key, value)

fun Array<Any?>.removeEntry(keyIndex: Int)
        = this.copyAndRemoveEntry(keyIndex)

fun Array<Any?>.removeNode(nodeIndex: Int)
        = this.copyAndRemoveNode(nodeIndex)

fun Array<Any?>.replaceEntryWithNode(keyIndex: Int, nodeIndex: Int, newNode: TrieNode<*, *>)
        = this.copyAndReplaceEntryWithNode(keyIndex, nodeIndex, newNode)

fun <K, V> Array<Any?>.insertEntryBeforeNode(nodeIndex: Int, keyIndex: Int, key: K, value: V)
        = this.copyAndInsertEntryBeforeNode(nodeIndex, keyIndex, key, value)

/*
=================================
插入结点
=================================
*/

// 目的：通过复制当前buffer中的所有值，并添加一个（键，值）对，创建一个 新的缓冲区
internal fun <K, V> Array<Any?>.copyAndInsertEntry(keyIndex: Int, key: K, value: V): Array<Any?> {
    // Two extra slots for the pair: [k0,v0,n0] with keyIndex 2 becomes [k0,v0,key,value,n0].
    val newSize = this.size + 2
    // 创建一个全新的填充了null的buffer
    return arrayOfNulls<Any>(newSize).also {
        // 复制添加到插入新键值对之前的元素
        this.copyInto(it, 0, 0, keyIndex)
        // 复制添加到插入新键值对之后的元素
        this.copyInto(it, keyIndex + 2, keyIndex, this.size)
        // 添加新元素
        it[keyIndex] = key
        it[keyIndex + 1] = value
    }
}

/*
=================================
移除结点
=================================
*/

internal fun Array<Any?>.copyAndRemoveEntry(keyIndex: Int): Array<Any?> {
    // The pair at keyIndex and keyIndex + 1 is skipped: removing index 0 from [k0,v0,k1,v1] leaves
    // [k1,v1].
    val newSize = this.size - 2
    return arrayOfNulls<Any>(newSize).also {
        // 复制移除元素前的buffer
        this.copyInto(it, 0, 0, keyIndex)
        // 复制移除元素后的buffer
        this.copyInto(it, keyIndex, keyIndex + 2, this.size)
    }
}

// 基于：某个索引位置、移除节点数据
internal fun Array<Any?>.copyAndRemoveNode(nodeIndex: Int): Array<Any?> {
    // Closes the one-slot gap left by the dropped node.
    val newSize = this.size - 1
    return arrayOfNulls<Any>(newSize).also {
        this.copyInto(it, 0, 0, nodeIndex)
        this.copyInto(it, nodeIndex, nodeIndex + 1, this.size)
    }
}

/*
=================================
替换结点
=================================
*/

internal fun Array<Any?>.copyAndReplaceEntryWithNode(keyIndex: Int, nodeIndex: Int, newNode: TrieNode<*, *>): Array<Any?> {
    // Two entry slots leave and one node slot arrives, so the node lands at nodeIndex - 2:
    // [k0,v0,k1,v1,n0] with keyIndex 0 and nodeIndex 4 gives [k1,v1,newNode,n0].
    val newSize = this.size - 2 + 1
    return arrayOfNulls<Any>(newSize).also {
        // 复制前面的元素
        this.copyInto(it, 0, 0, keyIndex)
        // 复制中间的元素
        this.copyInto(it, keyIndex, keyIndex + 2, nodeIndex)
        // 复制新结点
        it[nodeIndex - 2] = newNode
        // 复制后面的元素
        this.copyInto(it, nodeIndex - 1, nodeIndex, this.size)
    }
}

/*
=================================
前插结点
=================================
*/

internal fun <K, V> Array<Any?>.copyAndInsertEntryBeforeNode(nodeIndex: Int, keyIndex: Int, key: K, value: V) :Array<Any?> {
    // Works on a copy one slot longer, shifting within that copy.
    return this.copyOf(this.size + 1).also {
        // 将nodeIndex之后的结点向后移动一个位置
        it.copyInto(it, nodeIndex + 2, nodeIndex + 1, this.size)
        // 将keyIndex到nodeIndex之间的元素向后移动两个位置
        it.copyInto(it, keyIndex + 2, keyIndex, nodeIndex)

        // 插入(key, value)
        it[keyIndex] = key
        it[keyIndex + 1] = value
    }
}
