package clone

import android.app.ActivityManager
import android.content.Context
import android.os.UserManager
import com.ixnelia.obmevo.migration.utils.PackageAsUserUtils
import logging.BaseLogger

/**
 * App clones (应用分身) live in the system's clone user 999. Asks the system whether that user
 * exists, starts it and installs or removes packages in it, through the hidden per-user calls.
 */
class AppCloneHelper private constructor() {

    fun installClone(context: Context, pkgName: String): Boolean {
        if (!isCloneSupported(context)) {
            return false
        }
        startUser(context)
        return enablePackage(context, pkgName)
    }

    companion object : BaseLogger("BX-MIGRATION", "AppCloneHelper") {
        const val CLONE_USER_ID = 999

        val instance: AppCloneHelper by lazy { AppCloneHelper() }

        fun isCloneSupported(context: Context): Boolean {
            return try {
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
                UserManager::class.java.getMethod("getUserInfo", Int::class.javaPrimitiveType)
                    .invoke(userManager, CLONE_USER_ID) != null
            } catch (e: Throwable) {
                logError("isCloneSupported, error = ${e.message}")
                false
            }
        }

        fun isCloneEnabled(context: Context, pkgName: String): Boolean {
            return PackageAsUserUtils.isPackageInstalled(context, pkgName, CLONE_USER_ID)
        }

        fun startUser(context: Context): Boolean {
            return try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                ActivityManager::class.java.getMethod("startUserInBackground", Int::class.javaPrimitiveType)
                    .invoke(am, CLONE_USER_ID) as Boolean
            } catch (e: Throwable) {
                logError("startUser, error = ${e.message}")
                false
            }
        }

        fun enablePackage(context: Context, pkgName: String): Boolean {
            return PackageAsUserUtils.enablePackage(context, pkgName, CLONE_USER_ID)
        }

        fun disablePackage(context: Context, pkgName: String) {
            PackageAsUserUtils.deletePackage(context, pkgName, CLONE_USER_ID, null)
        }
    }
}
