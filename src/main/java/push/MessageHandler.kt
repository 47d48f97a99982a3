/*
 * Contract for code that processes one received push message and may return bytes to send back.
 */
package push

import message.PushMessage

interface MessageHandler {
    /**
     * 消息处理
     * 返回: 数据消息回执，其他消息无回执
     */
    fun handle(msg: PushMessage): ByteArray?
}
