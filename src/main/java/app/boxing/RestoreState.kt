package app.boxing

/**
 * State of a transfer/restore as the exchange screens show it.
 */
enum class RestoreState {
    INIT,
    GOING,
    SUCCESS,
    FAILURE
}
