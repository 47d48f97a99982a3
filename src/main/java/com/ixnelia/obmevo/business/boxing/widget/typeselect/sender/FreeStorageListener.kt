/*
 * Callback contract that hands an implementer a single Long named freeStorage.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

interface FreeStorageListener {
    fun onFreeStorage(freeStorage: Long)
}
