/*
 * Reports whether an installed app's versionCode reaches a fixed per-package minimum, and returns
 * false for packages with no listed minimum.
 */
package app.migration.backup

import android.content.Context
import com.ixnelia.obmevo.migration.utils.AppUtils2

/**
 * 已安装应用版本检查工具
 */
object InstalledVersionChecker {

    private val minVersionCodes = mapOf(
            "com.meizu.account" to 6002008,
            "com.android.email" to 102004011
    )

    fun isAppVersionSupported(context: Context, appPackageName: String): Boolean {
        val minVersion = minVersionCodes[appPackageName] ?: return false
        // A package with no info maps to -1, which is below every listed minimum.
        val versionCode = AppUtils2.getPackageInfo(context, appPackageName)?.versionCode
            ?: -1
        return versionCode >= minVersion
    }

}
