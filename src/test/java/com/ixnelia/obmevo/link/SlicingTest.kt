package com.ixnelia.obmevo.link

import android.app.Application
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.components.transfer.buffer.DiskBuffer
import com.ixnelia.obmevo.cutter.cutters.FileCutter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pack.TransferChannel
import protocol.TransferSlice
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The sender cuts its files into slices of at most the slice size (a file may span slices and a
 * slice may hold several files); the receiver writes each slice back into the files.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlicingTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun slicesOfAtMostTheSliceSizeReassembleIntoTheSameFiles() {
        Services.init(RuntimeEnvironment.getApplication())
        val src = tmp.newFolder("src")
        val out = tmp.newFolder("out")
        val files = listOf(
            LinkFixtures.randomFile(src, "big.bin", 150_000),
            LinkFixtures.randomFile(src, "small.txt", 10_000),
            LinkFixtures.randomFile(src, "empty.dat", 0),
            LinkFixtures.randomFile(src, "tail.bin", 70_000)
        )
        val sliceSize = 64 * 1024L
        val sender = FileCutter().apply { init(sliceSize, 1024 * 1024, 0, tmp.newFolder("c1").path) }
        val handShake = sender.addWorks(LinkFixtures.works(files, out).toList()).startTransfer("old", "new", 5, true)

        assertTrue(handShake.slicesCount >= 4)
        handShake.slicesList.forEach { assertTrue(it.size <= sliceSize) }
        assertEquals(files.sumOf { it.length() }, handShake.totalSize)
        assertEquals(files.size, handShake.groupsList.single().transItemsCount)

        val receiver = FileCutter().apply { init(sliceSize, 1024 * 1024, 0, tmp.newFolder("c2").path) }
        val done = CountDownLatch(handShake.slicesCount)
        val failures = ArrayList<String>()
        val listener = object : TransferChannel.SliceListener {
            override fun onSliceStart(slice: TransferSlice) {}
            override fun onSliceComplete(slice: TransferSlice) = done.countDown()
            override fun onSliceFailed(segment: protocol.FileSegment, slice: TransferSlice, exception: Exception) {
                failures += "${segment.name}: ${exception.message}"
            }
        }
        // slices are packed in another order than they were cut
        handShake.slicesList.reversed().forEach { slice ->
            val buffer = DiskBuffer(File(tmp.root, "slice-${slice.sliceId}").path, sliceSize.toInt())
            sender.cut(buffer, slice)
            assertEquals(slice.size, buffer.dataSize())
            receiver.pack(slice, buffer, listener)
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertTrue(failures.toString(), failures.isEmpty())
        files.forEach {
            val copy = File(out, it.name)
            assertEquals(it.name, it.length(), copy.length())
            assertEquals(it.name, LinkFixtures.md5(it), LinkFixtures.md5(copy))
        }
    }

    @Test
    fun aFileGoneBeforeTheSendLeavesTheFilesBeforeItInTheHandshake() {
        Services.init(RuntimeEnvironment.getApplication())
        val src = tmp.newFolder("src")
        val kept = LinkFixtures.randomFile(src, "small.txt", 10_000)
        val gone = LinkFixtures.randomFile(src, "gone.bin", 10_000)
        val works = LinkFixtures.works(listOf(kept, gone), tmp.newFolder("out")).toList()
        gone.delete()
        val sender = FileCutter().apply { init(64 * 1024L, 1024 * 1024, 0, tmp.newFolder("c1").path) }
        val handShake = sender.addWorks(works).startTransfer("old", "new", 5, true)

        assertEquals(kept.length(), handShake.totalSize)
        assertEquals(listOf(kept.name), handShake.slicesList.flatMap { s -> s.segmentsList.map { it.name } })
    }
}
