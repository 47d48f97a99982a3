package task

/**
 * Result of one socket task step: its state, a message for the log, the data read or sent, a
 * code (session id or error code) and the raw protobuf header bytes when there are any.
 */
class TaskResult<T>(
    var state: TaskState? = null,
    var message: String? = null,
    var data: T? = null,
    var code: Int = 0,
    var protoBytes: ByteArray? = null
) {
    fun updateState(state: TaskState?) {
        this.state = state
    }

    fun updateMessage(message: String?) {
        this.message = message
    }

    fun updateCode(code: Int) {
        this.code = code
    }

    fun updateData(data: T?) {
        this.data = data
    }

    override fun toString(): String {
        return "TaskResult(state=$state, message=$message, code=$code, data=$data)"
    }
}
