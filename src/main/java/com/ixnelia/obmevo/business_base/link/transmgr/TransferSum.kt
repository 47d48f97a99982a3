/*
 * Transfer totals for one file type; every field except fileType can be updated in place.
 */
package com.ixnelia.obmevo.business_base.link.transmgr

import androidx.annotation.Keep

@Keep
data class TransferSum(
    val fileType: Int,
    var impreciseSum: Long,
    var processedSum: Long,
    var displayCount: Int
)
