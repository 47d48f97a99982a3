package time

/**
 * Seconds shown as minutes and seconds, "m:ss"; padMinutes gives two-digit minutes ("mm:ss").
 * For example 75 gives "1:15", or "01:15" with padMinutes.
 */
fun Long.toMs(padMinutes: Boolean): String {
    val minutes = this / 60
    val seconds = this % 60
    val m = if (padMinutes) String.format("%02d", minutes) else minutes.toString()
    return "$m:${String.format("%02d", seconds)}"
}
