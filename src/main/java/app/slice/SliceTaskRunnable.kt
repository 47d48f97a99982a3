/*
 * Wraps one slice together with a callback, so that running it passes the stored slice to the
 * callback.
 */
package app.slice

import protocol.TransferSlice

class SliceTaskRunnable(
    private  val sliceProto: TransferSlice,
    private val task: (TransferSlice) -> Unit,
) : Runnable {

    override fun run() {
        task.invoke(sliceProto)
    }
}
