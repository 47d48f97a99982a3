/*
 * Converts an integer status into a ConnectionPhase by matching it against phase ordinals, so the
 * result depends on the enum's declaration order.
 */
package token

fun fromStatus(status: Int): ConnectionPhase {
    return when (status) {
        ConnectionPhase.PREPARED.ordinal -> ConnectionPhase.PREPARED
        ConnectionPhase.ONGOING.ordinal -> ConnectionPhase.ONGOING
        ConnectionPhase.FINISHED.ordinal -> ConnectionPhase.FINISHED
        ConnectionPhase.ERROR.ordinal -> ConnectionPhase.ERROR
        else -> ConnectionPhase.INIT
    }
}
