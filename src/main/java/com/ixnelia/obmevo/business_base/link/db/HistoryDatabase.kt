package com.ixnelia.obmevo.business_base.link.db

import androidx.room.RoomDatabase

/**
 * Abstract because Room generates the concrete implementation; it declares no DAOs of its own.
 */
abstract class HistoryDatabase : RoomDatabase()
