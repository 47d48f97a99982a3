/*
 * Declares the callback that takes each finished log message string and writes it out.
 */
package app.logging

/** 处理日志信息输出的回调。 */
interface LogSink {

    fun write(msg: String)
}
