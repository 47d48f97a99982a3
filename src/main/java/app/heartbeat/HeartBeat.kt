/*
 * Holds one heartbeat record: an IP string, an integer value and a time.
 */
package app.heartbeat

data class HeartBeat(val ip: String, val value: Int, val time: Long)
