/*
 * Keeps transfer records keyed by the sending and receiving device pair, and builds new ones from
 * selected file groups and app data. fetchRecord hands its lookup to postOperation, which runs it
 * on one background handler thread. There getOrLoadRecord checks recordCache before asking
 * RecordRepository, so the cache is only touched on that thread. fetchRecordSuspend turns the
 * callback into a coroutine result. generateRecord runs on the caller's thread and does not use
 * the caches.
 */
package com.ixnelia.obmevo.business.boxing.utils.continuation

import android.os.Handler
import android.os.HandlerThread
import app.transfer.db.AppEntity
import app.transfer.db.FileEntity
import app.transfer.db.GroupEntity
import app.transfer.db.RecordEntity
import app.transfer.db.RecordRepository
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.base.common.utils.DebugUtils
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.BaseLogger
import java.util.HashMap
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object ContinuationRecorder : BaseLogger("ContinuationRecorder") {

    /**
     * The thread starts when the object is first used, and every posted block then runs on it one
     * at a time.
     */
    private val recordThread = HandlerThread("ContinuationRecorder").also { it.start() }
    private val handler = Handler(recordThread.looper)
    private val recordCache = HashMap<String, RecordEntity>()
    private val fileCache = HashMap<String, HashMap<String, FileEntity>>()


    /**
     * The coroutine resumes with a RuntimeException when no record exists, so callers must handle
     * that exception.
     */
    suspend fun fetchRecordSuspend(deviceIdFrom: String, deviceIdTo: String): RecordEntity {
        return suspendCancellableCoroutine { cl ->
            fetchRecord(deviceIdFrom, deviceIdTo) {
                if (it == null) {
                    cl.resumeWithException(RuntimeException("no record to send"))
                } else {
                    cl.resume(it)
                    Unit
                }
            }
        }
    }

    /**
     * onFinished is called on the record thread rather than the caller's, with null when neither
     * the cache nor the repository holds the id.
     */
    fun fetchRecord(fromDevice: String, toDevice: String, onFinished: (RecordEntity?) -> Unit) {
        postOperation("fetchRecord") {
            val id = buildUniqueId(fromDevice, toDevice)
            val record = getOrLoadRecord(id)
            onFinished(record)
        }
    }

    /**
     * Only hits are cached, so a missing id goes back to the repository on every call, while a
     * record loaded once keeps being served from memory.
     */
    private fun getOrLoadRecord(id: String): RecordEntity? {
        return if (recordCache.containsKey(id)) {
            recordCache[id]
        } else {
            val repo = RecordRepository.repository
            val record = repo.loadRecord(id)
            if (record != null) {
                recordCache[id] = record
            }
            record
        }
    }

    /**
     * The record is built fresh in memory with the current time and timed by debugSpendTime; this
     * code adds it neither to recordCache nor to the repository.
     */
    fun generateRecord(
        fromDevice: String,
        toDevice: String,
        tasks: List<TransGroup<FileBean>>?,
        appData: List<AppDataSelectBean>?
    ): RecordEntity {
        val uniqueId = buildUniqueId(fromDevice, toDevice)
        return DebugUtils.debugSpendTime("genRecord") {
            buildRecordWith(uniqueId, tasks, appData)
        }
    }

    private fun buildRecordWith(
        uniqueId: String,
        tasks: List<TransGroup<FileBean>>?,
        appData: List<AppDataSelectBean>?
    ): RecordEntity {
        val timestamp = System.currentTimeMillis()
        val record = RecordEntity(uniqueId, timestamp)
        // A null task or app list becomes an empty mutable list, so the record's lists are never
        // null.
        record.groups = tasks?.map { buildGroup(uniqueId, it) }?.toMutableList() ?: mutableListOf()
        record.pendingApps =
            appData?.map { AppEntity(it.pkgName, it.withClone) }?.toMutableList() ?: mutableListOf()
        return record
    }

    private fun buildGroup(parentId: String, transGroup: TransGroup<FileBean>): GroupEntity {
        // Group ids are random, so generating the same record twice gives different group ids;
        // transGroup.id is stored separately.
        val groupId = UUID.randomUUID().toString()
        val groupEntity =
            GroupEntity(groupId, parentId, transGroup.id, transGroup.name, transGroup.proceed)
        groupEntity.files =
            transGroup.entries.map { FileEntity(groupEntity.uniqueId, it!!, false) }.toMutableList()
        return groupEntity
    }

    /**
     * For example, "A" and "B" give "A-B", which is a different record from "B-A".
     */
    private fun buildUniqueId(fromDevice: String, toDevice: String): String {
        return "$fromDevice-$toDevice"
    }

    /**
     * Returns at once, and the block runs later on the record thread, after any blocks posted
     * before it.
     */
    fun postOperation(tag: String, block: () -> Unit) {
        handler.post {
            runLogged(tag, block)
        }
    }

    /**
     * If block throws, the end line is not logged and the exception surfaces on the handler
     * thread.
     */
    private fun runLogged(tag: String, block: () -> Unit) {
        logInfo("record op: $tag, start")
        block()
        logInfo("record op: $tag, end")
    }
}
