/*
 * Builds the intent for the app's security settings screen on Meizu devices and yields null on
 * every other device.
 */
package permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build

internal object MeizuPermissionIntents {
    // 魅族设备上获取应用的安全详情设置界面，其他设备返回 null。
    fun resolveMeizuIntent(activity: Activity): Intent? = runCatching {
        // Manufacturer is compared in lowercase, and runCatching turns any exception while
        // building the intent into null.
        if (Build.MANUFACTURER.lowercase() == "meizu") createAppSecIntent(activity) else null
    }.getOrNull()

    private fun createAppSecIntent(context: Context): Intent {
        // Below Android 13 the older security app action is used, otherwise the permission
        // controller action.
        val action = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            "com.meizu.safe.security.SHOW_APPSEC"
        } else {
            "com.meizu.flyme.permissioncontroller.SHOW_APPSEC"
        }
        return Intent(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            putExtra("packageName", context.packageName)
        }
    }
}
