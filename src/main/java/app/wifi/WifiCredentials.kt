/*
 * Holds a mutable SSID and password pair; WifiHelper hands out one shared instance of it.
 */
package app.wifi

class WifiCredentials(
    var ssid: String,
    var password: String,
)
