/*
 * Keeps a registry that maps integer ids to install callbacks, and turns a PackageInstaller result
 * intent into a success or failure call on one of them. A caller registers a callback to get an
 * id. The broadcast receiver later looks that id up and passes the intent to notifyResult, which
 * reads the status and message extras. Version-downgrade and already-exists failures are reported
 * as success.
 */
package install

import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.SparseArray
import com.ixnelia.obmevo.base.logger.core.Logger3
import install.InstallCallback
import install.InstallError

object InstallCallbacks {
    private val callbacks = SparseArray<InstallCallback>()

    // Int.MIN_VALUE is the receiver's "no id" marker, so ids start one above it
    private var nextId = Int.MIN_VALUE + 1

    fun getCallbacks(): SparseArray<InstallCallback> = callbacks

    fun register(callback: InstallCallback): Int {
        // Ids go up by one on each registration and are not reused, so append always adds a key
        // larger than every existing one.
        val id = nextId++
        callbacks.append(id, callback)
        return id
    }

    /**
     * A null message is never ignorable; otherwise the message must contain one of the two failure
     * codes.
     */
    fun isIgnorableFailure(statusMessage: String?): Boolean {
        if (statusMessage == null) return false
        return statusMessage.contains("INSTALL_FAILED_VERSION_DOWNGRADE") ||
                statusMessage.contains("INSTALL_FAILED_ALREADY_EXISTS")
    }

    fun notifyResult(callback: InstallCallback, intent: Intent) {
        handleResult(callback, intent)
    }

    fun handleResult(callback: InstallCallback, intent: Intent) {
        // A missing status extra defaults to STATUS_FAILURE, so it takes the failure path and maps
        // to UNKNOWN unless its message is ignorable.
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE
        )
        val statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        Logger3.d("BX-INSTALLER", "BxInstallerEventReceiver", "onResult, status=$status,message=$statusMessage")
        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                callback.onSuccess()
            }

            else -> when {
                isIgnorableFailure(statusMessage) -> {
                    callback.onSuccess()
                }

                else -> {
                    // Statuses with no listed mapping, such as STATUS_FAILURE itself or
                    // STATUS_PENDING_USER_ACTION, become UNKNOWN.
                    val error = when (status) {
                        PackageInstaller.STATUS_FAILURE_INVALID -> InstallError.INVALID_APK
                        PackageInstaller.STATUS_FAILURE_CONFLICT -> InstallError.CONFLICT
                        PackageInstaller.STATUS_FAILURE_STORAGE -> InstallError.OUT_OF_STORAGE
                        PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> InstallError.INCOMPATIBLE
                        PackageInstaller.STATUS_FAILURE_ABORTED -> InstallError.ABORTED
                        PackageInstaller.STATUS_FAILURE_BLOCKED -> InstallError.BLOCKED
                        else -> InstallError.UNKNOWN
                    }
                    callback.onFailure(error)
                }
            }
        }
    }
}
