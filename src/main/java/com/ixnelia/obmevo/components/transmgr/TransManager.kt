package com.ixnelia.obmevo.components.transmgr

import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import chunk.ChunkWriter
import com.google.protobuf.ByteString
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business_base.link.db.HandShakeEntity
import com.ixnelia.obmevo.business_base.link.db.HistoryDatabase
import com.ixnelia.obmevo.business_base.link.db.SlicesEntity
import com.ixnelia.obmevo.components.transfer.buffer.ByteArrayPayload
import com.ixnelia.obmevo.components.transfer.buffer.DiskBuffer
import com.ixnelia.obmevo.components.transfer.buffer.IntegerPayload
import com.ixnelia.obmevo.cutter.cutters.FileCutter
import com.ixnelia.obmevo.cutter.stream.StaticFileSource
import config.TaskConfig
import historydao.HandshakeDaoImpl
import historydao.SliceDaoImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.BaseLogger
import message.PushMessage
import pack.TransferChannel
import packet.TransportSession
import protocol.FileSegment
import protocol.HandShake
import protocol.TransferSlice
import session.TransferCallback
import task.TaskResult
import task.TaskState
import token.SliceDiskBuffer
import token.TransEntityMapper
import token.TransGroupWrapper
import token.TransToken
import transfer.BufferServerTask
import transfer.ClientTask
import transfer.ServerTask
import transfer.SocketClientTask
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

/**
 * The transfer engine under the client and server transfer managers.
 *
 * Control port (port): one request and one reply per connection (ClientTask and ServerTask), for
 * the link validation and the messages of a session (talk / reply).
 * Data port (port + 1): one kept connection (SocketClientTask and BufferServerTask). The sender
 * first sends the handshake (session HANDSHAKE_SESSION, the HandShake as proto, no data), then
 * one frame per slice (session = slice id, the TransferSlice as proto, the slice bytes as data).
 * The receiver answers the handshake with the ids of the slices it already holds from an earlier,
 * interrupted run of the same handshake, and the sender sends only the others: that is how a
 * transfer resumes. Each slice is answered with the receiver's device status (readSliceBytes).
 * The sender keeps its handshake in handshake_<transId>.pb in the app's data dir until the
 * transfer ends, so a later link to the same device with the same works reuses its slices. Both
 * sides keep this history in HistoryDatabase: the handshake sent to each device, the slices
 * received.
 */
class TransManager : BaseLogger("BX-TRANSMGR", "TransManager") {

    @Volatile
    var token: TransToken? = null

    private var host: String? = null
    private var port: Int = DEFAULT_PORT

    /**
     * Capacity of one slice in bytes.
     */
    var sliceSize: Long = DEFAULT_SLICE_SIZE
        private set

    @Volatile
    var transferredBytes: Long = 0L

    private var cachePath: String = ""

    internal val closables: MutableList<Closeable> = CopyOnWriteArrayList()

    private val cutter = FileCutter()

    private val works = ArrayList<TransGroup<TransEntity>>()
    private var lastFlag: Boolean? = null

    private var scope = newScope()

    private val history: HistoryDatabase by lazy { HistoryDatabase.open(Services.context) }
    private val sliceDao by lazy { SliceDaoImpl(history) }
    private val handshakeDao by lazy { HandshakeDaoImpl(history) }

    @Volatile
    private var stopped = false

    fun init(
        serverIp: String?,
        port: Int?,
        concurrency: Int?,
        sliceBufferCapacity: Long?,
        defaultCachePath: String
    ) {
        logInfo("init($serverIp:$port),concurrency:$concurrency,slice:$sliceBufferCapacity,cache:$defaultCachePath")
        this.host = serverIp
        this.port = port ?: DEFAULT_PORT
        this.sliceSize = sliceBufferCapacity ?: DEFAULT_SLICE_SIZE
        this.cachePath = defaultCachePath
        File(defaultCachePath).mkdirs()
        cutter.init(sliceSize, SEGMENT_SIZE, 0, defaultCachePath)
        transferredBytes = 0L
        stopped = false
        scope.cancel()
        scope = newScope()
    }

    /**
     * Client side: sends msg to the peer's control port and hands the reply to callback.
     */
    fun talk(msg: PushMessage, callback: ((TaskResult<PushMessage>) -> PushMessage)?) {
        val task = ClientTask(
            TransportSession(
                transId = transId(),
                sessionId = msg.id,
                payload = ByteArrayPayload(msg.toByteArray()),
                host = host,
                port = port
            ), TaskConfig.Default.readTimeout()
        )
        closables.add(task)
        scope.launch { runTaskCoroutine(task, this@TransManager, callback) }
    }

    /**
     * Server side: serves the control port. Every request is handed to reply as a PushMessage
     * and what it returns goes back to the peer; a new connection is handed on as an action
     * "connected" message that carries the peer's host.
     */
    fun reply(reply: ((TaskResult<PushMessage>) -> PushMessage)?) {
        val task = ServerTask(port = port, transId = transId()) { result, _ ->
            val message: PushMessage? = when (result.state) {
                TaskState.RECEIVED -> PushMessage.parseFrom(result.data)
                TaskState.CONNECTED -> PushMessage.newBuilder()
                    .setAction("connected")
                    .setHost(result.data?.decodeToString() ?: "")
                    .build()

                else -> null
            }
            val answer = reply?.invoke(TaskResult(result.state, result.message, message, result.code))
            answer?.toByteArray() ?: ByteArray(0)
        }
        closables.add(task)
        scope.launch { startTaskCoroutine(task) }
    }

    fun addWorks(works: Array<TransGroup<TransEntity>>, flagLast: Boolean?) {
        logInfo("addWorks(${works.size}),last:$flagLast")
        this.works.clear()
        this.works.addAll(works)
        this.lastFlag = flagLast
    }

    /**
     * Client side: sends the works given to addWorks.
     */
    fun trans(callback: TransferCallback<TransGroup<TransEntity>>) {
        scope.launch { send(callback) }
    }

    /**
     * Server side: receives the handshake and the slices of the peer and writes its files.
     */
    fun receive(callback: TransferCallback<TransGroup<TransEntity>>) {
        val buffer = SliceDiskBuffer(
            DiskBuffer(File(cachePath, "receive-${hashCode()}.buf").path, sliceSize.toInt()), null
        )
        var progress: Progress? = null
        val task = BufferServerTask(
            port = port + 1,
            bufferFactory = { _, dataLength ->
                if (dataLength > 0) buffer.apply { clear() }.buffer else IntegerPayload(0)
            },
            transId = transId()
        ) { result, writer ->
            when (result.state) {
                TaskState.CONNECTED -> {
                    callback.onStart()
                    ByteArray(0)
                }

                TaskState.RECEIVED -> {
                    if (result.code == HANDSHAKE_SESSION) {
                        val handShake = HandShake.parseFrom(result.protoBytes)
                        progress = Progress(handShake, receivedEntities(handShake))
                        callback.onOverview(handShake)
                        val held = heldSlices(handShake)
                        held.forEach { progress!!.sliceDone(it, callback) }
                        PushMessage.newBuilder()
                            .setAction(ACTION_HANDSHAKE)
                            .setData(ByteString.copyFromUtf8(held.joinToString(",")))
                            .build().toByteArray()
                    } else {
                        val slice = TransferSlice.parseFrom(result.protoBytes)
                        buffer.slice = slice
                        pack(slice, writer!!, callback, progress)
                        callback.readSliceBytes(slice, slice.size)
                    }
                }

                TaskState.EXCEPTION -> {
                    callback.onError(result.code, result.message ?: "", TAG_TRANSFER)
                    ByteArray(0)
                }

                else -> ByteArray(0)
            }
        }
        closables.add(task)
        scope.launch(Dispatchers.IO) { task.run() }
    }

    fun stop(safely: Boolean) {
        logInfo("stop(safely:$safely),closables:${closables.size}")
        stopped = true
        closables.forEach {
            try {
                Closer(it)
            } catch (e: Exception) {
                logError("close $it with exception $e")
            }
        }
        closables.clear()
        scope.cancel()
        if (!safely) {
            cutter.shutDown()
        }
    }

    private fun send(callback: TransferCallback<TransGroup<TransEntity>>) {
        val token = token ?: run {
            callback.onError(0, "no trans token", TAG_TRANSFER)
            return
        }
        callback.onStart()
        val handShake = savedHandShake(token) ?: cutter.addWorks(works).startTransfer(
            token.deviceIdClient, token.deviceIdServer, token.transId ?: -1, lastFlag
        ).also { saveHandShake(token, it) }
        val progress = Progress(handShake, works.flatMap { it.entries })
        callback.onOverview(handShake)

        val client = SocketClientTask(host!!, port + 1, transId(), TaskConfig.Default.readTimeout())
        closables.add(client)
        val connected = client.run()
        if (connected.state == TaskState.EXCEPTION) {
            callback.onError(connected.code, connected.message ?: "", TAG_TRANSFER)
            return
        }
        val hsResult = client.writePacket(
            TransportSession(
                transId = transId(),
                sessionId = HANDSHAKE_SESSION,
                payload = ByteArrayPayload(ByteArray(0)),
                protoBytes = handShake.toByteArray(),
                host = host,
                port = port + 1
            )
        )
        if (hsResult.state != TaskState.RECEIVED) {
            callback.onError(hsResult.code, hsResult.message ?: "", TAG_TRANSFER)
            return
        }
        val held = PushMessage.parseFrom(hsResult.data).data.toStringUtf8()
            .split(",").mapNotNull { it.toIntOrNull() }.toSet()
        logInfo("peer holds slices $held of ${handShake.slicesCount}")

        val queue = TaskQueueProvider()
        handShake.slicesList.forEach { if (it.sliceId in held) progress.sliceDone(it.sliceId, callback) else queue.put(it) }
        val buffer = DiskBuffer(File(cachePath, "send-${hashCode()}.buf").path, sliceSize.toInt())
        val nextSlice = Ref.ObjectRef<TransferSlice>()
        val sent = SendProgressListener(Ref.LongRef(), this, Ref.LongRef(), callback, nextSlice)
        while (!stopped) {
            val slice = queue.poll() ?: break
            nextSlice.element = slice
            buffer.clear()
            try {
                cutter.cut(buffer, slice)
            } catch (e: IOException) {
                callback.onError(5, e.message ?: "cut failed", TAG_CUTTER)
                return
            }
            val result = client.writePacket(
                TransportSession(
                    transId = transId(),
                    sessionId = slice.sliceId,
                    payload = buffer,
                    protoBytes = slice.toByteArray(),
                    host = host,
                    port = port + 1
                )
            )
            if (result.state != TaskState.RECEIVED) {
                callback.onError(result.code, result.message ?: "", TAG_TRANSFER)
                return
            }
            sent(slice.size)
            progress.sliceDone(slice.sliceId, callback)
        }
        client.close()
        closables.remove(client)
    }

    /**
     * Writes the slice into its files (FileCutter.pack) and reports it once it is written.
     */
    private fun pack(
        slice: TransferSlice,
        writer: ChunkWriter,
        callback: TransferCallback<TransGroup<TransEntity>>,
        progress: Progress?
    ) {
        cutter.pack(slice, writer, object : TransferChannel.SliceListener {
            override fun onSliceStart(slice: TransferSlice) {
                logVerbose("pack slice ${slice.sliceId} started")
            }

            override fun onSliceComplete(slice: TransferSlice) {
                val handShake = progress?.handShake ?: return
                rememberSlice(handShake, slice.sliceId)
                transferredBytes += slice.size
                progress.sliceDone(slice.sliceId, callback)
            }

            override fun onSliceFailed(segment: FileSegment, slice: TransferSlice, exception: Exception) {
                callback.onError(5, exception.message ?: "pack failed", TAG_CUTTER)
            }
        })
    }

    private fun transId(): Int = token?.transId ?: -1

    /**
     * Where the sender keeps its handshake until the transfer ends (ClientTransManager deletes it).
     */
    private fun handShakeFile(token: TransToken) = File(Services.context.dataDir, "handshake_${token.transId}.pb")

    private fun savedHandShake(token: TransToken): HandShake? {
        val saved = handshakeDao.findByDevice(token.deviceIdServer ?: "") ?: return null
        val file = File(saved.path)
        if (!file.exists()) return null
        val handShake = HandShake.parseFrom(file.readBytes())
        val ids = works.flatMap { group -> group.entries.map { it.id } }.toSet()
        val savedIds = handShake.groupsList.flatMap { group -> group.transItemsList.map { it.entityId } }.toSet()
        // only the same works resume; other works are cut anew
        return if (handShake.deviceIdTo == token.deviceIdServer && ids == savedIds) handShake else null
    }

    private fun saveHandShake(token: TransToken, handShake: HandShake) {
        val file = handShakeFile(token).apply { writeBytes(handShake.toByteArray()) }
        handshakeDao.insert(
            HandShakeEntity(handShake.transId, handShake.handshakeId, file.path, handShake.timestamp, token.deviceIdServer ?: "")
        )
    }

    private fun heldSlices(handShake: HandShake): List<Int> =
        sliceDao.listSlices(handShake.deviceIdFrom, handShake.transId, handShake.handshakeId).map { it.sliceId }.sorted()

    private fun rememberSlice(handShake: HandShake, sliceId: Int) {
        sliceDao.insert(SlicesEntity(handShake.transId, handShake.handshakeId, handShake.deviceIdFrom, sliceId))
    }

    private fun receivedEntities(handShake: HandShake): List<TransEntity> {
        return handShake.groupsList.flatMap { group ->
            group.transItemsList.map {
                TransEntity(
                    StaticFileSource(it.name, it.filePath, it.fileLength),
                    it.entityId,
                    it.name,
                    it.defaultSaveDir,
                    it.fileType,
                    it.lastModified,
                    it.suggestSaveDir,
                    it.kvExtra,
                    it.relativePath,
                    it.hasSuffix
                )
            }
        }
    }

    /**
     * Tracks which items and groups of a handshake are complete as its slices are done.
     */
    private inner class Progress(val handShake: HandShake, entities: List<TransEntity>) {
        private val byId = entities.associateBy { it.id }
        private val doneSlices = HashSet<Int>()
        private val pending = AtomicInteger(handShake.slicesCount)
        private val items = ConcurrentHashMap<Int, TransEntityMapper>()
        private val groups = ConcurrentHashMap<Int, TransGroupWrapper>()

        init {
            handShake.groupsList.forEach { group ->
                val members = Vector<TransEntity>()
                val groupSlices = LinkedHashSet<Int>()
                group.transItemsList.forEach { item ->
                    val entity = byId[item.entityId] ?: return@forEach
                    members.add(entity)
                    groupSlices.addAll(item.sliceIdsList)
                    items[item.entityId] = TransEntityMapper(
                        item.entityId, entity, item.sliceIdsList.distinct().toMutableList(),
                        group.groupId, item.sliceIdsList.lastOrNull() ?: -1
                    )
                }
                groups[group.groupId] = TransGroupWrapper(
                    TransGroup(group.groupId, group.name, 0L, members),
                    groupSlices.toMutableList()
                )
            }
        }

        @Synchronized
        fun sliceDone(sliceId: Int, callback: TransferCallback<TransGroup<TransEntity>>) {
            if (!doneSlices.add(sliceId)) return
            val slice = handShake.slicesList.firstOrNull { it.sliceId == sliceId } ?: return
            callback.onSliceProceed(slice, pending.decrementAndGet())
            items.values.filter { it.segIds.contains(sliceId) }.forEach { mapper ->
                mapper.removeSegId(sliceId)
                if (mapper.isSegIdsEmpty()) {
                    items.remove(mapper.id)
                    callback.onChildRemoved(mapper.transEntity)
                } else {
                    callback.onChildAdded(mapper.transEntity, mapper.groupId)
                }
            }
            groups.values.filter { it.sliceIds.contains(sliceId) }.forEach { wrapper ->
                wrapper.removeSliceId(sliceId)
                wrapper.transGroup.proceed += slice.size
                if (wrapper.isSliceIdsEmpty()) {
                    groups.remove(wrapper.transGroup.id)
                    callback.onItemAdded(wrapper.transGroup)
                } else {
                    callback.onItemRemoved(wrapper.transGroup)
                }
            }
            if (pending.get() == 0) {
                callback.onFinish()
                callback.onCancel()
            }
        }
    }

    companion object {
        const val DEFAULT_PORT = 20000
        const val DEFAULT_SLICE_SIZE = 20L * 1024L * 1024L
        const val SEGMENT_SIZE = 1024L * 1024L
        const val HANDSHAKE_SESSION = -1
        const val ACTION_HANDSHAKE = "handshake"
        const val TAG_TRANSFER = "BX-TRANSFER"
        const val TAG_CUTTER = "BX-CUTTER"

        private fun newScope() = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
