/*
 * Turns an int IPv4 address into dotted text, lowest byte first, so 0x0100A8C0 gives 192.168.0.1.
 */
package app.wifi

object IpAddressFormatter {
    fun formatIp(address: Int): String =
        (0xFF and address).toString() + "." +
            (0xFF and (address shr 8)) + "." +
            (0xFF and (address shr 16)) + "." +
            (0xFF and (address shr 24))
}
