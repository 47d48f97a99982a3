package com.ixnelia.obmevo.base.logger.core

import android.app.Application
import logging.BaseLogger
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException
import com.meizu.datamigration.backup.utils.Logger2 as BackupLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogFileTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var dir: File

    private object Worker : BaseLogger("BX-TEST")

    @Before
    fun open() {
        dir = tmp.newFolder("log")
        Logger2.init(dir.path, tmp.root.path, "obmevo")
    }

    @After
    fun shut() {
        Logger2.close()
        Logger2.setMaxLogSize(5 * 1024 * 1024)
    }

    private fun current() = File(dir, "obmevo.log")
    private fun previous() = File(dir, "_obmevo.log")

    @Test
    fun linesGoToTheFileAndRollOverPastTheLimit() {
        Logger2.setMaxLogSize(300)
        Worker.logInfo("first line")
        Logger2.flush()
        val first = current().readText()
        assertTrue(first, first.contains("BX-TEST[Worker][tid@") && first.contains("][first line]"))
        assertFalse(previous().exists())

        repeat(10) { Worker.logDebug("filler $it") }
        Logger2.flush()
        Worker.logWarn("after the limit")
        Logger2.flush()

        // The full file became the previous part; the new one starts after it.
        assertTrue(previous().readText().contains("first line"))
        val now = current().readText()
        assertTrue(now.contains("after the limit"))
        assertFalse(now.contains("first line"))
    }

    @Test
    fun oldFacadeWritesTheCauseAndCloseStopsTheFile() {
        BackupLog.error("restore failed", IOException("disk gone"))
        Logger2.flush()
        val text = current().readText()
        assertTrue(text.contains("restore failed") && text.contains("java.io.IOException: disk gone"))
        assertTrue(text.contains("\tat "))

        Logger2.close()
        Worker.logError("after close")
        Logger2.flush()
        assertFalse(current().readText().contains("after close"))
    }
}
