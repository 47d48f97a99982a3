package com.ixnelia.obmevo.link

import android.app.Application
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.components.transmgr.TransManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import protocol.HandShake
import protocol.TransferSlice
import session.TransferCallback
import token.TransToken
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The transfer engine under the transfer managers: files arrive whole, and a transfer cut off
 * after its first slice resumes with the slices the receiver does not hold yet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResumeTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val slice = 64 * 1024L

    private open class Callback : TransferCallback<TransGroup<TransEntity>> {
        val finished = CountDownLatch(1)
        val packed = CountDownLatch(1)
        val answered = AtomicInteger()
        val errors = AtomicInteger()
        override fun onFinish() {}
        override fun onCancel() = finished.countDown()
        override fun onChildAdded(child: TransEntity, groupId: Int) {}
        override fun onChildRemoved(child: TransEntity) {}
        override fun onOverview(overview: HandShake) {}
        override fun readSliceBytes(slice: TransferSlice, proceed: Long): ByteArray {
            answered.incrementAndGet()
            return ByteArray(0)
        }

        override fun onItemAdded(item: TransGroup<TransEntity>) {}
        override fun onSliceProceed(slice: TransferSlice, pendingCount: Int?) = packed.countDown()
        override fun onItemRemoved(item: TransGroup<TransEntity>) {}
        override fun onError(code: Int, msg: String, extra: String) {
            errors.incrementAndGet()
        }
    }

    private fun receiver(port: Int, callback: Callback) = TransManager().apply {
        init(null, port, 1, slice, tmp.newFolder().path)
        token = TransToken("old", "new", 9)
        receive(callback)
        // the sender connects at once: wait until the data port (port + 1) listens
        LinkFixtures.awaitListening(port + 1)
    }

    private fun sender(port: Int, works: Array<TransGroup<TransEntity>>, callback: Callback) = TransManager().apply {
        init("127.0.0.1", port, 1, slice, tmp.newFolder().path)
        token = TransToken("old", "new", 9, "127.0.0.1")
        addWorks(works, true)
        trans(callback)
    }

    @Test
    fun cutOffTransferResumesAndArrivesWhole() {
        LinkFixtures.setUpPhone(RuntimeEnvironment.getApplication())
        val src = tmp.newFolder("src")
        val out = tmp.newFolder("out")
        val files = listOf(
            LinkFixtures.randomFile(src, "video.mp4", 220_000),
            LinkFixtures.randomFile(src, "a.txt", 1_000),
            LinkFixtures.randomFile(src, "b.bin", 80_000)
        )
        val works = LinkFixtures.works(files, out)

        var first: TransManager? = null
        val cut = object : Callback() {
            override fun readSliceBytes(slice: TransferSlice, proceed: Long): ByteArray {
                // the link drops while the first slice is answered
                if (answered.incrementAndGet() == 1) first!!.stop(true)
                return ByteArray(0)
            }
        }
        val port = LinkFixtures.freePorts()
        first = receiver(port, cut)
        val interrupted = Callback()
        val firstSender = sender(port, works, interrupted)
        assertTrue(cut.packed.await(10, TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 10_000
        while (interrupted.errors.get() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(interrupted.errors.get() > 0)
        firstSender.stop(true)

        val port2 = LinkFixtures.freePorts()
        val resumed = Callback()
        val second = receiver(port2, resumed)
        val sending = Callback()
        sender(port2, works, sending)
        assertTrue(resumed.finished.await(20, TimeUnit.SECONDS))
        assertTrue(sending.finished.await(5, TimeUnit.SECONDS))
        files.forEach {
            val copy = File(out, it.name)
            assertEquals(it.name, it.length(), copy.length())
            assertEquals(it.name, LinkFixtures.md5(it), LinkFixtures.md5(copy))
        }
        val total = (files.sumOf { it.length() } + slice - 1) / slice
        assertTrue("sent again: ${resumed.answered.get()} of $total", resumed.answered.get() in 1 until total)
        second.stop(true)
    }
}
