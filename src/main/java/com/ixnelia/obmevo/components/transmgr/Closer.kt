/*
 * Function object that closes whichever Closeable it is given.
 */
package com.ixnelia.obmevo.components.transmgr

import java.io.Closeable

internal object Closer : (Closeable) -> Unit {
    override fun invoke(it: Closeable) {
        it.close()
    }
}
