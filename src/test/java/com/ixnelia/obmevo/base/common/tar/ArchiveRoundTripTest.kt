package com.ixnelia.obmevo.base.common.tar

import android.app.Application
import com.ixnelia.obmevo.base.common.utils.ZipUtil
import com.ixnelia.obmevo.base.common.zip.bxzip.CommCompressZipUtils
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArchiveRoundTripTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private fun sampleTree(): File {
        val src = tmp.newFolder("src")
        File(src, "sms").mkdirs()
        File(src, "sms/sms.vmsg").writeText("BEGIN:VMSG\nhello\nEND:VMSG\n")
        File(src, "contacts.vcf").writeBytes(ByteArray(700_000) { (it % 251).toByte() })
        File(src, "empty").mkdirs()
        return src
    }

    private fun assertSameTree(expected: File, actual: File) {
        expected.walk().filter { it.isFile }.forEach {
            val copy = File(actual, it.relativeTo(expected).path)
            assertTrue(copy.path, copy.isFile)
            assertTrue(copy.path, it.readBytes().contentEquals(copy.readBytes()))
        }
    }

    @Test
    fun tarRoundTripKeepsFilesAndEmptyFolders() {
        val src = sampleTree()
        var bytes = 0L
        val tar = BxTar.compressToFile(src.path, File(tmp.root, "out/data").path, false, false, {}) { bytes += it }
        assertNotNull(tar)
        assertEquals(File(tmp.root, "out/data.tar"), tar)
        assertEquals(700_000L + File(src, "sms/sms.vmsg").length(), bytes)

        val dest = tmp.newFolder("dest")
        assertTrue(BxTar.decompressFromFile(tar!!.path, dest.path, true))
        assertSameTree(src, dest)
        assertTrue(File(dest, "empty").isDirectory)
        assertFalse(tar.exists())
    }

    @Test
    fun aCutShortArchiveFailsAndIsKept() {
        val tar = BxTar.compressToFile(sampleTree().path, File(tmp.root, "out/data").path, false, false, {})!!
        // The first 100 KB only, as an interrupted transfer leaves it: it ends inside contacts.vcf.
        val cut = File(tmp.root, "cut.tar")
        cut.writeBytes(tar.readBytes().copyOf(100_000))

        assertFalse(BxTar.decompressFromFile(cut.path, tmp.newFolder("partial").path, true))
        assertTrue(cut.exists())
    }

    @Test
    fun archiveEntriesOutsideTheDestinationAreNotWritten() {
        val tar = File(tmp.root, "bad.tar")
        TarArchiveOutputStream(tar.outputStream()).use { out ->
            for ((name, text) in listOf("../escaped.txt" to "x", "ok.txt" to "fine")) {
                val entry = TarArchiveEntry(name)
                entry.size = text.length.toLong()
                out.putArchiveEntry(entry)
                out.write(text.toByteArray())
                out.closeArchiveEntry()
            }
        }
        val zip = File(tmp.root, "bad.zip")
        ZipArchiveOutputStream(zip).use { out ->
            for ((name, text) in listOf("../escaped2.txt" to "x", "ok2.txt" to "fine")) {
                out.putArchiveEntry(ZipArchiveEntry(name))
                out.write(text.toByteArray())
                out.closeArchiveEntry()
            }
        }
        val dest = tmp.newFolder("box")
        BxTar.decompressFromFile(tar.path, dest.path, false)
        val zipResult = CommCompressZipUtils().unzipFile(zip, dest, false)

        assertEquals("fine", File(dest, "ok.txt").readText())
        assertEquals("fine", File(dest, "ok2.txt").readText())
        assertFalse(File(tmp.root, "escaped.txt").exists())
        assertFalse(File(tmp.root, "escaped2.txt").exists())
        assertFalse(zipResult)
    }

    @Test
    fun zipRoundTripNamesEntriesFromTheBaseFolder() {
        // zipFolder takes the folder's own files (not its sub-folders).
        val src = tmp.newFolder("flat")
        File(src, "bookmarks.xml").writeText("<bookmarks/>")
        File(src, "browser.db").writeBytes(ByteArray(20_000) { it.toByte() })
        val zip = File(tmp.root, "backup.zip")
        ZipUtil.zipFolder(src.path, src.canonicalPath + File.separator, zip.path, false)

        val dest = tmp.newFolder("restore")
        ZipUtil.unzipFile(zip, dest.path, true)
        assertSameTree(src, dest)
        assertFalse(zip.exists())
    }
}
