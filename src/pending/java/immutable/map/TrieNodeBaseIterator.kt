/*
 * Base iterator over one trie node buffer: slots below size hold key/value pairs, and slots from
 * size to the buffer end hold child nodes. index steps two slots per entry and one per node, and
 * the preconditions keep entry accessors in the pair region and node accessors past it. hasNext
 * reports only pairs left in the current buffer; reset swaps in another buffer.
 */
package immutable.map

import checks.Preconditions

// 迭代TrieNode中元素的基类
internal abstract class TrieNodeBaseIterator<out K, out V, out T>: Iterator<T> {
    var buffer: Array<Any?> = TrieNode.EMPTY.buffer
    var size = 0
    var index = 0

    val currentKey: K
        get() {
            Preconditions.check(hasNextInBuffer())
            return buffer[index] as K
        }

    val currentNode: TrieNode<out K, out V>
        get() {
            Preconditions.check(hasNextNode())
            return buffer[index] as TrieNode<K, V>
        }

    // 查询：当前buffer中是否还有键值对
    fun hasNextInBuffer() = index < size

    fun hasNextNode(): Boolean {
        Preconditions.check(index >= size)
        return index < buffer.size
    }

    fun moveNextEntry() {
        Preconditions.check(hasNextInBuffer())
        index += 2
    }

    fun moveNextNode() {
        Preconditions.check(hasNextNode())
        index++
    }

    // 重写函数
    override fun hasNext() = hasNextInBuffer()

    // 状态改变的函数
    // 用于：从一个 初始状态 的TrieNode，开始迭代其中的元素
    fun resetFromStart(buffer: Array<Any?>, dataSize: Int) = reset(buffer, dataSize, 0)

    // 用于：以给定的buffer、数据长度和起始索引重置迭代状态
    fun reset(buffer: Array<Any?>, dataSize: Int, index: Int) {
        this.buffer = buffer
        this.size = dataSize
        this.index = index
    }
}
