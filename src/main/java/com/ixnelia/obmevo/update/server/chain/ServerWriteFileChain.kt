/*
 * An IUpdateChain link whose handle and setNext both leave their arguments unused.
 */
package com.ixnelia.obmevo.update.server.chain

import com.ixnelia.obmevo.update.IUpdateChain
import com.ixnelia.obmevo.update.UpdateListener

class ServerWriteFileChain : IUpdateChain {
    override fun handle(listener: UpdateListener?) {

    }

    override fun setNext(next: IUpdateChain?) {

    }
}
