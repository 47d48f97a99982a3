package app.boxing

/** Phase of a transfer or restore: not started, running, finished well, failed. */
enum class RestoreState {
    INIT, GOING, SUCCESS, FAILURE
}
