/*
 * Runs the app's startup in two stages. onAppInit does setup on the calling thread that later code
 * needs at once: resource context, services, activity tracking, shared view models, the backup
 * context, the permission log sink, the policy SDK and the router. Before the router step it
 * starts initInBackground on a new thread, which sets up file logging, stats, performance, config
 * flags, notifications, the crash handler and thumbnail loaders. Because the two stages overlap,
 * nothing set up in the background stage is certain to be ready when onAppInit returns.
 */
package com.ixnelia.obmevo.business.boxing.app

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import app.analytics.StatsTracker
import com.meizu.flyme.policy.sdk.PolicySdk
import com.ixnelia.obmevo.base.common.app.BaseApplicationInitiator
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.crash.BXActivityManager
import com.ixnelia.obmevo.base.common.crash.BXCrashHandler
import com.ixnelia.obmevo.base.common.perf.BxPerf
import com.ixnelia.obmevo.base.common.utils.InfoUtils
import com.ixnelia.obmevo.base.common.utils.PermissionUtils
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.base.logger.core.Logger3
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.common.widget.album.FileModel
import com.ixnelia.obmevo.common.widget.thumbnail.FetcherKey
import com.ixnelia.obmevo.common.widget.thumbnail.ThumbnailLoader
import com.ixnelia.obmevo.common.widget.thumbnail.ThumbnailLoader2
import com.ixnelia.obmevo.common.widget.utils.AppForegroundTracker
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager
import com.ixnelia.obmevo.migration.utils.AppDataOperator as SystemBackupApi
import thumbnail.loader.FileThumbnailLoader
import app.logging.LogSink
import app.logging.Logger2 as PermissionDebug
import app.notification.TransferNotificationManager
import app.router.RouterNavigator
import pe.PerfHelper
import xd.EnvProvider
import app.result.MigrationManager
import java.io.File

class BXAutoAppInitiator : BaseApplicationInitiator("BX-BOXING") {

    private val TAG = "BXAutoAppInitiator"

    override fun onAppInit(app: Application) {
        Logger3.w("BX-BOXING", TAG, "onAppInit")
        ResourceUtils.app = app
        // init service without thread
        val isMeizu = SysUtils.isMeizu
        // Services is set up first because the next line reads Services.isSysApp(), and the
        // background thread started below relies on it through BxConfigManager.init and
        // isSetupWizard.
        Services.init(app, isMeizu)
        Logger3.e("BX-BOXING",TAG, "isSysApp:" + Services.isSysApp())
        BXActivityManager.init(app)
        ShareVmManager.init(app)
        // the local backup's context (its screens, services and records read it), which the older
        // MzBackupApp set at its start
        e9.BackupConfigStore.setContext(app)
        // PermissionDebug output is forwarded into Logger3 at debug level under its own tag, so it
        // ends up in the same log stream as the rest of the app.
        PermissionDebug.setSink(object : LogSink {
            override fun write(msg: String) {
                Logger3.d("PermissionDebugTag", "PermissionDebug", msg)
            }
        })
        // The policy SDK set-up runs on this thread and its cost in milliseconds is printed right
        // after it.
        val start = System.currentTimeMillis()
        initPolicySdk(app)
        Log.e("mmmDebug", "BXAutoAppInitiator initPolicySdk cost:" + (System.currentTimeMillis() - start))
        // This is a plain, unnamed thread that is never joined, so onAppInit goes on to router
        // setup while the background tasks run.
        Thread {
            initInBackground(app)
        }.start()
        val resume = System.currentTimeMillis()
        RouterNavigator.init(app, false)
        val routerN = System.currentTimeMillis() - resume
        Logger3.w("BX-BOXING", TAG, "arouter init cost:$routerN")
        Log.e("mmmDebug", "BXAutoAppInitiator arouter init cost:$routerN")
        Logger3.w("BX-BOXING", TAG, "onAppInit finished")
    }

    private fun initInBackground(app: Application) {
        Logger3.w("BX-BOXING", TAG, "init task with thread start")

        // init logger with thread
        com.ixnelia.obmevo.base.logger.core.Logger2.init(
            EnvProvider.getLogConfig(), app.filesDir.path, EnvProvider.getLogTag()
        )
        // Each start removes the fixed-name log files and any zip archives left in the log
        // directory.
        cleanLogFiles()
        // 5 * 1024 * 1024 = 5,242,880 bytes, a cap of 5 MiB.
        com.ixnelia.obmevo.base.logger.core.Logger2.setMaxLogSize(5 * 1024 * 1024);
        Logger3.d("BX-BOXING", TAG, "init with env: " + InfoUtils.getFormattedItemsInfo(app))

        // init stats tracker
        if (!SysUtils.isCta) {
            // Stats tracking is skipped whenever SysUtils.isCta is true.
            StatsTracker.init(app, "YOUR_STATS_APP_KEY", AppFlags.isCloneEnabled())
        }
        // init perf
        BxPerf.init(EnvProvider.getPerfConfig())
        PerfHelper.init(app)

        // This reads the Settings provider and Services.isSysApp(), so it depends on Services.init
        // having already run on the starting thread.
        BxConfigManager.init(app)
        AppForegroundTracker.register(app)

        // The power-save whitelist call is made only when the app runs as a system app.
        if (PermissionUtils.isSysApp(app)) {
            SystemBackupApi.addPowerSaveWhitelist(app.packageName)
        }

        TransferNotificationManager.createChannel(app)
        // init global crash handler
        BXCrashHandler.instance.init(app) {
            Logger3.w("BX-BOXING",TAG,"do crash work")
            // 1、关闭前台服务
            app.stopService(Intent(app, MigrationService::class.java));
            // 2、停止传输
            MigrationManager.release()
            // 3、关闭logger
            com.ixnelia.obmevo.base.logger.core.Logger2.close()
        }


        // The loader is initialized before any fetcher is registered, and the same
        // FileThumbnailLoader instance is registered under the same FileModel-to-Bitmap key in
        // both ThumbnailLoader and ThumbnailLoader2.
        ThumbnailLoader.getInstance().initialize(app)
        val fileThumbnailLoader = FileThumbnailLoader(app)
        Log.i("BxThumbnailLoader", "add fetcher $fileThumbnailLoader")
        ThumbnailLoader.getInstance().registerFetcher(
            FetcherKey(FileModel::class.java, Bitmap::class.java),
            fileThumbnailLoader
        )
        Log.i("BxThumbnailLoader", "add fetcher $fileThumbnailLoader")
        ThumbnailLoader2.instance.registerFetcher(
            FetcherKey(FileModel::class.java, Bitmap::class.java),
            fileThumbnailLoader
        )
        Logger3.w("BX-BOXING", TAG, "init task with thread finished")
    }

    /**
     * Deletes the four fixed log names if they exist, then every file ending in .zip in the log
     * directory; listFiles returns null when that directory is missing or unreadable, and the ?.
     * call then skips the loop.
     */
    fun cleanLogFiles() {
        arrayListOf("log.log", "_log.log", "obmevo.log", "_obmevo.log").forEach { name ->
            val logFile = File(EnvProvider.getLogDir(), name)
            logFile.takeIf { file -> file.exists() }?.delete()
        }
        val zipFiles = File(EnvProvider.getLogDir()).listFiles()
        zipFiles?.forEach {
            if (it.name.endsWith(".zip")) {
                it.delete()
            }
        }
    }

    fun initPolicySdk(app: Application) {
        // apply brings appId, appKey and policyUrls from PrivacyPolicyHelper into scope; the
        // version string is passed as written.
        PrivacyPolicyHelper.apply {
            PolicySdk.initSDK(app, appId, appKey, "11.0.36", policyUrls)
        }
    }
}
