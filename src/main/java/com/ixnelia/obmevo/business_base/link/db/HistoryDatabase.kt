package com.ixnelia.obmevo.business_base.link.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Abstract because Room generates the concrete implementation; it declares no DAOs of its own.
 */
abstract class HistoryDatabase : RoomDatabase() {

    companion object {
        /**
         * The link's history in history.db: the handshake sent to each device and the slices
         * received, kept from one link to the next.
         */
        fun open(context: Context): HistoryDatabase =
            Room.databaseBuilder(context, HistoryDatabase::class.java, "history.db").build()
    }
}
