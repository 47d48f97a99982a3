/*
 * Contract for a chain link: setNext wires the successor, and handle starts processing.
 */
package com.ixnelia.obmevo.update

interface IUpdateChain {
    fun handle(updateListener: UpdateListener?)
    fun setNext(next: IUpdateChain?)
}
