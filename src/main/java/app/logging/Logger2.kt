/*
 * Holds one optional global sink and an on/off switch. log builds its message lazily and hands it
 * to that sink.
 */
package app.logging

import kotlin.jvm.JvmStatic

object Logger2 {

    private var sink: LogSink? = null

    @JvmField
    var enabled = true

    @JvmStatic
    fun log(msgProvider: () -> String) {
        if (enabled) {
            // Because of the safe call, the provider runs only when logging is enabled and a sink
            // is set, so a costly message is never built for nothing.
            sink?.write(msgProvider())
        }
    }

    fun setSink(sink: LogSink?) {
        Logger2.sink = sink
    }
}
