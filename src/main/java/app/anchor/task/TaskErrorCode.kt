package app.anchor.task

/**
 * Why an anchor task ended without finishing: the code and message handed to onError.
 */
enum class TaskErrorCode(val code: Int, val msg: String) {
    INTERRUPTED(1, "task interrupted")
}
