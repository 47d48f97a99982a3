/*
 * Single-method callback that reports restore progress as an integer percent.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

fun interface ProgressCallback {

    fun onPercent(pgs: Int)
}
