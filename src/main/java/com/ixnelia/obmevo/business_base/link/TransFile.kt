/*
 * An immutable id with mutable url, size, name and type fields.
 */
package com.ixnelia.obmevo.business_base.link

import androidx.annotation.Keep

@Keep
data class TransFile(
    val id: String,
    var url: String,
    var size: Long,
    var name: String,
    var type: Int
)
