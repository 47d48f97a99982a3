/*
 * Holds a nullable list of per-type TransferSum totals, kept intact by Keep under code shrinking.
 */
package com.ixnelia.obmevo.business_base.link.transmgr

import androidx.annotation.Keep

@Keep
data class TransferSummary(val transferSums: List<TransferSum>?)
