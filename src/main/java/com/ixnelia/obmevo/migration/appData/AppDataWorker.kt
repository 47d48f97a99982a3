/*
 * Runs app data backup as a producer-consumer pair. A background thread collects each app's files
 * into a TransGroup and puts it into a queue that holds three groups. Meanwhile the thread that
 * called start takes groups, hands each to callback.onGroupComplete, and waits on lock until
 * onGroupStart reports that same group id, clears the app's cache and wakes the waiters. The
 * collector also waits once progress.pendingCount reaches concurrency, which grows from one up to
 * three while free storage allows. The end marker or progress.isCompleted ends the transfer loop,
 * and stop interrupts the collector and releases the current group.
 */
package com.ixnelia.obmevo.migration.appData

import android.content.Context
import app.result.AppConfig2
import app.result.StorageConfig
import app.transfer.group.TransGroup
import app.transfer.group.counter
import com.ixnelia.obmevo.base.common.utils.EnvironmentUtil
import com.ixnelia.obmevo.base.common.utils.PackageUtils
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.migration.app.AppInfo
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.utils.AppUtils2
import logging.BaseLogger
import java.util.Vector
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

internal class AppDataWorker(
    private val context: Context,
    var callback: MigrationCallback? = null,
    val appInfoList: List<AppInfo> = arrayListOf(),
    private val interruptCheck: () -> Unit
) : BaseLogger("BX-MIGRATION", "AppDataWork"), AppDataCollector2 {

    /**
     * Apps whose data/data was left out because free space was too small; this class only appends
     * to it.
     */
    private val droppedApps = arrayListOf<AppInfo>()

    /**
     * Capacity 3: put in the collector blocks while three groups are waiting to be transferred.
     */
    private val pendingQueue = LinkedBlockingQueue<TransGroup<FileBean>>(3)

    /**
     * Queued by the collector after every app is handled, so a transfer loop blocked in take ends.
     */
    private val endMarker = TransGroup<FileBean>(-1, "", 0, Vector())

    /**
     * Set by the transfer loop before it waits, so that onGroupStart and stop can match the group
     * being sent.
     */
    @Volatile
    private var currentGroup: TransGroup<FileBean>? = null

    private var collectThread: Thread? = null

    /**
     * Number of collected groups the collector lets build up before it waits; raised only by
     * tryIncreaseConcurrency, with a cap of 3.
     */
    @Volatile
    private var concurrency = 1

    @Volatile
    private var progress = AppDataProgress()

    private val lock = Object()

    /**
     * data/data is skipped when its estimate is zero, or when its size plus
     * StorageConfig.MEDIUM_FILE_LIMIT_500M exceeds the available space; in the second case the app
     * is also recorded as dropped. The app's other files are still collected.
     */
    override fun collectOneApp(appInfo: AppInfo, callback: AppDataProgressCallback?): List<FileBean> {
        var skipDataData = false
        if (appInfo.estimateDataSize == 0L) {
            logWarn("collectOneApp, no data/data")
            skipDataData = true
        }
        if (appInfo.dataDataSize + StorageConfig.MEDIUM_FILE_LIMIT_500M > EnvironmentUtil.getAllAvailableSize(
                context
            )
        ) {
            logError("collectOneApp, too large, drop data/data")
            droppedApps += appInfo
            skipDataData = true
        }
        return AppDataCollector.collectDataFiles(
            context, appInfo,
            skipDataData, AppConfig2.archiveType, callback,
            interruptCheck
        )
    }

    private fun startCollecting() {
        collectThread = thread(name = "collectLoop") {
            appInfoList.indices.forEach { i ->
                try {
                    val app = appInfoList[i]
                    logInfo("collectLoop, app=$app")
                    // Ids come from the shared counter, so each group gets a new id, which
                    // onGroupStart later matches against.
                    val id = counter.getAndIncrement()
                    val transGroup = TransGroup<FileBean>(id, app.packageName, 0, Vector())

                    if (AppUtils2.isWeChatApp(app.packageName)) {
                        PackageUtils.forceStopProgress(app.packageName)
                    }

                    val beans = collectOneApp(app, object : AppDataProgressCallback {
                        override fun onProgress(progress: Int) {
                            callback?.onGroupProgress(transGroup, progress)
                        }
                    })
                    val files = Vector(beans)

                    // An app with no files is counted as completed and reported at once without
                    // entering the queue, so the transfer loop never waits for it.
                    if (files.isEmpty()) {
                        logWarn("collectLoop, nothing, do next")
                        synchronized(lock) { progress.completedCount += 1 }
                        callback?.onGroupComplete(transGroup)
                        return@forEach
                    }

                    progress.collectedCount += 1

                    // Concurrency is judged on the next app's size, before this group is queued.
                    if (i < appInfoList.lastIndex) {
                        tryIncreaseConcurrency(appInfoList[i + 1])
                    }

                    files.sumOf {
                        it.size
                    }.also {
                        transGroup.proceed = it
                        transGroup.entries.addAll(files)
                    }
                    pendingQueue.put(transGroup)
                    logInfo("collectLoop, concurrency=$concurrency,progress=$progress,pendingQueue=${pendingQueue.size}")
                    if (progress.pendingCount >= concurrency) {
                        waitForTransfer("collectLoop")
                    }
                } catch (e: InterruptedException) {
                    logError("collectLoop, Interrupted ${e.message}")
                    // The interrupt flag is restored and the thread ends without putting
                    // endMarker.
                    Thread.currentThread().interrupt()
                    return@thread
                }
            }
            try {
                pendingQueue.put(endMarker)
            } catch (e: InterruptedException) {
                logError("collectLoop, Interrupted ${e.message}")
            }
            logInfo("collectLoop, completed")
        }
    }

    private fun transferLoop() {
        while (true) {
            // Blocks until the collector queues a group or endMarker.
            val transGroup = pendingQueue.take()
            if (transGroup === endMarker) break
            logDebug("transferLoop, transGroup: $transGroup")
            // 记录当前处理的项
            currentGroup = transGroup
            // waitForTransfer re-enters this monitor, and wait releases it, so wakeWaiters can
            // take the lock while this thread is blocked. Its notifyAll also wakes a collector
            // that is waiting in waitForTransfer.
            synchronized(lock) {
                callback?.onGroupComplete(transGroup)
                waitForTransfer("transferLoop")
            }

            synchronized(lock) { progress.completedCount += 1 }
            logInfo("transferLoop, progress=$progress,pendingQueue=${pendingQueue.size}")

            if (collectThread?.isInterrupted == true) break
            if (progress.isCompleted) break
        }
        logInfo("transferLoop, completed")
    }

    /**
     * Adds one slot when the next app's data plus StorageConfig.LARGE_FILE_LIMIT_5G fits in free
     * storage, never going beyond 3. For example, at concurrency 2 a fitting app raises it to 3,
     * and later calls return early.
     */
    private fun tryIncreaseConcurrency(appInfo: AppInfo) {
        val avail = AppUtils2.getFreeStorage(context)
        logDebug("tryIncreaseConcurrency,app=$appInfo,free=$avail(${avail.toSizeUnit()})")
        if (concurrency >= 3) return
        if (appInfo.dataDataSize + StorageConfig.LARGE_FILE_LIMIT_5G < avail) {
            concurrency++
        }
    }

    private fun waitForTransfer(from: String) {
        synchronized(lock) {
            logWarn("$from, waiting...")
            // wait at most 12 hours
            lock.wait(43200000L)
            logWarn("$from, waiting finished.")
        }
    }

    private fun wakeWaiters() {
        synchronized(lock) {
            logWarn("waitingTransferCompleted, app=$currentGroup")
            lock.notifyAll()
        }
    }

    /**
     * Blocks the caller: the collector runs on its own thread while transferLoop runs here until
     * it ends.
     */
    override fun start() {
        progress.submitCount = appInfoList.size
        startCollecting()
        transferLoop()
    }

    /**
     * Clearing the current group through onGroupStart wakes a transfer loop that would otherwise
     * wait until the 12-hour timeout.
     */
    override fun stop() {
        collectThread?.interrupt()
        currentGroup?.let {
            onGroupStart(it.name, it.id)
        }
    }

    /**
     * Runs on a new thread. A mismatched id leaves the waiters blocked, and nothing happens when
     * no group is current.
     */
    override fun onGroupStart(groupName: String, groupId: Int) {
        thread {
            logInfo("clear, groupId=$groupId, curApp=$currentGroup")
            currentGroup?.run {
                // 注意：clear的时候要和currentPkg是同一个包
                if (id == groupId) {
                    AppUtils2.deleteAppDataCache(name, true)
                    wakeWaiters()
                } else {
                    logWarn("clear, keep waiting")
                }
            }
        }
    }
}
