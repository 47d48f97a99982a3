/*
 * Mutable holder of selected and total counts and sizes, zero by default.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect

data class CacheSummary(
    var selectCount:Int = 0,
    var count:Int = 0,
    var selectSize:Long = 0L,
    var size:Long = 0L
)
