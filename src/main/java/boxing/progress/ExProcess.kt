/*
 * Holds overall transfer progress: processed bytes, per-FileType TypeProgress counters, and a
 * finished flag.
 */
package boxing.progress

import com.ixnelia.obmevo.business.boxing.widget.typeselect.FileType

class ExProcess {
    var processedSize = 0L
    /**
     * TransferManager only increments entries already present here; it never inserts new ones.
     */
    val typeProgress = mutableMapOf<FileType, TypeProgress>()
    var isFinished = false
    override fun toString(): String {
        return "processed = ${typeProgress} \n isFinished = $isFinished"
    }
}
