/*
 * Per-category progress counters; copy() builds a new instance carrying over all six fields, so
 * later changes to either object do not affect the other. toString prints only processedSize and
 * displaySize.
 */
package boxing.progress

class TypeProgress {
    var displaySize: Long = 0
    var processedSize: Long = 0
    var totalSize: Long = 0
    var isCompleted: Boolean = false
    var pendingCount: Int = 0
    var displayCount: Int = 0

    fun copy(): TypeProgress {
        val progress = TypeProgress()
        progress.displaySize = displaySize
        progress.processedSize = processedSize
        progress.totalSize = totalSize
        progress.pendingCount = pendingCount
        progress.isCompleted = isCompleted
        progress.displayCount = displayCount
        return progress
    }

    override fun toString(): String {
        return "processed = $processedSize、displaySize = $displaySize"
    }
}
