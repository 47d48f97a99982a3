/*
 * Declares an abstract Room database whose three accessors each hand out a different DAO type.
 */
package com.ixnelia.obmevo.business.boxing.utils.continuation.db

import androidx.room.RoomDatabase
import app.transfer.db.FileDao
import app.transfer.db.GroupDao
import app.transfer.db.RecordDao

abstract class CtDb : RoomDatabase() {
    abstract fun sessionDao(): RecordDao
    abstract fun transferDao(): GroupDao
    abstract fun contentDao(): FileDao
}
