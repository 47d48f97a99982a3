/*
 * Hosts a developer screen of grouped debug actions and runs the one the user taps. onCreate
 * builds a list of DebugCategory groups of DebugItem entries and hands it to DebugContent with
 * runDebugItem as the click callback, next to a single-choice dialog driven by testDialogShown.
 * runDebugItem switches on the tapped item: some entries overwrite global configuration objects,
 * some open other screens, and many start file, package, archive or migration work on a new thread
 * or coroutine whose result is only logged. Toggle and query entries rewrite their own title and
 * then replace their state value so the list redraws.
 */
package com.ixnelia.obmevo.business.boxing.ui.debug

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixnelia.obmevo.base.common.tar.BxTar
import com.ixnelia.obmevo.base.common.utils.StorageUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.base.common.zip.bxzip.CommCompressZipUtils
import com.ixnelia.obmevo.base.logger.core.AndroidLogger
import com.ixnelia.obmevo.business.boxing.ui.base.PermissionActivity
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.common.widget.album.SelectAlbumActivity
import com.ixnelia.obmevo.common.widget.base.BxSingleCheckDialog
import com.ixnelia.obmevo.common.widget.base.BxTitle
import com.ixnelia.obmevo.common.widget.utils.ConflatedTaskQueue
import com.ixnelia.obmevo.common.widget.utils.PlatformBrand
import com.ixnelia.obmevo.common.widget.utils.PlatformUtil
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.base.TaskInfo
import com.ixnelia.obmevo.migration.utils.AppUtils2
import com.ixnelia.obmevo.migration.utils.PackageAsUserUtils
import clone.AppCloneHelper
import message.MessageType
import message.PushMessage
import obmevo.device.LinkMode
import obmevo.device.LinkState
import app.router.RouterNavigator
import app.result.AppConfig2 as AppConfig
import app.result.ArchiveType
import app.result.MigrationManager
import app.result.StorageConfig
import app.installer.AsyncPackageInstaller
import install.InstallCallback
import install.InstallError
import install.InstallStatus
import token.TransToken
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The ARouter route lets other code open this screen by path; the MainScope delegation gives the
 * activity its own coroutine scope, although MutexTest launches on lifecycleScope instead.
 */
@Route(path = "/boxing/debug")
class MainDebugActivity : PermissionActivity(), CoroutineScope by MainScope() {
    /**
     * Compose state read by the dialog in onCreate; DialogTest sets it to true and the dialog's
     * confirm callback sets it back to false.
     */
    private val testDialogShown = mutableStateOf(false)
    /**
     * Source of ids and codes for PushMsg; each press takes two consecutive values, so the first
     * message gets id 4 and code 5 and the next gets id 6 and code 7.
     */
    private val requestCounter = AtomicInteger(4)
    /**
     * Package name passed to both the enable and the disable clone entries.
     */
    val weiboPackage = "com.sina.weibo"
    /**
     * Back finishes the activity directly without calling the superclass handler.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Categories are listed in display order; Permission3 has no branch in runDebugItem, so
        // tapping it falls through to the empty else and does nothing.
        val debugList = mutableListOf(
            DebugCategory("跳转", mutableListOf(
                DebugItem.TYP_SELECT,
                DebugItem.NEW_PHONE,
            )),
            DebugCategory("ui", mutableListOf(
                DebugItem.DialogTest,
                DebugItem.LottieTest,
                DebugItem.ViewModelDebug,
                DebugItem.ComposeDebug,
                DebugItem.AlbumDebug,
                DebugItem.PolestarDebug,
                DebugItem.HongqiDebug,
                DebugItem.FlymeDebug,
            )),
            DebugCategory("应用", mutableListOf(
                DebugItem.QueryInstalled,
                DebugItem.ApkInstall,
                DebugItem.FixSdcardData,
                DebugItem.CloneDesktop,
            )),
            DebugCategory("切片", mutableListOf(
                DebugItem.PmsSplitDebug,
                DebugItem.PmsSplitCacheDebug,
                DebugItem.PmsSplitByRaw,
                DebugItem.PmsSplitByTar,
                DebugItem.PmsSplitByStream,
                DebugItem.PmsSplit1000M,
                DebugItem.PmsSplit200M,
                DebugItem.PmsSplit500M,
                DebugItem.BackupGetTotal,
            )),
            DebugCategory("分身", mutableListOf(
                DebugItem.CloneDisable,
                DebugItem.CloneQueryInstalled,
                DebugItem.CloneStartUser,
                DebugItem.CloneEnableWeibo,
                DebugItem.CloneDisableWeibo,
            )),
            DebugCategory("备份&恢复", mutableListOf(
                DebugItem.BackupDesktopLayout,
                DebugItem.RestoreDesktopLayout,
            )),
            DebugCategory("utils", mutableListOf(
                DebugItem.LOG_ENABLE,
                DebugItem.LINK_SWITCH,
                DebugItem.Storage,
                DebugItem.UnZipDebug,
                DebugItem.TarDebug,
                DebugItem.UnTarDebug,
                DebugItem.Permission3,
                DebugItem.PushMsg,
                DebugItem.PushTerminate,
                DebugItem.MutexTest,
                DebugItem.FileProviderDebug,
            )),
        )
        // The 50 dp spacer pushes the title and divider down from the top of the content.
        setBxContent {
            Column(modifier = Modifier.fillMaxWidth()) {
                Spacer(modifier = Modifier.height(50.dp))

                BxTitle(text = "测试入口")
                HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp), thickness = 2.dp)

                // runDebugItem is passed as a function reference, so DebugContent calls it with
                // whichever item was tapped.
                DebugContent(modifier = Modifier.padding(vertical = 30.dp), debugList, ::runDebugItem)

            }

            // The dialog sits outside the Column and shows whenever testDialogShown is true.
            BxSingleCheckDialog(
                showDialog = testDialogShown,
                title = "弹框关闭闪烁测试",
                confirm = "知道了",
            ) {
                // Confirming only hides the dialog; pressing DialogTest again shows it again.
                testDialogShown.value = false
            }
        }
    }

    /**
     * Dispatches a tapped item to its action on the main thread. Branches that touch storage,
     * packages, archives or the clone helper wrap their calls in thread {}, which keeps the
     * blocking work off the main thread; the other branches only assign fields or start
     * activities, which returns at once.
     */
    private fun runDebugItem(debugItem: DebugItem) {
        when (debugItem) {
            DebugItem.TYP_SELECT -> {
                // The flag is set before navigating, so it is already in place when the
                // type-selection screen opens.
                AppConfig.autoBackup = true
                RouterNavigator.openTypeSelect(this, 10L, true, "", TransToken())
            }
            DebugItem.NEW_PHONE -> {
                RouterNavigator.openOldLinkSelect(this)
            }
            DebugItem.DialogTest -> {
                testDialogShown.value = true
            }
            DebugItem.ComposeDebug -> {
                ARouter.getInstance().build("/boxing/composeDebug").navigation(this);
            }
            DebugItem.QueryInstalled -> {
                thread {
                }
            }
            DebugItem.PmsSplitDebug -> {
                AppConfig.crashReportEnabled = false
            }
            DebugItem.PmsSplitCacheDebug -> {
                BxTar.enableLog = true
                AppConfig.logEnabled = true
            }
            // The three format entries each overwrite AppConfig.archiveType, so the last one
            // pressed is the one in effect.
            DebugItem.PmsSplitByRaw -> {
                AppConfig.archiveType = ArchiveType.RAW_FILE
            }
            DebugItem.PmsSplitByTar -> {
                AppConfig.archiveType = ArchiveType.TAR_FILE
            }
            DebugItem.PmsSplitByStream -> {
                AppConfig.archiveType = ArchiveType.TAR_STREAM
            }
            // The three size entries write chunkCount directly as 1000, 200 or 500; as with the
            // format entries, the last press wins.
            DebugItem.PmsSplit1000M -> {
                StorageConfig.chunkCount = 1000
            }
            DebugItem.PmsSplit200M -> {
                StorageConfig.chunkCount = 200
            }
            DebugItem.PmsSplit500M -> {
                StorageConfig.chunkCount = 500
            }
            DebugItem.CloneDisable -> {
                AppConfig.autoRestore = false
            }
            DebugItem.AlbumDebug -> {
                // Opens the album picker with a DebugAlbumProvider supplying its content.
                SelectAlbumActivity.start(this, 0, DebugAlbumProvider())
            }
            DebugItem.LOG_ENABLE -> {
                AndroidLogger.run {
                    // Flips the global logger switch; the title then names the next action, so
                    // after enabling it offers to turn logging off.
                    isEnabled = !isEnabled
                    debugItem.title = if (isEnabled) {
                        "关闭日志"
                    } else "打开日志"
                    // A fresh Any() never equals the previous value, so the state change always
                    // triggers a recompose that shows the new title.
                    debugItem.state.value = Any()
                }
            }
            DebugItem.LINK_SWITCH -> {
                LinkState.run {
                    // Any mode other than P2P becomes P2P and P2P becomes AP, so from P2P one tap
                    // gives AP and a second tap returns to P2P; the title then names the mode just
                    // chosen.
                    secondaryMode = if (secondaryMode == LinkMode.P2P) {
                        LinkMode.AP
                    } else LinkMode.P2P
                    debugItem.title = if (secondaryMode == LinkMode.P2P) {
                        "首选P2P连接"
                    } else "首选AP连接"
                    debugItem.state.value = Any()
                }
            }
            // The thread is named so it can be told apart from the unnamed worker threads; the
            // list holds a single app's external data directory.
            DebugItem.FixSdcardData -> thread(name = "fei-fixup") {
                val appList = arrayListOf(
                    "/storage/emulated/0/Android/data/com.tencent.qqmusic",
                )
                AppUtils2.fixSdCardData(appList)
            }
            DebugItem.CloneDesktop -> {
                // The target folder is created on the main thread before the copy starts; mkdirs
                // simply returns false when it already exists.
                val cacheDir = File(Environment.getExternalStorageDirectory(), "aaatest/")
                cacheDir.mkdirs()
                thread {
                    // Copies a fixed per-user data directory into that folder on a worker thread.
                    AppUtils2.cloneAppData(this, "/data/user_de/0/com.meizu.flyme.launcher", cacheDir.absolutePath)
                }
            }
            DebugItem.CloneQueryInstalled -> {
                thread {
                    // Queries with the fixed argument 999; the count and the full list are only
                    // written to the log.
                    val infoList = PackageAsUserUtils.getInstalledPackages(this@MainDebugActivity, 999)
                    logDebug("已安装应用分身 ${infoList.size}个, apps = $infoList")
                }
            }
            DebugItem.CloneStartUser -> {
                thread {
                    AppCloneHelper.startUser(this)
                }
            }
            DebugItem.CloneEnableWeibo -> {
                thread {
                    AppCloneHelper.enablePackage(this, weiboPackage)
                }
            }
            DebugItem.CloneDisableWeibo -> {
                thread {
                    AppCloneHelper.disablePackage(this, weiboPackage)
                }
            }

            DebugItem.Storage -> {
                // Free space is read synchronously on each tap and formatted by toSizeUnit;
                // replacing the state value redraws the row with the new title.
                debugItem.title = "剩余空间 = ${StorageUtils.getFreeStorage().toSizeUnit()}"
                debugItem.state.value = Any()
            }
            DebugItem.BackupGetTotal -> {
                thread {
                    val path = this@MainDebugActivity.cacheDir.absolutePath
                    // Sums the activity's internal cache directory and writes it into the title
                    // with a KB suffix.
                    debugItem.title = "查询换机缓存总大小 = ${PmsSliceUtils.getSrcSize(path)}KB"
                    debugItem.state.value = Any()
                }
            }

            DebugItem.BackupDesktopLayout -> {
                // Starts task 39 and overrides only the backup-finished callback; calling super
                // keeps whatever default the interface provides before logging.
                MigrationManager.startTask(39, object : MigrationCallback {
                    override fun onBackupFinished(taskInfo: TaskInfo) {
                        super.onBackupFinished(taskInfo)
                        logDebug("backup desktop success")
                    }
                })
            }

            DebugItem.RestoreDesktopLayout -> {
                // Only the restore-completed callback is overridden; failedCount and totalCount
                // are handed to super but not logged here.
                MigrationManager.restoreFile(FileBean(""), object : MigrationCallback {
                    override fun onRestoreCompleted(failedCount: Int, totalCount: Int) {
                        super.onRestoreCompleted(failedCount, totalCount)
                        logDebug("restore desktop success")
                    }
                })
            }
            DebugItem.PolestarDebug -> {
                // The three brand entries each assign PlatformUtil.brand, so the last one pressed
                // is the brand it reports for the rest of the process.
                PlatformUtil.brand = PlatformBrand.Polestar
            }
            DebugItem.HongqiDebug -> {
                PlatformUtil.brand = PlatformBrand.Hongqi
            }
            DebugItem.FlymeDebug -> {
                PlatformUtil.brand = PlatformBrand.Meizu
            }

            DebugItem.LottieTest -> {
                startActivity(Intent(this, LottieDebugActivity::class.java))
            }

            DebugItem.ApkInstall -> {
                val installer = AsyncPackageInstaller()
                val sep = File.separator
                // Builds the path of base.apk inside aaatest on external storage with the platform
                // separator; the file becomes a file Uri for the asynchronous installer.
                val filePath = Environment.getExternalStorageDirectory().canonicalPath + sep + "aaatest" + sep + "base.apk"
                val uri = Uri.fromFile(File(filePath))
                // Every callback only logs, so failures and status changes show up in the log and
                // nowhere on screen.
                installer.installAsync(uri, object : InstallCallback {
                    override fun onFailure(error: InstallError) {
                        logInfo("install apk failed, error=$error")
                    }

                    override fun onStatusChange(status: InstallStatus) {
                        logInfo("install apk status=$status")
                    }

                    override fun onSuccess() {
                        logInfo("install apk success")
                    }

                })
            }

            DebugItem.UnZipDebug -> {
                thread {
                    val cacheDir = File(Environment.getExternalStorageDirectory(), "AAAZipDebug")
                    val zipFile = File(cacheDir, "zipFile_android_commCompress.zip")
                    val unZipDir = File(cacheDir, "unzip")
                    // Extracts a fixed zip from AAAZipDebug into its unzip subfolder on a worker
                    // thread.
                    CommCompressZipUtils().unzipFile(zipFile, unZipDir, false)
                }
            }

            DebugItem.TarDebug -> {
                thread {
                    // Source and destination are the same split_0 path; the UnTarDebug entry below
                    // reads split_0.tar from the same folder and extracts it into split_0_1.
                    BxTar.compressToFile(
                        "/sdcard/test/split_0",
                        "/sdcard/test/split_0",
                        false,
                        false,
                        {}
                    )
                }
            }

            DebugItem.UnTarDebug -> {
                thread {
                    BxTar.decompressFromFile(
                        "/sdcard/test/split_0.tar",
                        "/sdcard/test/split_0_1",
                        false
                    )
                }
            }

            DebugItem.PushMsg -> {

                val msg = PushMessage.newBuilder().apply {
                    // id and code each take their own increment, so the two fields of one message
                    // differ by one.
                    id = requestCounter.getAndIncrement()
                    code = requestCounter.getAndIncrement()
                    type = MessageType.CON
                }.build()
                PusherManager.push(msg)
            }
            DebugItem.PushTerminate -> {
                // Calls terminate on the same PusherManager object that PushMsg pushes to.
                PusherManager.terminate()
            }
            DebugItem.MutexTest -> {
                // A new queue is created per tap, so tasks from separate taps never share a queue.
                val mutex = ConflatedTaskQueue()
                // Every 100 ms a new coroutine queues a task that logs its start and end around a delay
                lifecycleScope.launch {
                    // Queues 101 tasks, numbered 0 through 100, one every 100 ms, while each task
                    // runs for 200 ms, so new tasks arrive while another is still running and the
                    // start and end log lines show which tasks the queue actually runs.
                    repeat(101) { count->
                        delay(100)
                        // The inner launch returns at once, so the loop keeps its 100 ms pace even
                        // if enqueue suspends.
                        launch {
                            mutex.enqueue {
                                Log.i("mmmDebug", "$count start")
                                delay(200)
                                Log.i("mmmDebug", "$count end")
                            }
                        }
                    }
                }
            }

            DebugItem.FileProviderDebug -> {
                thread {
                    // The file is deleted and recreated empty on each tap, and AppLogger starts
                    // watching its path before the writer thread opens it.
                    val testFile = File(Environment.getExternalStorageDirectory(), "aaatest/fileProviderDebug.text")
                    testFile.parentFile!!.mkdirs()
                    if (testFile.exists()) {
                        testFile.delete()
                    }
                    testFile.createNewFile()
                    AppLogger(testFile.absolutePath).startWatching()

                    // The nested thread opens the file, writes three bytes, flushes and closes,
                    // with a log line before each step so the watcher's output can be matched to
                    // them.
                    thread {
                        Log.i("mmmtest", "open file")
                        val fileOut = FileOutputStream(testFile)
                        Log.i("mmmtest", "write in")
                        fileOut.write(1)
                        fileOut.write(2)
                        fileOut.write(3)
                        Log.i("mmmtest", "flush file")
                        fileOut.flush()
                        Log.i("mmmtest", "close file")
                        fileOut.close()
                    }
                }
            }
            DebugItem.ViewModelDebug -> {
                startActivity(Intent(this, ViewModelDebugActivity::class.java).apply {
                    // FLAG_ACTIVITY_NEW_TASK asks the system to start the screen in a new task
                    // rather than on top of this activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
            else -> {}
        }
    }
}
