/*
 * Runs a push channel over a single transfer task, acting either as a server on a port or as a
 * socket client to a host. start must run before listenLoop or send. listenLoop reads frames until
 * the transfer ends. On an ACK it releases the sender waiting on that id. On a CON it replies with
 * an ACK carrying the registered handler's bytes. Every parsed message also goes to each callback.
 * send writes a message and, unless it is NON, blocks up to one second on a per-id latch that
 * listenLoop counts down.
 */
package push

import message.MessageType
import message.PushMessage
import config.TaskConfig
import com.google.protobuf.ByteString
import com.ixnelia.obmevo.components.transfer.buffer.ByteArrayPayload
import com.ixnelia.obmevo.components.transfer.buffer.IntegerPayload
import task.TaskResult
import task.TaskState
import packet.TransportSession
import logging.BaseLogger
import transfer.SimpleServerTask
import transfer.SocketClientTask
import transfer.TransferTask
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class PushManager : BaseLogger("BX-TRANSMGR", "PushMgr") {

    private val threads = ArrayList<Thread>()
    /**
     * Every callback receives every parsed message, whatever its type. Iteration, add and remove
     * all lock the set, so changes never interleave with a delivery.
     */
    private val msgCallbacks: MutableSet<MessageHandler> =
        Collections.synchronizedSet(HashSet())
    /**
     * Null until start runs. A later start terminates the current task before creating a new one.
     */
    private var client: TransferTask<TaskResult<ByteArray>>? = null
    /**
     * Maps a message code to the handler whose return value becomes the ACK payload for CON
     * messages. Each code holds at most one handler, and a later registration replaces the earlier
     * one.
     */
    private val handlers = ConcurrentHashMap<Int, MessageHandler>()
    /**
     * Holds one latch per outstanding message id. send creates it and listenLoop counts it down
     * when an ACK with the same id arrives.
     */
    private val replyLatches = ConcurrentHashMap<Int, CountDownLatch>()

    /**
     * Blocks the calling thread, reading one frame per iteration. It stops on an EXCEPTION or
     * FINISHED state, or when the thread is interrupted. If start has not run, client!! throws.
     */
    fun listenLoop() {
        do {

            logError("reply lock obtained,reading....")
            val client = client!!
            // The first lambda turns the announced data length into an IntegerPayload of that
            // length cast to Int. The second lambda takes the bytes of the received data.
            val result = client.receive({
                _: ByteArray, dataLength: Long ->
                IntegerPayload(dataLength.toInt())
            }, { it.byteArray() })
            if (result.state == TaskState.RECEIVED) {
                try {
                    val msg = PushMessage.parseFrom(result.data!!.byteArray())
                    if (msg.type == MessageType.ACK) {
                        // An ACK whose id has no latch, for example because the sender has already
                        // timed out, is only logged.
                        if (replyLatches.containsKey(msg.id)) {
                            replyLatches[msg.id]?.countDown()
                            logError("reply push msg ${msg.describe()}received")
                        } else {
                            logError("reply push msg ${msg.describe()}received,abort this reply")
                        }

                    }
                    if (msg.type == MessageType.CON) {
                        logError("received push msg ${msg.describe()} ")
                        // With no handler for msg.code, data is null and the ACK is sent without a
                        // payload.
                        val data = handlers[msg.code]?.handle(msg)
                        // Copying msg keeps its id, so the sender's latch for that id is released.
                        val msgBuilder: PushMessage.Builder = PushMessage.newBuilder(msg)
                        msgBuilder.setType(MessageType.ACK)
                        if (data != null) {
                            val datagram: ByteString =
                                ByteString.copyFrom(data)
                            msgBuilder.setPayload(datagram)
                        }
                        this.client!!.write(
                            TransportSession(
                                -1,
                                hashCode(),
                                ByteArrayPayload(
                                    msgBuilder.build().toByteArray()
                                ),
                                null
                            )
                        )
                        logError("reply push msg ${msg.describe()} finished,with reply data ${data}")
                    }

                    if (msg.type == MessageType.NON) {
                        logError("received push msg ${msg.describe()}, without reply ")
                    }

                    // Callbacks run after any ACK reply has been written. Their return values are
                    // ignored.
                    synchronized(msgCallbacks) {
                        msgCallbacks.forEach {
                            it.handle(msg)
                        }
                    }
                } catch (e: Exception) {
                    // A parse or handler failure is only logged, and the loop keeps reading.
                    e.printStackTrace()
                    logError("listen with exception " + e.message)
                }
            }
            // Any state other than these two, including RECEIVED, leads to another read.
            if (result.state == TaskState.EXCEPTION || result.state == TaskState.FINISHED) {
                logError("received exception $result")
                break
            }

        } while (!Thread.currentThread().isInterrupted())
    }

    private fun PushMessage.describe(): String =
        "code:$code,type:$type,action:$action,msg:$msg"

    /**
     * Returns true when a NON message is written, or when an ACK for msg.id arrives within one
     * second. Returns false when there is no client, the write is not SENT, the wait times out or
     * the wait is interrupted.
     */
    fun send(msg: PushMessage): Boolean {
        logInfo("push msg ${msg.describe()}")
        val client = client
        if (client != null) {
            val lock = CountDownLatch(1)
            if (msg.type != MessageType.NON) {
                // The latch is registered before the write, so an ACK that arrives immediately
                // after still finds it.
                replyLatches[msg.id] = lock
            }
            val result = client.write(
                TransportSession(
                    -1,
                    hashCode(),
                    ByteArrayPayload(msg.toByteArray()),
                    null
                )
            )

//let's wait a while
            if (result.state == TaskState.SENT) {
                if (msg.type == MessageType.NON) {
                    return true
                }
                logError("reply lock waiting....")
                try {
                    lock.await(1, TimeUnit.SECONDS)
                    replyLatches.remove(msg.id)
                    // A count of 0 means listenLoop counted the latch down. A timed-out await
                    // leaves the count at 1.
                    if (lock.count.toInt() == 0) {
                        logError("reply lock finished....")
                        return true
                    }

                } catch (e: InterruptedException) {
                    replyLatches.remove(msg.id)
                    logError("waiting reply timeout...")
                }
            }

            // The two-argument remove deletes the entry only while it still maps to this latch, so
            // a newer send with the same id keeps its own latch.
            replyLatches.remove(msg.id, lock)
            logInfo("push failed with result: $result")

        } else {
            logInfo("push cmd " + msg.describe() + " failed ,with pusher client not started yet")

        }
        return false
    }

    fun addCallback(receiver: MessageHandler) {
        synchronized(msgCallbacks) {
            msgCallbacks.add(receiver)
        }
    }

    /**
     * A null host makes this side a server on port. Otherwise it connects to host:port as a
     * client, using the default read timeout.
     */
    fun start(host: String?, port: Int) {
        logInfo("start invoked($host:$port)")
        if (client != null) {
            terminate()
        }
        logInfo("starting....")
        client = if (host == null) {
            SimpleServerTask(port, -1, 0)
        } else {
            SocketClientTask(host = host, port = port, soTimeout = TaskConfig.defaultConfig().readTimeout)
        }
        val result = client!!.run()

        logInfo("$client started")
    }

    fun registerHandler(code: Int, receiver: MessageHandler) {
        handlers[code] = receiver
    }

    /**
     * Clearing the map means later ACKs for pending ids are only logged. Senders that are already
     * waiting still hold their latch and wait out the timeout.
     */
    fun terminate() {
        logInfo("terminate $client,${threads.size}")
        replyLatches.clear()
        client?.close()
        threads.forEach {
            it.interrupt()
        }
        logInfo("terminate finished")

    }

    fun removeCallback(receiver: MessageHandler) {
        synchronized(msgCallbacks) {
            msgCallbacks.remove(receiver)
        }
    }

    fun unregisterHandler(code: Int) {
        handlers.remove(code)
    }
}
