/*
 * Turns groups of file entries into a transfer plan and moves bytes in both directions.
 * startTransfer walks every group's entries in order and splits each file into FileSegments that
 * fill slices of sliceSize bytes, using offset to track how full the open slice is. It returns a
 * HandShake listing the slices, groups, items and total size. cut copies a slice's segment ranges
 * from the source files into a ChunkWriter. pack goes the other way: it spills a ChunkWriter to a
 * temp file, and a pool thread writes each segment into its target file at its byte range.
 */
package com.ixnelia.obmevo.cutter.cutters

import app.state.FlagState
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.Md5Util
import com.ixnelia.obmevo.cutter.stream.StaticFileSource
import chunk.ChunkWriter
import pack.TransferChannel.SliceListener
import pack.PackException
import protocol.FileSegment
import proto.GroupInfo
import proto.GroupInfo2
import protocol.HandShake
import proto.TransItem
import protocol.TransferSlice
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * 文件切割工具
 *
 * 按切片大小把文件切成文件段，组织成切片并汇总到握手信息中，随后负责把切片数据写回目标文件。
 */
class FileCutter : AbstractCutter<TransGroup<TransEntity>>("FileCutter") {

    // 最近一次生成文件段时使用的任务条目。
    private var lastEntity: TransEntity? = null

    // 每次握手的序号生成器，保证每次传输的握手信息都有唯一编号。
    private var handshakeCounter: AtomicInteger = AtomicInteger(0)

    // 线程计数器，用于给打包线程命名。
    private val threadCounter = AtomicInteger(0)

    // 懒加载的线程池，用于执行 SliceTask。
    private val executor: ExecutorService by lazy {
        // Four worker threads named "packer@0", "packer@1" and so on; extra pack tasks queue up.
        // The pool is created by whichever comes first: the first pack call or shutDown.
        Executors.newFixedThreadPool(4) { runnable ->
            Thread(runnable).apply { name = "packer@${threadCounter.getAndIncrement()}" }
        }
    }


    /**
     * 枚举所有任务组中的文件，切成文件段并组织成切片，生成握手信息。
     *
     * @param deviceIdFrom 传输起点的设备标识。
     * @param deviceIdTo 传输目标设备标识。
     * @param transId 传输任务全局 id。
     * @param lastFlag 是否为最后一个子任务。
     */
    @Synchronized
    override fun startTransfer(
        deviceIdFrom: String?,
        deviceIdTo: String?,
        transId: Int,
        lastFlag: Boolean?
    ): HandShake {
        // Only results is reset at the start of a call; in this class offset is zeroed only when
        // addSliceToHandshake commits a slice.
        results.clear()
        val startConsume = System.currentTimeMillis()
        logDebug(
            "cutter@${hashCode()},${Thread.currentThread().getId()},overview(),request slice with capacity $sliceSize " +
                    "taskSize:${works.size},lastFlag:$lastFlag "
        )

        // An empty work list is rejected before a handshake id is taken from handshakeCounter.
        if (works.isEmpty()) throw NullPointerException("this task list can't be  null or empty!!")
        // 为每次传输生成一个新的握手 id。
        val handshakeId = handshakeCounter.getAndIncrement()
        // handshakeCounter starts at 0 for each FileCutter, so ids are unique only within this
        // instance. Null device ids become empty strings and a null lastFlag becomes false,
        // because protobuf builder setters reject null strings.
        val handshakeBuilder = HandShake.newBuilder()
        handshakeBuilder.handshakeId = handshakeId
        handshakeBuilder.timestamp = System.currentTimeMillis()
        handshakeBuilder.transId = transId
        handshakeBuilder.deviceIdFrom = deviceIdFrom ?: ""
        handshakeBuilder.deviceIdTo = deviceIdTo ?: ""
        handshakeBuilder.lastFlag = lastFlag ?: false
        // The slice being filled. It stays open across entries and across groups, so several small
        // files can share one slice. It is committed when it is full, when a target entry needs a
        // slice of its own, or when hasMoreEntities reports nothing left.
        var curSliceBuilder: TransferSlice.Builder? = null
        // 逐组处理任务，把每个文件切块后放入切片。

        // 已到最后一组（或其后只剩一个空组）且本组没有更多条目时为 false。
        fun hasMoreEntities(groupIndex: Int, iterator: Iterator<*>) =
            (groupIndex != works.lastIndex && (groupIndex + 1 != works.lastIndex || works[groupIndex + 1].entries.isNotEmpty())) || (iterator.hasNext())

        // hasMoreEntities looks ahead only one group. It is true while this group has entries
        // left, or while this is not the last group, unless the next group is the last one and it
        // is empty. Example: with groups [A, B, C] and C empty, it is false after B's last entry,
        // so the open slice is committed there.
        loop@ for (groupIndex in works.indices) {
            val curGroup: TransGroup<TransEntity> = works[groupIndex]
            val iterator = curGroup.entries.iterator()
            val transGroupBuilder = GroupInfo2.newBuilder()
            transGroupBuilder.groupId = curGroup.id
            transGroupBuilder.name = curGroup.name
            transGroupBuilder.associationGroupKey = curGroup.associationGroupKey
            transGroupBuilder.associationGroupCount = curGroup.associationGroupCount
            println("\r")
            logVerbose("do handle group,Id:" + curGroup.id + ",name:" + curGroup.name + ",proceed:" + curGroup.proceed)
            // True until this group's first segment is placed. That slice then gets this group's
            // GroupInfo and its id is added to the group, even if an earlier group opened the
            // slice.
            var needGroupRecord = true

            entityLoop@ while (iterator.hasNext()) {
                val curEntity = iterator.next()
                val curFile = curEntity.data
                // Entries backed by StaticFileSource are never split: the whole file goes into one
                // slice holding only that file, whatever sliceSize is.
                val target = curEntity.data is StaticFileSource
                logVerbose("process group item" + curFile.getPath() + ",tar:" + target)
                // 仅在开关打开时取该值，否则为空串。
                val absPath = if (FlagState.isEnabled) curFile.getAbsolutePath() else ""

                if (FlagState.isEnabled) {
                    logInfo("cutter overview md5 file: ${curFile.getPath()}:${absPath}}")
                }

                // 文件不存在则跳过。
                if (!curFile.exists()) {
                    logError("overview caught a exception:file ${curFile.getPath()} not exist,abort this file!!!")
                    // A missing file gets no TransItem and no segment. If nothing follows it, the
                    // open slice is still committed here, with a throwaway TransItem builder
                    // taking the slice id, because continue skips the end-of-entity commit below.
                    if (!hasMoreEntities(groupIndex, iterator)) {
                        curSliceBuilder?.run {
                            addSliceToHandshake(TransItem.newBuilder(), handshakeBuilder, this)
                        }
                        curSliceBuilder = null
                    }
                    continue@entityLoop
                }

                // fileLength drives all the range arithmetic below. A length of 0 or less takes
                // the empty-file path, and the split loop then runs zero times.
                val fileLength = curFile.length()
                val transItemBuilder = TransItem.newBuilder()
                // 有扩展信息时才写入。
                val kvExtra = curEntity.kvExtra
                if (kvExtra != null) {
                    transItemBuilder.kvExtra = kvExtra
                }
                transItemBuilder.entityId = curEntity.id
                transItemBuilder.name = curEntity.name
                transItemBuilder.suggestSaveDir = curEntity.suggestSaveDir
                transItemBuilder.setFileLength(fileLength)
                transItemBuilder.filePath = curFile.getPath()
                transItemBuilder.fileType = curEntity.type
                transItemBuilder.absolutePath = absPath
                transItemBuilder.defaultSaveDir = curEntity.defaultSaveDir
                transItemBuilder.isTarget = target
                transItemBuilder.lastModified = curEntity.lastModified
                transItemBuilder.relativePath = curEntity.isRelativePath
                transItemBuilder.hasSuffix = curEntity.hasSuffix

                if (fileLength <= 0) { // 空文件：生成长度为 0 的文件段直接加入切片。
                    // A target must not share a slice, so a slice left open by earlier entries is
                    // committed first, using a throwaway TransItem builder.
                    if (curSliceBuilder != null && target) {
                        addSliceToHandshake(TransItem.newBuilder(), handshakeBuilder, curSliceBuilder)
                        curSliceBuilder = null
                    }

                    // The empty segment covers range 0-0 with size 0 at slice offset 0. Neither
                    // the slice size nor offset changes.
                    val curSegment =
                        createSegment(curGroup.id, curEntity, transItemBuilder, 0, 0, 0, absPath)
                    // A fresh slice takes the next activeCount value as its id, plus this
                    // handshake's id. A reused open slice keeps both. The two split branches below
                    // repeat this pattern.
                    var needNewSlice = false
                    if (curSliceBuilder == null) {
                        needNewSlice = true
                        curSliceBuilder = TransferSlice.newBuilder()
                    }
                    val curSlice = curSliceBuilder
                    if (needNewSlice) {
                        curSlice.sliceId = activeCount.getAndIncrement()
                        curSlice.handshakeId = handshakeId
                    }
                    curSlice.target = target
                    curSlice.addSegments(curSegment)

                    // 新组或新切片时，把组信息写入切片。
                    if (needGroupRecord || needNewSlice) {
                        logInfo("in new group(empty file), add group (${transGroupBuilder.name}) info to slice" + curSlice.sliceId)
                        addGroupToSlice(transGroupBuilder, curSlice)
                    } else {
                        logInfo("in same group(empty file),won't add group(${transGroupBuilder.name}) info to slice" + curSlice.sliceId)
                    }

                    // 记录该条目所在的切片。
                    transItemBuilder.addSliceIds(curSlice.sliceId)

                    // 新组或新切片时，把切片 id 记到组里。
                    if (needNewSlice || needGroupRecord) {
                        transGroupBuilder.addSliceIds(curSlice.sliceId)
                        logVerbose("add slice id ${curSlice.sliceId} to group ${transGroupBuilder.name}")
                    } else {
                        logVerbose("old group,do not add slice id ${curSlice.sliceId} to group ${transGroupBuilder.name}")
                    }
                    // A target's slice is committed at once. An empty non-target file leaves the
                    // slice open for the entries that follow.
                    if (target) {
                        addSliceToHandshake(transItemBuilder, handshakeBuilder, curSlice)
                        curSliceBuilder = null
                    }
                    needGroupRecord = false
                }


                // 按当前切片的剩余空间把文件切成若干文件段。
                var workFileReadPos: Long = 0 // 当前工作的文件读到第几个字节了

                // Each pass places one segment. A non-target pass takes what still fits in the
                // open slice. Example: sliceSize 100, offset 30 and a 250-byte file give range
                // 0-70 at slice offset 30 (slice committed), then 70-170 at offset 0 (committed),
                // then 170-250 at offset 0. That last slice stays open with offset 80.
                while (workFileReadPos < fileLength) {
                    val bytesNeeded = fileLength - workFileReadPos

                    val availableSpaceInCurSlice = sliceSize - offset
                    // A target reads its whole length in one pass, so workFileReadPos equals
                    // fileLength and the non-crossing branch is taken.
                    val readLen = if (target) fileLength else availableSpaceInCurSlice
                    workFileReadPos += readLen

                    if (offset > sliceSize) logWarn("workFileReadPos: ${workFileReadPos} ,sliceReadTag:$offset,warning!!!!!exception happened!!")
                    // Bytes remain after this chunk, so the chunk exactly fills the open slice and
                    // the slice is committed in this branch.
                    val crossCurSlice: Boolean = workFileReadPos < fileLength
                    if (crossCurSlice) { // 文件剩余部分超出当前切片：填满当前切片后提交
                        // offset becomes sliceSize here; addSliceToHandshake resets it to 0 on
                        // commit.
                        offset += readLen

                        // The segment starts at the offset the slice had before this chunk.
                        // readLen equals sliceSize only when that earlier offset was 0, so both
                        // arms give the same value.
                        val segmentOffsetInData =
                            if (readLen != sliceSize) offset - readLen else 0L

                        val seg = createSegment(
                            curGroup.id,
                            curEntity,
                            transItemBuilder,
                            workFileReadPos - readLen,
                            workFileReadPos,
                            segmentOffsetInData,
                            absPath
                        )
                        var needNewSlice = false
                        if (curSliceBuilder == null) {
                            needNewSlice = true
                            curSliceBuilder = TransferSlice.newBuilder()
                        }
                        val curSlice = curSliceBuilder
                        if (needNewSlice) {
                            curSlice.sliceId = activeCount.getAndIncrement()
                            curSlice.handshakeId = handshakeId
                        }
                        // 新组或新切片时，把组信息写入切片。
                        if (needGroupRecord || needNewSlice) {
                            logVerbose("in new group, add group (${transGroupBuilder.name}) info to slice" + curSlice.sliceId)
                            addGroupToSlice(transGroupBuilder, curSlice)
                        } else {
                            logVerbose("in same group,won't add group(${transGroupBuilder.name}) info to slice" + curSlice.sliceId)
                        }
                        // size adds up the segment lengths; on commit it is added to the
                        // handshake's totalSize.
                        curSlice.size += seg.size
                        curSlice.addSegments(seg)

                        logVerbose("overview(),slice@${curSlice.sliceId}|$offset(lastWorkTag:${workFileReadPos})|Full][workFile|${curFile.name()}@${curFile.length()}|readTag:$workFileReadPos][bufferPos:$offset][read:${readLen}][segmentSize:${curSlice.segmentsList.size}")
                        // The commit also records the slice id on this item. The group records the
                        // id only if the slice is new or is this group's first.
                        addSliceToHandshake(transItemBuilder, handshakeBuilder, curSlice)
                        if (needNewSlice || needGroupRecord) transGroupBuilder.addSliceIds(curSlice.sliceId)
                        curSliceBuilder = null
                        needGroupRecord = false
                    } else {
                        // 文件剩余部分能放进当前切片。
                        if (target && curSliceBuilder != null) {
                            addSliceToHandshake(TransItem.newBuilder(), handshakeBuilder, curSliceBuilder)
                            curSliceBuilder = null
                        }
                        // Step back to where this pass began, then advance by exactly the bytes
                        // still needed, so the loop ends at fileLength. Example: at 170 of 250
                        // with readLen 100, the position goes to 270, back to 170, then to 250.
                        val dataReadPos = workFileReadPos - readLen
                        workFileReadPos = dataReadPos + bytesNeeded
                        // 追加切片内偏移
                        offset += bytesNeeded

                        // This equals dataReadPos, so the segment covers the file's remaining
                        // bytes.
                        val dataWriteReadPos = workFileReadPos - bytesNeeded

                        // With offset already advanced, offset - bytesNeeded is where the
                        // segment's bytes start inside the slice data.
                        val segmentOffsetInData =
                            if (bytesNeeded != sliceSize) offset - bytesNeeded else 0L

                        val seg = createSegment(
                            curGroup.id,
                            curEntity,
                            transItemBuilder,
                            dataWriteReadPos,
                            workFileReadPos,
                            segmentOffsetInData,
                            absPath
                        )
                        var needNewSlice = false
                        if (curSliceBuilder == null) {
                            needNewSlice = true
                            curSliceBuilder = TransferSlice.newBuilder()
                        }
                        val curSlice = curSliceBuilder
                        if (needNewSlice) {
                            curSlice.sliceId = activeCount.getAndIncrement()
                            curSlice.handshakeId = handshakeId
                        }
                        curSlice.size += seg.size
                        curSlice.target = target
                        curSlice.addSegments(seg)
                        if (needGroupRecord || needNewSlice) addGroupToSlice(
                            transGroupBuilder,
                            curSlice
                        )
                        transItemBuilder.addSliceIds(curSlice.sliceId)
                        if (needGroupRecord || needNewSlice) {
                            transGroupBuilder.addSliceIds(curSlice.sliceId)
                        }
                        // A non-target slice stays open, and offset keeps how many bytes it
                        // already holds, so the next entry keeps filling it.
                        if (target) {
                            addSliceToHandshake(transItemBuilder, handshakeBuilder, curSlice)
                            curSliceBuilder = null
                        } else {
                            curSliceBuilder = curSlice
                        }
                        logInfo("overview() slice@${curSlice.sliceId}|$offset(lastWorkTag:${workFileReadPos})|NotFull][workFile|${curFile.name()}@${curFile.length()}|readTag:$workFileReadPos|filePointer:][bufferPos:$offset][read:${bytesNeeded}][segmentSize:${curSlice.segmentsList.size}][reach end")
                        needGroupRecord = false
                    }
                }

                // 已到最后一组（或其后只剩一个空组）且本组没有更多条目时，提交当前切片。
                if (!hasMoreEntities(groupIndex, iterator)) {
                    logDebug("overview() reach the end task list .do add slice ,with time consume:" + (System.currentTimeMillis() - startConsume))
                    // Commits the last, partly filled slice. Without this step, segments still in
                    // the open slice would never reach the handshake.
                    curSliceBuilder?.run {
                        addSliceToHandshake(transItemBuilder, handshakeBuilder, this)
                    }
                    curSliceBuilder = null
                }
                // Adding a builder to a protobuf repeated field stores its built state. The item
                // is therefore added after all its segment and slice ids have been recorded.
                transGroupBuilder.addTransItems(transItemBuilder)
            }
            // Each group is added even if it has no entries; it then carries no items or slice
            // ids.
            handshakeBuilder.addGroups(transGroupBuilder.build())
            logVerbose("add group " + transGroupBuilder.name + " to works attr")

        }

        val currentTimeMillis = System.currentTimeMillis()
        logInfo("overview finished (${currentTimeMillis - startConsume})ms")
        return handshakeBuilder.build()
    }


    /**
     * Copies only groupId and name. setGroupInfo replaces any earlier value, so a slice spanning
     * several groups keeps the last group whose first segment landed in it.
     */
    private fun addGroupToSlice(
        transGroup: GroupInfo2.Builder,
        slice: TransferSlice.Builder
    ) {
        val groupInfo = GroupInfo.newBuilder()
        groupInfo.groupId = transGroup.groupId
        groupInfo.name = transGroup.name
        slice.setGroupInfo(groupInfo.build())
    }

    /**
     * Commits a slice: builds it, records its id on the given item, appends it to the handshake,
     * adds its size to totalSize and zeroes offset so the next slice starts empty. Callers pass a
     * fresh TransItem builder when no real item should record the id.
     */
    private fun addSliceToHandshake(
        transItem: TransItem.Builder,
        handShake: HandShake.Builder,
        sliceBuilder: TransferSlice.Builder
    ) {
        val slice = sliceBuilder.build()
        transItem.addSliceIds(slice.sliceId)
        handShake.addSlices(slice)
        handShake.totalSize += slice.size
        offset = 0
        logVerbose("add slice" + slice.sliceId + " to handshake")
    }

    /**
     * 按切片中各文件段的范围，把源文件内容写入 buffer。
     */
    fun cut(buffer: ChunkWriter, slice: TransferSlice) {
        logVerbose("cut() invoked with slice@ ${slice.sliceId},with $buffer，${buffer.dataSize()}")
        val startTime = System.currentTimeMillis()
        // Segments are copied in list order. Each passes its source file, start byte, length and
        // Int offset within the slice data; empty-file segments pass length 0.
        for (seg in slice.segmentsList) {
            val file = File(seg.sourcePath)
            try {
                buffer.putFile(
                    file,
                    seg.rangeStart,
                    seg.size,
                    seg.offsetInData.toInt()
                )
                logVerbose("buffer put " + seg.name + " from file of rang[" + seg.rangeStart + "-" + (seg.rangeStart + seg.size) + "] " + file.path + "->" + buffer)
            } catch (e: IOException) {
                logError("file@" + seg.name + ":" + seg.sourcePath + ",caught exception ${e.message} ,cut this segment failed!!")
                throw e
            }
        }
        logDebug("cut finished(" + (System.currentTimeMillis() - startTime) + "ms)with slice@" + slice.sliceId + " with handshakeId:" + slice.handshakeId + "," + buffer + " with len:" + buffer.dataSize())
    }

    /**
     * Builds the segment for bytes [startRange, endRange) of the entity's file and links it to the
     * item. For example, 70 and 170 give size 100. The next pendingCount value becomes its serial
     * and is appended to the item's segmentIds. fileFingerprint receives absPath, which is empty
     * when FlagState is off.
     */
    private fun createSegment(
        gid: Int,
        transEntity: TransEntity,
        transItem: TransItem.Builder,
        startRange: Long,
        endRange: Long,
        sliceOffset: Long,
        fileFingerprint: String
    ): FileSegment {
        val segBuilder = FileSegment.newBuilder()
        segBuilder.entityId = transEntity.id
        segBuilder.name = transEntity.data.name()
        segBuilder.sourcePath = transEntity.data.getPath()
        segBuilder.suggestSaveDir = transEntity.suggestSaveDir
        segBuilder.defaultSaveDir = transEntity.defaultSaveDir
        // The whole file's length, read again from data. pack uses it to size the target file.
        segBuilder.setFileLength(transEntity.data.length())
        segBuilder.rangeStart = startRange
        val contentSize = endRange - startRange
        segBuilder.size = contentSize
        segBuilder.offsetInData = sliceOffset
        segBuilder.fileType = transEntity.type
        segBuilder.lastModified = transEntity.lastModified
        segBuilder.groupId = gid
        segBuilder.fingerprint = fileFingerprint
        segBuilder.itemName = transItem.name
        segBuilder.relativePath = transEntity.isRelativePath
        segBuilder.hasSuffix = transEntity.hasSuffix
        segBuilder.serial = pendingCount.getAndIncrement()
        val segment = segBuilder.build()
        logDebug(
            "segment@" + transEntity.name + "(size:" + transEntity.data.length() + ")|dataRange:" + startRange + "-" + endRange + "|absForSlice:" + sliceOffset + "|serialSize:" + segment.serializedSize + "|contentSize:" + contentSize + "|" + sliceSize + "|" + offset + "|" + (offset - sliceSize)
        )
        lastEntity = transEntity
        transItem.addSegmentIds(segBuilder.serial)  // 把文件段 id 记录到条目
        logDebug("segment@segId:" + segBuilder.serial + ",segIds:" + transItem.segmentIdsList)
        return segment
    }


    /**
     * 先把 buffer 写入临时缓存文件，再交给线程池按文件段写入各自的目标文件。
     */
    fun pack(
        slice: TransferSlice,
        buffer: ChunkWriter,
        callback: SliceListener
    ) {

        val startPack = System.currentTimeMillis()
        val size = buffer.dataSize().toInt()
        // The temp name joins slice id, handshake id and the buffer's md5. A leftover file with
        // that name is deleted before it is created again.
        val tempBufferFile = File(
            defaultTempCacheStoreDir,
            "${slice.sliceId}-${slice.handshakeId}-${buffer.md5()}.temp"
        )
        logInfo("tempBufferFile: " + tempBufferFile.name)
        if (tempBufferFile.exists()) logInfo(
            "diskCache " + tempBufferFile.name + ",result " + tempBufferFile.delete()
        )
        tempBufferFile.createNewFile()
        // After this copy the background task reads only the temp file; buffer is not used by it.
        buffer.copyToFile(tempBufferFile, 0, size)
        logInfo("pack() returned(" + (System.currentTimeMillis() - startPack) + "ms), gonna dispatch real pack action " + " from slice" + slice.sliceId + " to tempBuffer " + tempBufferFile.name)
        if (FlagState.isEnabled) {
            logInfo("validate buffer clone:" + (buffer.md5() == Md5Util.encode(tempBufferFile)))
        }

        // Runs on a pool thread. It calls onSliceStart, then handles each segment, then closes and
        // deletes the temp file, returns the pool buffer and calls onSliceComplete.
        val sliceTask: (TransferSlice, File) -> Unit = { _slice, fromFile ->
            logInfo("do pack(file) for diskCache ${fromFile.name}->slice:${_slice.sliceId}")
            val packDataCacheSize = fromFile.length()
            callback.onSliceStart(_slice)
            val rwBuffer = bufferPool.take()  // 中转 buffer
            val access = RandomAccessFile(fromFile, "rw") // 读取磁盘缓存文件
            for (segmentIndex in _slice.segmentsList.indices) {
                var newName: String? = null
                val segment = _slice.segmentsList[segmentIndex]
                logVerbose("pack()][slice:${_slice.sliceId}][seg:${segment.serial}][segment@" + segment.name + ",index:" + segmentIndex + "(" + segment.getFileLength() + ",sourcePath:" + segment.getSourcePath() + ",storePath:" + segment.getSuggestSaveDir() + ")@range:" + segment.rangeStart + "-" + (segment.rangeStart + segment.size) + " |@dataRange:" + (segment.offsetInData + segment.rangeStart).toInt() + "-" + (segment.rangeStart + segment.size + segment.offsetInData).toInt() + "|serialSize:" + segment.serializedSize + "|contentSize:" + segment.size + "|segOffsetInData:" + segment.offsetInData + " |dataLength:" + packDataCacheSize + "@" + fromFile.name + "}")

                var dir: File? = null
                var redirectStorePath: String? = null // 目标目录不可用时改用的默认存储路径

                var ex: Exception? = null
                try {
                    dir = File(segment.suggestSaveDir)
                    val create: Boolean = FileUtils.makeDir(dir)
                    // 目录不存在且创建失败，或不可写时，改用默认目录
                    if (!dir.exists() && !create || !dir.canWrite()) {
                        dir = File(segment.defaultSaveDir)
                        FileUtils.makeDir(dir)
                        redirectStorePath = segment.defaultSaveDir + File.separator + segment.name
                        logError("pack()][slice:${_slice.sliceId}][cacheSize:$packDataCacheSize][seg:${segment.serial}]create file dir@$dir failed,reset dir to default dir@ $redirectStorePath")
                    }
                    // Segments flagged temp are written under the name plus ".bxTmp".
                    val fileName = if (segment.temp) segment.name + ".bxTmp" else segment.name
                    val temp = File(dir, fileName)
                    // Rejects names that resolve outside dir or to dir itself, such as names with
                    // ".." parts.
                    if (!isInsideDir(dir, temp)) {
                        throw IOException("invalid segment name: ${segment.name}")
                    }
                    // false means the file already exists. It is then opened and written anyway,
                    // so segments of one file from different slices end up in the same target.
                    logInfo("create file(" + temp.path + ") with result " + temp.createNewFile())

                    // The target is sized to the full file length and each segment is written at
                    // its own rangeStart. Segments of one file can therefore come from separate
                    // slices.
                    RandomAccessFile(temp, "rw").use { writeBuffer ->
                        writeBuffer.setLength(segment.getFileLength())

                        // offsetInData is the position startTransfer gave the segment inside the
                        // slice data, which is where its bytes sit in the temp file.
                        access.seek(segment.offsetInData)
                        writeBuffer.seek(segment.rangeStart)
                        writeSegToFile(_slice, segment, access, writeBuffer, rwBuffer)
                        temp.setLastModified(segment.lastModified) // 同步修改时间
                    }
                    logInfo("_media_, 文件传输写入完成: ${temp.path}")
                } catch (e: Exception) {
                    ex = e
                }
                // A failure is reported but does not stop the loop; later segments are still
                // written.
                if (ex != null) {
                    logError("exception happens when packing segment $segment with $ex")
                    callback.onSliceFailed(
                        segment,
                        _slice,
                        PackException(ex.message ?: "unknown")
                    )
                }
                // Called for every segment, failed or not. redirectStorePath is null unless the
                // default dir was used.
                callback.onSliceRedirected(segment, _slice, redirectStorePath)
            }

            access.close()
            val success = fromFile.delete()
            bufferPool.put(rwBuffer)
            callback.onSliceComplete(_slice)

            logInfo("diskcache " + fromFile.name + " deleted " + success)
        }
        // pack returns before any target file is written; results arrive only through callback.
        executor.execute(SliceTask(tempBufferFile, slice, sliceTask))
    }

    /**
     * Compares canonical paths component by component with Path.startsWith. For example, /data/a/x
     * is inside /data/a, but /data/ab/x is not.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val base = dir.canonicalFile.toPath()
        val target = file.canonicalFile.toPath()
        return target != base && target.startsWith(base)
    }

    /**
     * 以 cache 为中转，把文件段从缓存文件按容量分块拷贝到目标文件。
     */
    private fun writeSegToFile(
        slice: TransferSlice,
        segment: FileSegment,
        from: RandomAccessFile,
        to: RandomAccessFile,
        cache: ByteBuffer
    ) {
        logInfo("_media_, writeSeg2File() invoked][slice:${slice.sliceId}][seg:${segment.name},counts:${slice.segmentsCount},segRange[${segment.rangeStart}-${segment.rangeStart + segment.size}],position2Slice:${segment.offsetInData},seg_len:${segment.size},segFileLength：${segment.getFileLength()},[fromLen:${from.length()},fromFp:${from.filePointer}],toFp:${to.filePointer},toLen:${to.length()}")
        val capacity = cache.capacity()
        cache.clear()
        // Copies segment.size bytes from the current positions in chunks of the cache capacity.
        // Example: capacity 64 and size 150 give two full chunks of 64, then a part of 22.
        // cache.array() requires a heap buffer with an accessible backing array.
        var readPos = 0
        while (readPos < segment.size) {
            readPos += capacity
            // readPos now counts the bytes up to the end of this chunk; if that does not pass the
            // segment size, the whole array is copied.
            if (readPos <= segment.size) {
                from.read(cache.array())
                to.write(cache.array())
                logInfo("pack()][slice:${slice.sliceId}][seg:${segment.serial}],readPos:$readPos,fully read($capacity),targetFileFp:${to.filePointer},targetFileLen:${to.length()},cache fp: ${from.filePointer},cacheLen:${from.length()}")
            } else {
                // 最后一块不足 cache 容量，只读写剩余部分
                val overflow = readPos - segment.size.toInt()
                // overflow is how far this chunk would overrun the segment. In the example,
                // readPos 192 minus size 150 gives overflow 42, so readPos drops to 150 and
                // partLen is 64 - 42 = 22.
                readPos -= overflow
                val partLen = capacity - overflow
                from.read(cache.array(), 0, partLen)
                to.write(cache.array(), 0, partLen)
                logInfo("pack()][slice:${slice.sliceId}][seg:${segment.serial}],readPos:$readPos,partial read($partLen),targetFileFp:${to.filePointer},targetFileLen:${to.length()},cache fp: ${from.filePointer},cacheLen:${from.length()}")
            }
            cache.clear()
        }
        logInfo("_media_, writeSeg2File() finished][slice:${slice.sliceId}],[fromLen:${from.length()},fromFp:${from.filePointer}],toFp:${to.filePointer},toLen:${to.length()}，readPos:$readPos")
    }

    /**
     * 立即关闭打包线程池。
     */
    fun shutDown() {
        logInfo("shutDown()")
        // shutdownNow interrupts running tasks and drops queued ones. A dropped SliceTask never
        // runs, so it deletes no temp file and fires no callbacks.
        executor.shutdownNow()
    }

    /**
     * Runnable that applies task to slice and fromFile on the pool thread; it holds no other
     * state.
     */
    class SliceTask(
        val fromFile: File,
        val slice: TransferSlice,
        val task: ((invoke: TransferSlice, File) -> Unit),
    ) : Runnable {
        override fun run() {
            task.invoke(slice, fromFile)
        }
    }

}
