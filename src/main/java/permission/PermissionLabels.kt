/*
 * Turns Android permission names into user-facing text. getPermissionLabel returns fixed strings
 * for a few special permissions and otherwise maps the permission to its group, preferring
 * built-in group names and falling back to the system's own group label.
 */
package permission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.ixnelia.obmevo.permissionx.R
import com.permissionx.guolindev.dialog.permissionMapOnQ
import com.permissionx.guolindev.dialog.permissionMapOnR
import com.permissionx.guolindev.dialog.permissionMapOnS
import com.permissionx.guolindev.dialog.permissionMapOnT

internal object PermissionLabels {
    /**
     * Below Android 10 the group comes from PackageManager; on 10 through 13 from PermissionX's
     * per-version maps, and newer versions reuse the Android 13 map.
     */
    fun getPermissionGroup(context: Context, permission: String): String? =
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                try {
                    context.packageManager.getPermissionInfo(permission, 0).group
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    null
                }
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> {
                permissionMapOnQ[permission]
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.R -> {
                permissionMapOnR[permission]
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.S -> {
                permissionMapOnS[permission]
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU -> {
                permissionMapOnT[permission]
            }
            else -> {
                permissionMapOnT[permission]
            }
        }

    fun getPermissionLabel(context: Context, permission: String): String? {
        return when {
            permission == "android.permission.ACCESS_BACKGROUND_LOCATION" -> {
                context.getString(R.string.permissionx_access_background_location)
            }
            permission == "android.permission.SYSTEM_ALERT_WINDOW" -> {
                context.getString(R.string.permissionx_system_alert_window)
            }
            permission == "android.permission.WRITE_SETTINGS" -> {
                context.getString(R.string.permissionx_write_settings)
            }
            permission == "android.permission.MANAGE_EXTERNAL_STORAGE" -> {
                context.getString(R.string.permissionx_manage_external_storage)
            }
            permission == "android.permission.REQUEST_INSTALL_PACKAGES" -> {
                context.getString(R.string.permissionx_request_install_packages)
            }
            // On Android 13 and later this case is skipped, so notifications are labelled through
            // the group lookup below.
            permission == "android.permission.POST_NOTIFICATIONS" &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                context.getString(R.string.permissionx_post_notification)
            }
            permission == "android.permission.BODY_SENSORS_BACKGROUND" -> {
                context.getString(R.string.permissionx_body_sensor_background)
            }
            else -> {
                val group = getPermissionGroup(context, permission)
                if (group != null) {
                    // A built-in group name wins over the system label.
                    groupLabel(context, group)?.let { return it }
                    // 没有内置文案时使用系统的权限组名称
                    try {
                        // Any failure, for example a group without a label resource, is swallowed
                        // and the method returns null.
                        return context.getString(context.packageManager.getPermissionGroupInfo(group, 0).labelRes)
                    } catch (e: Exception) {
                    }
                }
                null
            }
        }
    }

    /**
     * Only these seven groups have built-in names; any other group returns null.
     */
    private fun groupLabel(context: Context, group: String): String? =
        when (group) {
            "android.permission-group.CONTACTS" -> {
                context.getString(R.string.contact_group_name)
            }
            "android.permission-group.PHONE" -> {
                context.getString(R.string.phone_state_group_name)
            }
            "android.permission-group.CALL_LOG" -> {
                context.getString(R.string.call_log_group_name)
            }
            "android.permission-group.READ_MEDIA_VISUAL" -> {
                context.getString(R.string.visual_group_name)
            }
            "android.permission-group.READ_MEDIA_AURAL" -> {
                context.getString(R.string.aural_group_name)
            }
            "android.permission-group.LOCATION" -> {
                context.getString(R.string.location_group_name)
            }
            "android.permission-group.SMS" -> {
                context.getString(R.string.sms_group_name)
            }
            else -> null
        }
}
