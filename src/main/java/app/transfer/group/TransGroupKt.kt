/*
 * Helpers for lists of transfer groups, plus a shared counter starting at 1.
 */
package app.transfer.group

import java.util.concurrent.atomic.AtomicInteger

val counter = AtomicInteger(1)

fun <T> List<TransGroup<T>>.flattenEntries(): List<T> {
    val result = mutableListOf<T>()

    for (group in this) {
        result.addAll(group.entries)
    }

    return result
}

fun <T> TransGroup<T>.firstEntry(): T {
    // Throws NoSuchElementException when entries is empty.
    return this.entries.first()
}
