/*
 * Logging contract with five levels, each taking a nullable tag, a nullable extra and a message.
 */
package logger

interface LogSink {
    fun v(tag: String?, extra: String?, msg: String)

    fun d(tag: String?, extra: String?, msg: String)

    fun i(tag: String?, extra: String?, msg: String)

    fun w(tag: String?, extra: String?, msg: String)

    fun e(tag: String?, extra: String?, msg: String)
}
