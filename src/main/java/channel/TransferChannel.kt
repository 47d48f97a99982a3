package channel

import java.io.Closeable

/**
 * One socket task of a transfer: run() does its work on the calling thread and returns its
 * result; close() stops it from another thread.
 */
interface TransferChannel<out T> : Closeable {
    fun run(): T
}
