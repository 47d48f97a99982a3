package config

/**
 * Settings of the socket tasks of a transfer: wire versions, timeouts and retries. Default holds
 * the values every task uses; defaultConfig() hands them to a task as one object. A server waits
 * for its peer, and a socket for its peer's next message, without a time limit (0): their callers
 * handle no timeout.
 */
class TaskConfig(
    val connectTimeout: Int = Default.connectTimeout(),
    val readTimeout: Int = Default.readTimeout(),
    val retryCount: Int = Default.retryCount(),
    val retryInterval: Long = Default.retryInterval()
) {
    object Default {
        const val CONNECT_TIME_OUT = 5000

        fun protocolVersion(): Int = 3
        fun transVersion(): Int = 3
        fun protoVersion(): Int = protocolVersion()
        /** Added to this build's link version (LinkState.versionCode): the setting bx.version.offset, 0 by default. */
        fun versionOffset(): Int = Integer.getInteger("bx.version.offset", 0)
        fun connectTimeout(): Int = CONNECT_TIME_OUT
        fun acceptTimeout(): Int = 0
        fun readTimeout(): Int = 0
        fun lingerTime(): Int = 0
        fun retryCount(): Int = 3
        fun retryInterval(): Long = 500L
        fun defaultFlags(): Int = 0
    }

    companion object {
        fun defaultConfig(): TaskConfig = TaskConfig()
    }
}
