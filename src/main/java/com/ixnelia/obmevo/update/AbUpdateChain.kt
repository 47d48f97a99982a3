/*
 * Base link of a chain of update steps: handle runs this step's handleSelf and passes the same
 * listener on to the next link only when that returns null.
 */
package com.ixnelia.obmevo.update

import com.ixnelia.obmevo.update.UpdateConstants.ERROR_SOCKET

abstract class AbUpdateChain : IUpdateChain {

    private var mNextUpdateChain: IUpdateChain? = null

    abstract fun handleSelf(updateListener: UpdateListener?): UpdateError?

    override fun handle(updateListener: UpdateListener?) {
        // An error result stops the chain, and any thrown Exception also stops it and is reported
        // as ERROR_SOCKET whatever its cause.
        try {
            val updateError = handleSelf(updateListener)
            if (updateError == null) {
                mNextUpdateChain?.handle(updateListener)
            } else {
                updateListener?.onError(updateError)
            }
        } catch (e: Exception) {
            updateListener?.onError(UpdateError(ERROR_SOCKET, e))
        }
    }

    override fun setNext(next: IUpdateChain?) {
        mNextUpdateChain = next
    }
}
