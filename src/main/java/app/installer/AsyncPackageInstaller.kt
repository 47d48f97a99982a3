/*
 * Runs an install on the shared single-thread executor, and when starting it returns an error,
 * delivers that error to the callback on the installer's handler thread instead of the worker
 * thread.
 */
package app.installer

import android.net.Uri
import install.InstallCallback
import install.InstallError

class AsyncPackageInstaller {

    companion object {

        private fun installAndReportFailure(packageUri: Uri, callback: InstallCallback) {
            val error: InstallError? = BxInstaller.startInstall(packageUri, callback)
            if (error != null) {
                val handler = BxInstaller.getHandler()
                handler.post { notifyFailure(callback, error) }
            }
        }

        private fun notifyFailure(callback: InstallCallback, error: InstallError) {
            callback.onFailure(error)
        }
    }

    fun installAsync(packageUri: Uri, callback: InstallCallback) {
        BxInstaller.getExecutor().execute { installAndReportFailure(packageUri, callback) }
    }
}
