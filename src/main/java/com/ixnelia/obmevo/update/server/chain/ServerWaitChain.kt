/*
 * A chain step that keeps a ServerSocket and whose handleSelf always returns null as its
 * UpdateError.
 */
package com.ixnelia.obmevo.update.server.chain

import com.ixnelia.obmevo.update.AbUpdateChain
import com.ixnelia.obmevo.update.UpdateError
import com.ixnelia.obmevo.update.UpdateListener
import java.net.ServerSocket

class ServerWaitChain(val socket: ServerSocket) : AbUpdateChain() {
    override fun handleSelf(listener: UpdateListener?): UpdateError? {
        return null
    }
}
