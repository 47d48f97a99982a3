/*
 * Holds one process-wide flag, false until setEnabled sets it.
 */
package app.state

object FlagState {
    var isEnabled: Boolean = false
        private set

    fun setEnabled(flag: Boolean) {
        isEnabled = flag
    }
}
