/*
 * Installs a package file through the platform PackageInstaller session API. A caller passes a
 * file URI, and the file's archive manifest is read to create a full-install session. A task on
 * the single-thread executor then copies each APK found in the file's directory into that session
 * and commits it with a broadcast PendingIntent. If any step fails, the session is abandoned and
 * the callback gets a failure. Status changes and the one-time receiver registration go through a
 * single background handler thread. The executor and the handler are created lazily and shared by
 * all callers, so install tasks run one after another.
 */
package app.installer

import android.annotation.SuppressLint
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import com.ixnelia.obmevo.base.common.utils.registerReceiverExport
import com.ixnelia.obmevo.base.logger.core.Logger3
import install.InstallCallbacks
import install.InstallEventReceiver
import install.InstallCallback
import install.InstallError
import install.InstallStatus
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object BxInstaller {

    private const val TAG_PACKAGE_INSTALLER = "BX-INSTALLER"
    private const val ACTION_INSTALL_COMMIT = "com.ixnelia.obmevo.pm.installer.ACTION_INSTALL_COMMIT"

    /**
     * registerCommitReceiver reads and sets this only on the handler thread, so its check and its
     * assignment cannot interleave.
     */
    var receiverRegistered: Boolean = false
    private val installExecutor: ThreadPoolExecutor by lazy {
        // Core size 0, at most one thread and an unbounded queue, so tasks run one at a time in
        // submission order, and an idle thread ends after 5 seconds.
        ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, LinkedBlockingQueue())
    }

    // 后台线程
    private val installHandler: Handler by lazy {
        // The thread is started first because getLooper only waits for a thread that is already
        // running.
        val handlerThread = HandlerThread("bxinstaller")
        handlerThread.start()
        Handler(handlerThread.looper)
    }

    /**
     * Returns null once session work is queued, and the outcome then comes only through the
     * callback. It returns SCHEME_UNKNOWN for non-file URIs, UNKNOWN when session creation throws
     * IOException, and PACKAGE_ERROR when the URI has no path or parsing throws anything else,
     * such as the NullPointerException from getPackageInfo.
     */
    fun installFromUri(packageUri: Uri, callback: InstallCallback): InstallError? {

        // This is posted before PARSING on the same handler queue, so registration runs ahead of
        // the first status callback.
        ensureReceiver()

        postStatus(callback, InstallStatus.PARSING)

        if (packageUri.scheme != "file") {
            Logger3.e(TAG_PACKAGE_INSTALLER, "BxInstaller", "URI $packageUri not installable.")
            return InstallError.SCHEME_UNKNOWN
        }

        val packageFile = packageUri.path?.let { File(it) }

        try {
            if (packageFile != null) {
                val sessionId = try {
                    createSession(packageFile)
                } catch (e: IOException) {
                    Logger3.e(TAG_PACKAGE_INSTALLER, "BxInstaller", "Get sessionId error with IOException, $e.")
                    return InstallError.UNKNOWN
                }

                scheduleHandleSession(sessionId, packageFile, callback)

                return null
            }
        } catch (e: Exception) {
            Logger3.e(
                TAG_PACKAGE_INSTALLER,
                "BxInstaller",
                "Parse error when parsing manifest. Discontinuing installation"
            )
        }
        return InstallError.PACKAGE_ERROR
    }

    fun getHandler(): Handler {
        return installHandler
    }

    fun getExecutor(): ThreadPoolExecutor {
        return installExecutor
    }

    fun startInstall(uri: Uri, callback: InstallCallback): InstallError? {
        return installFromUri(uri, callback)
    }

    /**
     * Every status callback runs on the handler thread, in the order it was posted.
     */
    fun postStatus(callback: InstallCallback, newStatus: InstallStatus) {
        getBackgroundHandler().post { notifyStatus(callback, newStatus) }
    }

    /**
     * Each use opens a fresh handle to the same session id and resets staging progress to 0.
     */
    fun openSession(sessionId: Int): PackageInstaller.Session {
        val session = getPackageManager().packageInstaller.openSession(sessionId)
        session.setStagingProgress(0f)
        return session
    }

    private fun notifyStatus(callback: InstallCallback, status: InstallStatus) {
        callback.onStatusChange(status)
    }

    private fun commitAsync(session: PackageInstaller.Session, callback: InstallCallback) {
        getBackgroundHandler().post { commitSession(callback, session) }
    }

    /**
     * The id from InstallCallbacks.register serves both as the PendingIntent request code and as
     * the extra the receiver reads. Because FLAG_UPDATE_CURRENT rewrites a matching PendingIntent,
     * distinct ids keep concurrent commits apart. setPackage limits delivery to this application.
     * The commit itself runs on the executor.
     */
    private fun commitSession(callback: InstallCallback, session: PackageInstaller.Session) {
        // 真正的安装任务了
        // 通过 Intent-Callback 的方式告知安装结果
        val id: Int = InstallCallbacks.register(callback)
        val application: Application = getApplication()
        val intent = Intent(ACTION_INSTALL_COMMIT)
        intent.setPackage(application.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("com.ixnelia.obmevo.installer.InstallEventReceiver.EXTRA_ID", id)
        val pendingIntent = PendingIntent.getBroadcast(
            application,
            id,
            intent,
            getPendingIntentFlags()
        )
        getThreadPool().execute { commitWithIntent(session, pendingIntent) }
    }

    /**
     * The commit result arrives later by broadcast. Closing in finally releases this handle even
     * when commit throws.
     */
    private fun commitWithIntent(session: PackageInstaller.Session, intent: PendingIntent) {
        try {
            session.commit(intent.intentSender)
        } finally {
            session.close()
        }
    }

    fun ensureReceiver() {
        getBackgroundHandler().post { registerCommitReceiver() }
    }

    /**
     * On API 33 and above, the receiver is registered as not exported. Older versions use the
     * registerReceiverExport helper.
     */
    private fun registerCommitReceiver() {
        if (!receiverRegistered) {
            val actionFilter = IntentFilter()
            actionFilter.addAction(ACTION_INSTALL_COMMIT)
            val receiver = InstallEventReceiver()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplication().registerReceiver(receiver, actionFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                getApplication().registerReceiverExport(receiver, actionFilter)
            }
            receiverRegistered = true
        }
    }

    fun scheduleHandleSession(sessionId: Int, packageFile: File, callback: InstallCallback) {
        getThreadPool().execute { runHandleSession(sessionId, packageFile, callback) }
    }

    private fun runHandleSession(sessionId: Int, packageFile: File, callback: InstallCallback) {
        handleSession(sessionId, packageFile, callback)
    }

    @SuppressLint("PrivateApi")
    private fun getApplication(): Application {
        // This reflects on the hidden AppGlobals class. A missing method, or a null result in the
        // cast, throws to the caller.
        val clazz = Class.forName("android.app.AppGlobals")
        return clazz.getMethod("getInitialApplication").invoke(null) as Application
    }

    /**
     * FLAG_MUTABLE on API 31 and above lets the installer add its status extras to the broadcast
     * intent. API 34 and above additionally get FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT.
     */
    fun getPendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= 34 /* UPSIDE_DOWN_CAKE */) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT
        } else if (Build.VERSION.SDK_INT >= 31 /* S */) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    @Throws(IOException::class)
    fun createSession(packageFile: File): Int {
        val pm = getPackageManager()
        val packageInstaller = pm.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.setInstallReason(PackageManager.INSTALL_REASON_USER)
        }
        val info = getPackageInfo(packageFile)
        params.setAppPackageName(resolvePackageName(info))
        params.setInstallLocation(info.installLocation)
        return packageInstaller.createSession(params)
    }

    private fun getPackageInfo(packageFile: File): PackageInfo {
        val pm = getPackageManager()
        // The !! throws when the file cannot be parsed as an archive, and installFromUri maps that
        // to PACKAGE_ERROR.
        return pm.getPackageArchiveInfo(packageFile.absolutePath, PackageManager.GET_PERMISSIONS)!!
    }

    fun getBackgroundHandler(): Handler {
        return installHandler
    }

    fun getThreadPool(): ThreadPoolExecutor {
        return installExecutor
    }

    private fun getPackageManager(): PackageManager {
        return getApplication().packageManager
    }

    private fun resolvePackageName(packageInfo: PackageInfo): String {
        val packageName: String = packageInfo.packageName
        val mapNames = getPackageManager().canonicalToCurrentPackageNames(
            arrayOf(
                packageName
            )
        )
        // If the package was renamed, the currently installed name is used. A null or empty
        // mapping keeps the manifest name.
        return if (mapNames == null || mapNames.isEmpty()) packageName else mapNames[0]
    }

    /**
     * Collects every regular file in the given file's parent directory whose name ends in "apk",
     * not only the given file. For example, base.apk and split_config.apk in one folder are both
     * written into the single session.
     */
    private fun handleSession(sessionId: Int, packageFile: File, callback: InstallCallback) {
        var error: InstallError? = null
        val apks = ArrayList<File>()

        val sourceDir = packageFile.parentFile
        if (sourceDir != null && sourceDir.exists() && sourceDir.canRead()) {
            // 列出目录下的所有apk
            sourceDir.listFiles()?.forEach { file ->
                if (file.isFile) {
                    val filePath = file.name
                    if (filePath.endsWith("apk")) {
                        // 找到所有apk
                        Logger3.d(TAG_PACKAGE_INSTALLER, "BxInstaller", "Find apk=${file.absolutePath}")
                        apks.add(file)
                    }
                }
            }
        }

        // Each APK gets its own session handle, which is written and then closed. A write failure
        // records an error, but the loop goes on to the remaining APKs, and the last error
        // recorded is the one kept. When no APKs are found, error stays null and the commit step
        // still runs.
        try {
            for (apk in apks) {
                val session = openSession(sessionId)
                postStatus(callback, InstallStatus.WRITING)
                try {
                    writeApk(session, apk)
                    session.close()
                } catch (ioException: Exception) {
                    when (ioException) {
                        is IOException, is SecurityException -> {
                            Logger3.e(TAG_PACKAGE_INSTALLER, "BxInstaller", "Could not write package $ioException")
                            error = InstallError.INVALID_APK
                            session.close()
                        }

                        else -> {
                            Logger3.e(TAG_PACKAGE_INSTALLER, "BxInstaller", "Unexpected exception $ioException")
                            error = InstallError.UNKNOWN
                            session.close()
                        }
                    }
                }
            }

            // Commits only if no write failed. Returning here skips the abandon path below.
            if (error == null) {
                postStatus(callback, InstallStatus.COMMITTING)
                val session = openSession(sessionId)
                commitAsync(session, callback)
                return
            }
        } catch (ioException: IOException) {
            Logger3.e(TAG_PACKAGE_INSTALLER, "BxInstaller", "Could not open session $ioException")
        } catch (throwable: Throwable) {
            this.getPackageManager().packageInstaller.abandonSession(sessionId)
            Logger3.e(TAG_PACKAGE_INSTALLER, "BxInstaller", "handleSession failed, error=$error")
            callback.onFailure(error ?: InstallError.INVALID_APK)
            throw throwable
        }

        // Reached after a write error or an open failure. It reports the recorded error, or
        // INVALID_APK when none was recorded.
        this.getPackageManager().packageInstaller.abandonSession(sessionId)
        Logger3.e(TAG_PACKAGE_INSTALLER, "BxInstaller", "handleSession failed, error=$error")

        if (error != null) {
            callback.onFailure(error)
        } else {
            callback.onFailure(InstallError.INVALID_APK)
        }
    }


    @Throws(IOException::class)
    fun writeApk(session: PackageInstaller.Session, packageFile: File) {
        FileInputStream(packageFile).use { input ->
            val sizeBytes = packageFile.length()
            val outputStream = session.openWrite(packageFile.name, 0, sizeBytes)
            outputStream.use { out ->
                var total = 0
                val sizeBytesFloat = sizeBytes.toFloat()
                val buffer = ByteArray(1024 * 1024)
                while (true) {
                    val numRead = input.read(buffer)
                    total += numRead
                    if (numRead == -1) {
                        break
                    }
                    out.write(buffer, 0, numRead)
                    if (sizeBytes > 0) {
                        session.setStagingProgress(total.toFloat() / sizeBytesFloat)
                    }
                }
                session.fsync(out)
            }
        }
    }
}
