package task

/**
 * Outcome of one socket task step.
 */
enum class TaskState {
    CONNECTED,
    SENT,
    RECEIVED,
    FINISHED,
    EXCEPTION
}
