package rg

/**
 * Switches set once at start-up by BxConfigManager.init.
 */
object RuntimeSwitches {
    @JvmStatic
    var flagA = false

    @JvmStatic
    var flagB = false
}
