package com.ixnelia.obmevo.link

import android.app.Application
import chunk.ChunkWriter
import com.ixnelia.obmevo.base.common.utils.Md5Util
import com.ixnelia.obmevo.components.transfer.buffer.ByteArrayPayload
import config.TaskConfig
import app.router.RouterNavigator
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.business_base.link.db.HistoryDatabase
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import historydao.HandshakeDaoImpl
import historydao.SliceDaoImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import packet.TransportSession
import protocol.HandShake
import protocol.TransferSlice
import token.TransToken
import transfer2.ClientTransManager
import transfer2.ServerTransListener
import task.TaskResult
import task.TaskState
import transfer.BufferServerTask
import transfer.SocketClientTask
import transfer2.ServerTransManager
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * The old phone's client transfer manager sends the works, the new phone's server transfer
 * manager writes them; both on this machine over loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransferTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val extra = hashMapOf("deviceBrand" to "brand", "osName" to "Flyme")
    private val slice = 64 * 1024L

    private open class Listener : ServerTransListener {
        val finished = CountDownLatch(1)
        val packed = CountDownLatch(1)
        val transferred = AtomicInteger()
        val errors: MutableList<Int> = Collections.synchronizedList(ArrayList())
        override fun onStart() {}
        override fun onHandShake(handShake: HandShake) {}
        override fun onTransItemFinished(item: TransGroup<TransEntity>) {}
        override fun onTransItemProceed(item: TransGroup<TransEntity>) {}
        override fun onTransItemChildProceed(child: TransEntity, groupId: Int) {}
        override fun onTransItemChildFinished(child: TransEntity) {}
        override fun onSliceTransferred(slice: TransferSlice, proceed: Long) {
            transferred.incrementAndGet()
        }

        override fun onSliceProceed(slice: TransferSlice, pendingCount: Int?, allFinished: Boolean?) = packed.countDown()
        override fun onTransFinished() = finished.countDown()
        override fun onTransferSummary(summary: TransferSummary?) {}
        override fun onError(code: Int, msg: String, errorReason: String) {
            errors += code
        }
    }

    @Before
    fun setUp() {
        LinkFixtures.setUpPhone(app)
        RouterNavigator.init(app, false)
    }

    private fun newPhone(port: Int, listener: ServerTransListener, transId: Int = 5) = ServerTransManager().apply {
        init(null, app, port, 1, slice, tmp.newFolder().path, extra)
        transToken = TransToken("old", "new", transId)
        this.listener = listener
        startReceive()
        LinkFixtures.awaitListening(port + 1)
    }

    private fun oldPhone(port: Int, works: Array<TransGroup<TransEntity>>, listener: ServerTransListener, transId: Int = 5) =
        ClientTransManager().apply {
            init("127.0.0.1", app, port, 1, slice, tmp.newFolder().path, extra)
            transToken = TransToken("old", "new", transId, "127.0.0.1")
            this.listener = listener
            addWorks(works, true)
            registerCallback()
        }

    private fun files(): Pair<List<File>, File> {
        val src = tmp.newFolder("src")
        return listOf(
            LinkFixtures.randomFile(src, "photo.jpg", 200_000),
            LinkFixtures.randomFile(src, "note.txt", 3_000),
            LinkFixtures.randomFile(src, "song.mp3", 90_000)
        ) to tmp.newFolder("restore")
    }

    private fun assertWhole(files: List<File>, dir: File) = files.forEach {
        val copy = File(dir, it.name)
        assertEquals(it.name, it.length(), copy.length())
        assertEquals(it.name, LinkFixtures.md5(it), LinkFixtures.md5(copy))
    }

    @Test
    fun filesArriveWhole() {
        val (files, out) = files()
        val port = LinkFixtures.freePorts()
        val receiving = Listener()
        val server = newPhone(port, receiving)
        val sending = Listener()
        val client = oldPhone(port, LinkFixtures.works(files, out), sending)
        assertTrue(receiving.finished.await(20, TimeUnit.SECONDS))
        assertTrue(sending.finished.await(5, TimeUnit.SECONDS))
        assertWhole(files, out)
        assertTrue(receiving.errors.isEmpty())
        client.terminate(true)
        server.terminate(true)
    }

    /**
     * The new phone's data server waits for the old phone, and then for its next message, for as
     * long as it takes (the user may take minutes to join): no time limit ends its task.
     */
    @Test
    fun newPhoneWaitsForTheOldPhoneWithoutATimeLimit() {
        val port = LinkFixtures.freePorts()
        val server = newPhone(port, Listener())
        val task = server.transComponent.closables.filterIsInstance<BufferServerTask>().single()
        assertEquals(0, (task.socket as ServerSocket).soTimeout)
        Socket("127.0.0.1", port + 1).use {
            assertTrue(LinkFixtures.until(5) { task.acceptedSocket != null })
            assertEquals(0, task.acceptedSocket!!.soTimeout)
        }
        server.terminate(true)
    }

    /** When the old phone hangs up, the new phone's data server lets its port go. */
    @Test
    fun newPhoneClosesItsDataPortWhenTheOldPhoneHangsUp() {
        val port = LinkFixtures.freePorts()
        val server = newPhone(port, Listener())
        val task = server.transComponent.closables.filterIsInstance<BufferServerTask>().single()
        Socket("127.0.0.1", port + 1).close()
        assertTrue(LinkFixtures.until(5) { (task.socket as ServerSocket).isClosed && task.acceptedSocket?.isClosed == true })
        server.terminate(true)
    }

    /** A data receiver of one frame of the given size, listening on port, each result handed to onResult. */
    private fun frameReceiver(port: Int, size: Int, onResult: (TaskResult<*>) -> Unit): BufferServerTask {
        val task = BufferServerTask(port, { _, _ -> ByteArrayPayload(ByteArray(size)).apply { clear() } }, transId = 5) { result, _ ->
            onResult(result)
            ByteArray(0)
        }
        thread { task.run() }
        LinkFixtures.awaitListening(port)
        return task
    }

    /** A frame whose bytes do not match the checksum in its header is not taken as received. */
    @Test
    fun frameWithAWrongChecksumIsNotReceived() {
        val port = LinkFixtures.freePorts()
        val states = Collections.synchronizedList(ArrayList<TaskState>())
        val sent = "slice bytes".toByteArray()
        val task = frameReceiver(port, sent.size) { states += it.state }
        val client = SocketClientTask("127.0.0.1", port, 5, TaskConfig.Default.readTimeout())
        client.run()
        // the bytes changed on the way: the header still carries the checksum of what was sent
        val changed = object : ChunkWriter by ByteArrayPayload(sent.copyOf().also { it[0] = 0 }) {
            override fun md5() = Md5Util.encode(sent)
        }
        client.writePacket(TransportSession(5, 1, changed, ByteArray(0)))
        assertTrue(LinkFixtures.until(5) { TaskState.EXCEPTION in states })
        assertFalse(TaskState.RECEIVED in states)
        client.close()
        task.close()
    }

    /** A frame whose checksum is not to be had keeps its header's size: the receiver reads it to its end. */
    @Test
    fun frameWithoutAChecksumKeepsTheHeaderWhole() {
        val port = LinkFixtures.freePorts()
        val messages = Collections.synchronizedList(ArrayList<String>())
        val sent = "slice bytes".toByteArray()
        val task = frameReceiver(port, sent.size) { messages += it.message.toString() }
        val client = SocketClientTask("127.0.0.1", port, 5, 10_000)
        client.run()
        val unsummed = object : ChunkWriter by ByteArrayPayload(sent) {
            override fun md5() = ""
        }
        thread { client.writePacket(TransportSession(5, 1, unsummed, ByteArray(0))) }
        // the receiver got past the checksum to the payload, and compared the two
        assertTrue(LinkFixtures.until(5) { messages.any { "md5 validate failed" in it } })
        client.close()
        task.close()
    }

    /** The new phone asked to receive again while it receives keeps its one receiver. */
    @Test
    fun repeatedStartReceiveKeepsTheOneReceiver() {
        val (files, out) = files()
        val port = LinkFixtures.freePorts()
        val receiving = Listener()
        val server = newPhone(port, receiving)
        server.startReceive()
        val client = oldPhone(port, LinkFixtures.works(files, out), Listener())
        assertTrue(receiving.finished.await(20, TimeUnit.SECONDS))
        assertWhole(files, out)
        assertTrue(receiving.errors.isEmpty())
        client.terminate(true)
        server.terminate(true)
    }

    @Test
    fun finishedTransferKeepsNoHandshakeToResume() {
        val (files, out) = files()
        val works = LinkFixtures.works(files, out)
        val port = LinkFixtures.freePorts()
        val received = Listener()
        newPhone(port, received).also { server ->
            val sent = Listener()
            val client = oldPhone(port, works, sent)
            assertTrue(received.finished.await(20, TimeUnit.SECONDS))
            assertTrue(sent.finished.await(5, TimeUnit.SECONDS))
            client.terminate(true)
            server.terminate(true)
        }

        // the next link sends the same works again, every slice of them
        val port2 = LinkFixtures.freePorts()
        val again = Listener()
        newPhone(port2, again, 6)
        oldPhone(port2, works, Listener(), 6)
        assertTrue(again.finished.await(20, TimeUnit.SECONDS))
        assertWhole(files, out)
        assertEquals((files.sumOf { it.length() } + slice - 1) / slice, again.transferred.get().toLong())
    }

    @Test
    fun interruptedTransferResumesWithTheMissingSlices() {
        val (files, out) = files()
        val works = LinkFixtures.works(files, out)
        var firstServer: ServerTransManager? = null
        val cut = object : Listener() {
            override fun onSliceTransferred(slice: TransferSlice, proceed: Long) {
                // the link drops while the first slice is answered
                if (transferred.incrementAndGet() == 1) firstServer!!.terminate(true)
            }
        }
        val port = LinkFixtures.freePorts()
        firstServer = newPhone(port, cut)
        val interrupted = Listener()
        val first = oldPhone(port, works, interrupted)
        assertTrue(cut.packed.await(10, TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 10_000
        while (interrupted.errors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(interrupted.errors.isNotEmpty())
        first.terminate(true)
        // the history is kept in history.db: the handshake sent to the new phone, the slices it wrote
        val kept = CompletableFuture.supplyAsync {
            HistoryDatabase.open(app).run {
                val sent = HandshakeDaoImpl(this).findByDevice("new")!!
                SliceDaoImpl(this).listSlices("old", 5, sent.handshakeId).also { close() }
            }
        }.get()
        assertTrue(kept.isNotEmpty())

        // a later link (a new transId) reads it and sends only the missing slices
        val port2 = LinkFixtures.freePorts()
        val resumed = Listener()
        newPhone(port2, resumed, 6)
        val sending = Listener()
        oldPhone(port2, works, sending, 6)
        assertTrue(resumed.finished.await(20, TimeUnit.SECONDS))
        assertWhole(files, out)
        val total = (files.sumOf { it.length() } + slice - 1) / slice
        assertTrue("sent again: ${resumed.transferred.get()} of $total", resumed.transferred.get() < total)
    }
}
