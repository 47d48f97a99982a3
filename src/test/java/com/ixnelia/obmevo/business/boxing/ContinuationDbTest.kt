package com.ixnelia.obmevo.business.boxing

import androidx.room.Room
import com.ixnelia.obmevo.business.boxing.utils.continuation.ContinuationRecorder
import com.ixnelia.obmevo.business.boxing.utils.continuation.db.CtDb
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The continuation records (a resumed receive): CtDb opens with its schema and reads a record's groups and files back. */
@RunWith(RobolectricTestRunner::class)
class ContinuationDbTest {
    @Test
    fun storedRecordIsReadBackWithItsGroupsAndFiles() {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CtDb::class.java, "ctDb.db")
            .allowMainThreadQueries().build()
        val sql = db.openHelper.writableDatabase
        sql.execSQL("INSERT INTO ctRecord (uniqueId, createTime) VALUES (?, ?)", arrayOf("old-new", 5L))
        sql.execSQL("INSERT INTO ctGroup (uniqueId, parentId, groupId, name, proceed) VALUES (?, ?, ?, ?, ?)",
            arrayOf("g1", "old-new", 3, "photos", 40L))
        sql.execSQL("INSERT INTO ctFile (parentId, fileBean, isComplete) VALUES (?, ?, ?)",
            arrayOf("g1", """{"url":"/sdcard/DCIM/a.jpg"}""", 1))
        sql.execSQL("INSERT INTO ctFile (parentId, fileBean, isComplete) VALUES (?, ?, ?)",
            arrayOf("g2", """{"url":"/sdcard/DCIM/b.jpg"}""", 0))

        assertEquals(5L, db.sessionDao().findRecord("old-new")!!.createTime)
        assertNull(db.sessionDao().findRecord("new-old"))
        val group = db.transferDao().listGroupsByParent("old-new").single()
        assertEquals(listOf(3, 40L, "photos"), listOf(group.groupId, group.proceed, group.name))
        val file = db.contentDao().listFilesByParent("g1").single()
        assertEquals("/sdcard/DCIM/a.jpg", file.fileBean.url)
        assertEquals(true, file.isComplete)
        db.close()
    }

    /** Resuming for a pair of phones with no stored record fails to the sender instead of on the record thread. */
    @Test
    fun fetchingAPairWithNoRecordFailsToTheCaller() {
        AppStart.start(RuntimeEnvironment.getApplication())
        val failure = runCatching {
            runBlocking { withTimeout(5000) { ContinuationRecorder.fetchRecordSuspend("old", "new") } }
        }.exceptionOrNull()
        assertEquals("no record to send", failure?.message)
    }
}
