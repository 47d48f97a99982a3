/*
 * Single-method callback that receives the chosen numeric file type codes.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

fun interface TypeSelectListener {
    fun onTypesSelected(fileTypes: List<Int>)
}
