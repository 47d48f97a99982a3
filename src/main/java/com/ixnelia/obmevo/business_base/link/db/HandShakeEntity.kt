package com.ixnelia.obmevo.business_base.link.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The handshake last sent to a device: where its file is kept and when it was made. One row per
 * device.
 */
@Entity(tableName = "handshake")
data class HandShakeEntity(
    val transId: Int,
    val handshakeId: Int,
    val path: String,
    val ts: Long,
    @PrimaryKey val deviceId: String
)
