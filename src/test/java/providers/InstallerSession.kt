package providers

import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller
import java.io.File
import java.io.OutputStream

/**
 * The system package installer behind a PackageInstaller session, which Robolectric does not run:
 * the APKs written to the session are staged in files; a commit installs the package they hold
 * (for the package manager, with an empty data folder) and answers the status receiver with success and the session id, or with an invalid-APK
 * failure when none of them parses. Tests name it in @Config(shadows = ...).
 */
@Implements(PackageInstaller.Session::class)
class InstallerSession : ShadowPackageInstaller.ShadowSession() {
    private val staged = mutableListOf<File>()

    /** The id the installer gave this session (kept private by Robolectric's session shadow). */
    private val sessionId: Int
        get() = ShadowPackageInstaller.ShadowSession::class.java.getDeclaredField("sessionId")
            .apply { isAccessible = true }.getInt(this)

    @Implementation
    protected fun setStagingProgress(progress: Float) = Unit

    @Implementation
    override fun openWrite(name: String, offsetBytes: Long, lengthBytes: Long): OutputStream {
        val file = File.createTempFile("session-", "-$name")
        staged += file
        return file.outputStream()
    }

    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        val app = RuntimeEnvironment.getApplication()
        val result = Intent()
        val info = staged.firstNotNullOfOrNull { apk ->
            app.packageManager.getPackageArchiveInfo(apk.path, 0)?.also { info ->
                info.applicationInfo?.let {
                    it.sourceDir = apk.path
                    it.flags = it.flags or ApplicationInfo.FLAG_INSTALLED
                    // the app's private data folder, beside this app's own
                    it.dataDir = File(app.dataDir.parentFile, info.packageName).apply { mkdirs() }.path
                }
            }
        }
        if (info == null) {
            result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID)
        } else {
            shadowOf(app.packageManager).installPackage(info)
            result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            result.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, info.packageName)
            result.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
        }
        statusReceiver.sendIntent(app, 0, result, null, null)
    }
}
