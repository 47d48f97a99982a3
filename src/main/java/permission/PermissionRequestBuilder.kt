/*
 * Splits a list of permission names into normal and special sets for PermissionX's
 * PermissionBuilder, using PermissionX's list of special permissions. Two permissions are moved to
 * the normal set when the device and target SDK versions let them be requested as ordinary runtime
 * permissions.
 */
package permission

import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.request.PermissionBuilder
import com.permissionx.guolindev.dialog.allSpecialPermissions
import java.util.LinkedHashSet

internal class PermissionRequestBuilder(activity: FragmentActivity) {

    private var activity: FragmentActivity? = activity
    private var fragment: Fragment? = null

    fun buildRequest(permissions: List<String>): PermissionBuilder {
        // Linked sets keep request order and drop duplicate names.
        val normalPermissions = LinkedHashSet<String>()  // 一般权限
        val specialPermissions = LinkedHashSet<String>()  // 特殊权限

        val sdkInt = Build.VERSION.SDK_INT
        // Target SDK comes from the activity whenever one is held.
        val targetSdkVersion: Int = if (activity != null) {
            activity!!.applicationInfo.targetSdkVersion
        } else {
            fragment!!.requireContext().applicationInfo.targetSdkVersion
        }

        for (permission in permissions) {
            if (allSpecialPermissions.contains(permission)) {
                specialPermissions.add(permission)
            } else {
                normalPermissions.add(permission)
            }
        }
        // Android 10，以及 target 低于 30 的 Android 11 上，后台定位按一般权限申请
        if (specialPermissions.contains(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
            (sdkInt == Build.VERSION_CODES.Q || sdkInt == Build.VERSION_CODES.R && targetSdkVersion < Build.VERSION_CODES.R)) {
            specialPermissions.remove(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            normalPermissions.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        // On Android 13 and later, with the app targeting 13 or later, notification permission is
        // requested as a normal runtime permission.
        if (specialPermissions.contains(android.Manifest.permission.POST_NOTIFICATIONS) &&
            sdkInt >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            specialPermissions.remove(android.Manifest.permission.POST_NOTIFICATIONS)
            normalPermissions.add(android.Manifest.permission.POST_NOTIFICATIONS)
        }
        return PermissionBuilder(activity, fragment, normalPermissions, specialPermissions)
    }
}
