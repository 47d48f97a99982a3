/*
 * One step in a send chain, run as a suspending call on a BoxingSender.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

interface SendAction {
    suspend fun execute(sender: BoxingSender)
}
