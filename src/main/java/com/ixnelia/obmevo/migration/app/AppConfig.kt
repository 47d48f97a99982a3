/*
 * Holds mutable configuration lists (app and HarmonyOS blacklists, data blacklist and whitelist)
 * plus per-app extra data paths, which start null.
 */
package com.ixnelia.obmevo.migration.app

class AppConfig {

    var appExtraData: List<AppExtraData>? = null
    var appBlacklist = mutableListOf<String>()
    var harmonyOSAppBlacklist = mutableListOf<String>()

    class AppExtraData {
        var app: String? = null
        var data: MutableList<String> = mutableListOf()
    }

    var dataBlacklist = mutableListOf<String>()

    var dataWhitelist = mutableListOf<String>()
}
