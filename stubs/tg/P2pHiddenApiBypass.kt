// Stand-in for the hidden-API bypass the Wi-Fi Direct config builder is called behind on devices;
// this host's framework has no hidden-API restrictions, so there is nothing to lift.
package tg

object P2pHiddenApiBypass {
    fun enable() {
    }
}
