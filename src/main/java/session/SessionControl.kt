/*
 * Session control: talk optionally sends a message with a result-mapping callback; terminate ends
 * the session.
 */
package session

import message.PushMessage
import task.TaskResult

interface SessionControl<T> {
    fun talk(send: PushMessage? = null, callback: ((TaskResult<PushMessage>) -> PushMessage)? = null)
    fun terminate(safe: Boolean, fromAction: String? = null)
}
