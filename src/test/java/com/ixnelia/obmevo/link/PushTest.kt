package com.ixnelia.obmevo.link

import android.app.Application
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.components.transfer.buffer.ByteArrayPayload
import com.ixnelia.obmevo.components.transfer.buffer.IntegerPayload
import message.MessageType
import message.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import packet.TransportSession
import task.TaskState
import transfer.SimpleServerTask
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Push messages between the phones: at the end of a transfer both send theirs at nearly the same
 * moment, so the next message may already wait in the stream behind the one being read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTest {

    @Test
    fun messagesBackToBackInOneStreamAreReadOneByOne() {
        val terminate = MessageTemplates.terminateSyncSignMessage
        val ack = terminate.toBuilder().setType(MessageType.ACK).build()
        val stream = ByteArrayOutputStream()
        val sender = SimpleServerTask().apply { outputStream = stream }
        listOf(terminate, ack).forEach {
            assertEquals(TaskState.SENT, sender.write(TransportSession(-1, 0, ByteArrayPayload(it.toByteArray()), null)).state)
        }

        // read as PushManager.listenLoop reads them
        val receiver = SimpleServerTask().apply { inputStream = ByteArrayInputStream(stream.toByteArray()) }
        val received = List(2) {
            val result = receiver.receive({ _, l -> IntegerPayload(l.toInt()) }, { it.byteArray() })
            assertEquals(TaskState.RECEIVED, result.state)
            PushMessage.parseFrom(result.data!!.byteArray())
        }
        assertEquals(listOf(terminate, ack), received)
    }
}
