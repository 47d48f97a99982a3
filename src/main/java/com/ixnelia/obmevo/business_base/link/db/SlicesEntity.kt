package com.ixnelia.obmevo.business_base.link.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A slice the receiving side has written, by sending device and handshake.
 */
@Entity(tableName = "slices")
data class SlicesEntity(
    val transId: Int,
    val handshakeId: Int,
    val deviceId: String,
    @PrimaryKey val sliceId: Int
)
