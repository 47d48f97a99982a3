/*
 * Runs a three-thread pipeline that turns app data into transfer groups. The split thread takes
 * SliceSource objects from a one-slot queue and calls PmsSliceUtils.backupData repeatedly per
 * path, producing SliceInfo slices. The pack thread packs each slice into a TransGroup and records
 * its directory in the registry. The send thread hands each group to the callback. A poison source
 * from addPoison passes through all three queues, so each thread exits in turn; the send thread
 * then sets sendFinished. addSlice waits on transferLock while the registry is over its limit, and
 * removeSlice releases that wait and can end waitFinish, which blocks until sending is done and
 * the registry is empty, until stop, or until its deadline.
 */
package com.ixnelia.obmevo.migration.appData.split.model

import android.content.Context
import app.result.AppConfig2
import app.result.ArchiveType
import app.result.StorageConfig
import app.transfer.group.TransGroup
import app.transfer.group.counter
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.migration.app.AppInfo
import com.ixnelia.obmevo.migration.appData.AppDataProgressCallback
import com.ixnelia.obmevo.migration.appData.split.PmsSliceUtils
import com.ixnelia.obmevo.migration.base.FileBean
import logging.BaseLogger
import java.util.Vector
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * interruptCheck is passed into every pack call, for both queued slices and permission-only
 * groups.
 */
class SliceWorkManager2(val context: Context, val interruptCheck: () -> Unit) :
    BaseLogger(
        "BX-APP-SLICE",
        "SliceWorkManager"
    ) {

    /* variable -------------------------------------------------------------------------------- */

    /** 进度回调 */
    private var callback: AppDataProgressCallback? = null

    /** 切片线程 */
    private var splitThread: Thread? = null

    /** 加包线程 */
    private var packThread: Thread? = null

    /** 传输线程 */
    private var sendThread: Thread? = null

    /**
     * Set when backupData reports the whole path done. Together with splitError it ends the inner
     * loop for the current path.
     */
    private var pathFinished = false

    /** 是否出错 */
    private var splitError = false

    /** 传输是否结束 */
    @Volatile
    private var sendFinished = false

    /** 是否已停止 */
    @Volatile
    private var stopped = false

    /** 切片跟踪 */
    private val sliceTracker = SliceRegistry()

    /** 切片源队列 */
    private val sourceQueue = LinkedBlockingQueue<SliceSource>(1)

    /** 切片到加包队列 */
    private val sliceQueue = LinkedBlockingQueue<SliceInfo>(StorageConfig.chunkSize)

    /** 加包到传送队列 */
    private val groupQueue = LinkedBlockingQueue<TransGroup<FileBean>>(StorageConfig.chunkSize)

    /** 传输流控锁 */
    val transferLock = Object()

    /** 结束锁 */
    val finishLock = Object()

    /* internal -------------------------------------------------------------------------------- */

    /**
     * 往切片队列中添加一个新的切片信息对象
     *
     */
    private fun addSlice(source: SliceSource, slice: SliceInfo) {
        // Holds back the split thread while too many slices are outstanding. It checks the limit
        // once and waits until removeSlice or stop calls notifyAll, or until the timeout. Then
        // sliceQueue.put may still block while that queue is full.
        logDebug("addSlice, $slice")
        synchronized(transferLock) {
            if (sliceTracker.isOverLimit()) {
                logWarn("addSlice, waiting...")
                transferLock.wait(43200000L)
                logWarn("addSlice, waiting finished.")
            }
        }
        // The slice already took its index from the serial when it was created, so bumping it here
        // gives the next slice of the same path the next index. For example, the first slice gets
        // 0 and the next gets 1.
        source.nextSerial()
        source.incrementProcessed()
        // The count is the running total across all paths. For example, the third slice queued for
        // an app gets 3.
        slice.setCount(source.processedCount.get())
        sliceQueue.put(slice)
    }

    /**
     * 启动循环加包线程，用于处理切片队列中的切片信息，并根据特定条件进行处理
     *
     */
    private fun startPackLoop() {
        // The group is recorded in the registry under package name and group id before it goes to
        // the send queue, so removeSlice can find and delete its directory once the group is
        // released. The interrupt flag is only checked after a slice is handled; an interrupt
        // while blocked in take or put throws, which the catch below logs.
        packThread = thread(name = "packLoop") {
            try {
                do {
                    // 当切片队列中取出数据的时候需要进行分批次处理
                    val slice = sliceQueue.take()
                    slice.logDebug("packLoop, take slice(${slice.getSliceDir()}) to pack...")
                    // 判断最后的终止标志毒丸
                    if (isPoison(slice.packageName)) {
                        slice.logError("packLoop, return with poison")
                        // 将毒丸添加到传送队列中，和普通批次区分开。
                        val poison = TransGroup(counter.getAndIncrement(), slice.packageName, 0, Vector<FileBean>())
                        // Passing the poison on as an empty group with the poison name is what
                        // makes the send thread stop.
                        groupQueue.put(poison)
                        return@thread
                    }

                    // 如果不是毒丸则走正常的流程
                    val list = arrayListOf<FileBean>()
                    // 当前导出操作的耗时
                    val start = System.currentTimeMillis()
                    // pack fills the list with the files for this slice, and buildGroup wraps them
                    // with a new group id.
                    slice.pack(context, list, interruptCheck)
                    val group: TransGroup<FileBean> = slice.buildGroup(list)
                    // 打印加包完成的log信息
                    slice.logInfo("packLoop, cost time = ${(System.currentTimeMillis() - start)}ms, ${group.id}, ${slice.getSliceDir()}")
                    // 批次文件路径跟踪
                    sliceTracker.putSliceDir(slice.packageName, group.id, slice.getSliceDir())
                    // 将最终导出的文件放入传送队列
                    groupQueue.put(group)
                    // 判断是否主动中断了线程，检测到中断以后退出当前的线程。
                } while (packThread?.isInterrupted != true)
                logInfo("packLoop, completed")
            } catch (e: Exception) {
                // Also reached by InterruptedException when stop interrupts the thread while it is
                // blocked in take or put.
                logError("packLoop, exception: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 启动发送循环线程
     * 该函数创建一个新线程，用于循环从groupQueue队列中获取TransGroup对象，
     * 并根据对象状态进行相应的操作
     *
     */
    private fun startSendLoop() {
        // Each normal group goes straight to the callback. The poison ends the loop and sets
        // sendFinished.
        sendThread = thread(name = "sendLoop") {
            try {
                do {
                    // 当传送队列中取出数据的时候需要进行分批次处理
                    val group = groupQueue.take()
                    logDebug("sendLoop, take group(${group.id}) to send...")
                    // 判断最后的终止标志毒丸
                    if (isPoison(group.name)) {
                        // Volatile because waitFinish and notifyFinish read it from other threads.
                        // notifyFinish only wakes the waiter if the registry is already empty;
                        // otherwise a later removeSlice does it.
                        sendFinished = true
                        // 切片 加包 传输都结束了，所以这里需要做一次通知
                        notifyFinish()
                        // 将毒丸处理后直接返回，跳出循环的动作。
                        logError("sendLoop, return with poison")
                        return@thread
                    }

                    // 正常的流程
                    callback?.onGroupCollected(group)
                    // 判断是否主动中断了线程。
                } while (sendThread?.isInterrupted != true)
                logInfo("sendLoop, completed")
            } catch (e: Exception) {
                logError("sendLoop, exception: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 处理分割错误
     *
     * @param source                   源数据切片对象
     * @param slice                    切片信息对象
     * @param isClone                  是否为克隆操作
     *
     * @return 无返回值
     */
    private fun doSplitError(
        source: SliceSource, slice: SliceInfo, isClone: Boolean
    ) {
        // The failing slice is still marked last (with the clone flag) and queued, so the receiver
        // gets a final group for the app. Every caller then breaks out of the path loop, skipping
        // any remaining paths.
        logError("doSplitError")
        // 不仅需要更新 isLast 的标志进行记录，还需要添加到队列：如果不添加到切片队列，最后的切片信息将会丢失。
        splitError = true
        slice.markLast(isClone)
        addSlice(source, slice)
    }

    /**
     * 启动循环分割线程，不断从源队列中取出任务进行处理
     */
    private fun startSplitLoop() {
        // For each source, each path is cut into numbered slices by repeated backupData calls,
        // until the path finishes or an error occurs. The interrupt flag is only checked between
        // sources.
        splitThread = thread(name = "splitLoop") {
            try {
                do {
                    // 当源队列中取出数据的时候需要进行分批次处理
                    val source = sourceQueue.take()
                    source.logDebug("splitLoop, take source=${source.packageName} to split...")
                    // 判断最后的终止标志毒丸
                    if (isPoison(source.packageName)) {
                        // The poison becomes a slice carrying only the group id and the poison
                        // name, which the pack thread turns into a poison group.
                        sliceQueue.put(
                            SliceInfo(source.groupId, source.packageName)
                        )
                        // 将毒丸处理后直接返回，跳出循环的动作。
                        source.logError("splitLoop, return with poison")
                        return@thread
                    }

                    // 正常流程
                    // 同一应用的数据,清理数据目录可能有多个
                    // hasClone 标志：当前应用有分身时，原体和分身的数据路径一起切片。
                    var pathIndex = 0
                    // Iterates in insertion order, so the main app's paths come before clone paths
                    // and pathIndex matches isLastPath.
                    val iterator = source.pathUserIds.entries.iterator()
                    paths@ while (iterator.hasNext()) {
                        val entry = iterator.next()
                        val (path, userId) = entry.key to entry.value
                        source.logInfo("splitLoop, path=${path}, userId=${userId}")
                        // 重置数据备份的中断标志以及子目录备份状态标志
                        PmsSliceUtils.resetPmsTask()
                        // 表示单次导出的时候既没有备份失败也没有备份完成，那么继续下一次导出操作
                        splitError = false
                        // Both flags are reset per path, because the inner loop ends as soon as
                        // either one is true.
                        pathFinished = false
                        // Restarting the serial makes each path's slices index from 0.
                        source.sliceSerial.set(0)
                        source.logPath(path)
                        while (true) {
                            // A new SliceInfo is made for every backupData call; its directory is
                            // prepared from the current serial before the call.
                            val slice = SliceInfo(
                                source.groupId, source.packageName, path, userId = userId
                            )
                            // 设置切片序列号
                            slice.setIndex(source.sliceSerial.get())
                            // 准备切片目录
                            slice.prepareSliceDir()
                            // 执行数据备份操作
                            val start = System.currentTimeMillis()
                            val ret: Int =
                                PmsSliceUtils.backupData(
                                    slice.getSrcDir(), slice.getSliceDir(), slice.getWeight()
                                )
                            val code = BackupResultCode.fromCode(ret)
                            val cost = System.currentTimeMillis() - start
                            // 备份逻辑完成了进行打印
                            source.logInfo(
                                "splitLoop, cost time = ${cost}ms, ret=${ret}, slice=${slice.getSliceDir()}"
                            )
                            source.logResult(ret, cost)
                            when (code) {
                                // Unsupported and exception results end the whole source, not just
                                // this path.
                                BackupResultCode.ERROR_NOT_SUPPORT, BackupResultCode.BACKUP_EXCEPTION -> {
                                    source.logError(
                                        "splitLoop, copy fail, ${code.describe()}"
                                    )
                                    doSplitError(
                                        source, slice, source.hasClone
                                    )
                                    break@paths
                                }

                                // On the last path, a missing directory still produces a final
                                // error slice. Otherwise splitError ends only this path and
                                // nothing is queued. For example, with 2 paths and the first one
                                // missing, index 0 is not last, so the loop moves on to index 1.
                                BackupResultCode.ERROR_DIRECTORY_NOT_EXIST -> {
                                    source.logError("splitLoop, copy fail, src not exist ${slice.getSrcDir()}")
                                    splitError = true
                                    // 当前所在的数据路径属于最后的路径，但是本次的备份的数据又没有成功，所以按照异常退出的形式进行处理
                                    if (source.isLastPath(pathIndex)) {
                                        doSplitError(
                                            source, slice, source.hasClone
                                        )
                                        break@paths
                                    } else {
                                        // 当前最后的数据都是不存在的，再次添加一次切片对象是没有意义的。所以进行下一个路径处理即可
                                        source.logWarn("splitLoop, goto next")
                                    }
                                }

                                // Only the last path's final slice is marked last. For example,
                                // with 2 paths, the slice that finishes index 1 carries the mark,
                                // and the one that finishes index 0 does not.
                                BackupResultCode.BACKUP_ALL_FINISH -> {
                                    source.logInfo("splitLoop, copy success")
                                    pathFinished = true
                                    // 如果当前的导出操作属于最后的导出操作，那么需要标记切片任务的结束标志，同时将当前的切片结果添加到切片队列中。
                                    if (source.isLastPath(pathIndex)) {
                                        slice.markLast(source.hasClone)
                                    }
                                    addSlice(source, slice)
                                }

                                // Neither flag is set, so the inner loop runs again with the next
                                // serial.
                                BackupResultCode.BACKUP_ONE_SLICE_FINISH -> {
                                    addSlice(source, slice)
                                }

                                else -> {
                                    // Any result not listed above is handled like a failure and
                                    // ends the source.
                                    source.logError("splitLoop, unknown error")
                                    // 将当前的切片任务作为最后的切片任务，结束当前数据源的处理
                                    doSplitError(
                                        source, slice, source.hasClone
                                    )
                                    break@paths
                                }
                            }
                            // Leaves the inner loop after the path finishes or after a non-last
                            // missing directory.
                            if (splitError || pathFinished) {
                                break
                            }
                        }
                        // Only reached when the inner loop ends normally; break@paths skips it.
                        pathIndex++
                    }
                    // 同一个数据源的切片任务支持线程中断。
                    if (splitThread?.isInterrupted == true) break
                } while (true)
                logInfo("splitLoop, completed")
            } catch (e: Exception) {
                logError("splitLoop, exception: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /* func ---------------------------------------------------------------------------------- */

    private fun isPoison(name: String) = "zf_poison_2023" == name

    /**
     * 释放切片
     *
     */
    fun removeSlice(name: String, id: Int) {
        // A name and id pair unknown to the registry does nothing, not even a notify.
        logDebug("removeSlice, name=${name}, id=${id}")
        val slice = sliceTracker.getSliceDir(name, id)
        slice?.run {
            logInfo("removeSlice, slice=$slice")
            // Removed from the registry before the notifies below, so the checks in addSlice and
            // notifyFinish see the smaller set.
            sliceTracker.removeSlice(name, id)
            // 如果开启 BXLog 日志,则不需要移除文件。
            if (!AppConfig2.logEnabled) {
                // 删除文件放到子线程中执行
                thread {
                    // Raw and tar-stream archives leave a slice directory to delete; TAR_FILE
                    // deletes the archive named after the directory with a .tar suffix.
                    when (AppConfig2.defaultArchiveType) {
                        ArchiveType.TAR_STREAM, ArchiveType.RAW_FILE -> {
                            FileUtils.delDirectory(slice, true)
                        }
                        ArchiveType.TAR_FILE -> {
                            FileUtils.deleteFile("${slice}.tar")
                        }
                        else -> {}
                    }
                }
            }
            // Wakes addSlice if it is waiting for the slice count to drop.
            synchronized(transferLock) {
                logWarn("removeSlice, notify transferLock")
                transferLock.notifyAll()
            }
            notifyFinish()
        }
    }

    /**
     * The callback is set before the threads start, so the send loop and addPermission see it.
     * Until the split thread runs, a second addApp blocks, because the source queue holds only one
     * item.
     */
    fun start(callback: AppDataProgressCallback) {
        this.callback = callback
        // 开启三个线程进行分包、加包以及传送操作
        startSplitLoop()
        startPackLoop()
        startSendLoop()
    }

    /**
     * 主动触发通知finish锁
     */
    private fun notifyFinish() {
        // Uses the same condition as the waitFinish loop, so a wakeup only happens once sending is
        // done and every tracked slice is removed.
        synchronized(finishLock) {
            if (sendFinished && sliceTracker.hasNoSlices()) {
                logDebug("removeSlice, notify finishLock")
                finishLock.notifyAll()
            }
        }
    }

    /**
     * 等待完成
     */
    fun waitFinish() {
        // The loop rechecks the condition after each wakeup, and the deadline is computed once.
        // For example, a wakeup after one hour with the condition unmet waits only the remaining
        // time.
        synchronized(finishLock) {
            logWarn("waitFinish, begin...")
            // 最长等待 12 小时
            val deadline = System.currentTimeMillis() + 43200000L
            while (!stopped && !(sendFinished && sliceTracker.hasNoSlices())) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) break
                finishLock.wait(left)
            }
            logWarn("waitFinish, end....")
        }
    }

    fun stop() {
        // A thread blocked in take, put or transferLock.wait gets InterruptedException and leaves
        // through its catch block.
        splitThread?.interrupt()
        packThread?.interrupt()
        sendThread?.interrupt()
        PmsSliceUtils.clearPmsLog()
        synchronized(transferLock) {
            logWarn("stop, notify transfer lock")
            transferLock.notifyAll()
        }
        synchronized(finishLock) {
            logWarn("stop, notify transfer lock")
            // Set under finishLock before notifyAll, so waitFinish sees it when it wakes.
            stopped = true
            finishLock.notifyAll()
        }
    }

    /**
     * Each app gets a new group id and is registered before any of its groups exist. Blacklisted
     * apps, and empty apps without a non-empty clone, skip the threads and produce only a
     * permission group. All others become a SliceSource, and put blocks while the previous source
     * is still waiting in the queue.
     */
    fun addApp(app: AppInfo) {
        logInfo("addApp, $app")
        val groupId = counter.getAndIncrement()
        sliceTracker.addPackage(app.packageName)

        val hasClone = app.cloneInfo != null
        if (app.isBlackData) {
            // 黑名单场景：只传输权限列表
            addPermission(groupId, app.packageName, hasClone)
            return
        }
        if (app.isEmptyData()) {
            // True only when a clone exists and its data is not empty.
            if (hasClone && app.cloneInfo?.isEmptyData() == false) {
                // 无数据，且有可传输的多分身应用数据。
                val source = SliceSource(groupId, app)
                sourceQueue.put(source)
            } else {
                // 无数据场景：只传输权限列表
                addPermission(groupId, app.packageName, hasClone)
            }
            return
        }
        val source = SliceSource(groupId, app)
        // 当有数据需要导出的时候，会将权限信息放入切片队列里面
        sourceQueue.put(source)
    }

    /**
     * 添加权限信息到处理流程中
     *
     * 此函数构造一个包含权限信息的切片对象，并将其加入处理队列
     * 主要用于标识和处理应用的权限特定情况
     *
     * @param groupUUID 组UUID，用于标识权限信息所属的组
     * @param packageName 包名，权限信息所属应用的包名
     * @param hasClone 是否克隆标识，用于判断是否为应用克隆的权限信息
     */
    private fun addPermission(groupUUID: Int, packageName: String, hasClone: Boolean, sliceCount: Int = 1) {
        // Runs on the caller's thread and bypasses all three queues. The single group is marked
        // last, and it is tracked under the permission directory so that removeSlice can clear it
        // and release waitFinish.
        logDebug("addPermission, groupUUID=${groupUUID}, pkg=${packageName}, isClone=${hasClone}, sliceCount=${sliceCount}")
        // 创建权限切片信息
        val sliceInfo = SliceInfo(groupUUID, packageName)
        // 标记权限切片信息中当前应用数据传输结束
        sliceInfo.markLast(hasClone)
        // 加包操作
        val files = arrayListOf<FileBean>()
        sliceInfo.pack(context, files, interruptCheck)
        // 构建传输组
        sliceInfo.setCount(sliceCount)
        val group: TransGroup<FileBean> = sliceInfo.buildGroup(files)
        // 流程追踪
        sliceTracker.putSliceDir(packageName, group.id, sliceInfo.getPermissionDir())
        // 正常的流程
        callback?.onGroupCollected(group)
    }

    /**
     * Builds a source from an AppInfo with the poison name and a fresh group id, and queues it
     * behind any sources already added, so it should follow the last addApp.
     */
    fun addPoison() {
        logInfo("addPoison, left=${sliceTracker.dumpNonEmpty()}")
        val source = SliceSource(counter.getAndIncrement(), AppInfo("zf_poison_2023"))
        sourceQueue.put(source)
    }

}
