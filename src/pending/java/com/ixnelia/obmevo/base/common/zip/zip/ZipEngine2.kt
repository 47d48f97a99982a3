/*
 * Writes files into the zip archive described by a shared ZipModel, either one source expanded
 * into entries or a list of sources with progress reporting. Both public methods first make sure
 * an end-of-central-directory record exists, then build per-entry ZipParameters from a stored-only
 * template. They open a SplitOutputStream on zipModel.zipFile and, for an existing archive, seek
 * to where the old central directory began. Nodes from EntryParser are written one by one as put
 * entry, copy data, close entry, with callbacks reporting each file and a stop signal polled
 * between entries and chunks. finish() then writes the central directory, and computeFileCRC
 * supplies the CRC needed by standard encryption.
 */
package com.ixnelia.obmevo.base.common.zip.zip

import android.text.TextUtils

import logging.BaseLogger as Logger
import com.ixnelia.obmevo.base.common.zip.exception.ZipException
import com.ixnelia.obmevo.base.common.zip.io.SplitOutputStream
import com.ixnelia.obmevo.base.common.zip.io.ZipOutputStream
import com.ixnelia.obmevo.base.common.zip.model.EndCentralDirRecord
import com.ixnelia.obmevo.base.common.zip.model.ZipModel
import com.ixnelia.obmevo.base.common.zip.model.ZipParameters
import com.ixnelia.obmevo.base.common.zip.progress.ProgressMonitor
import com.ixnelia.obmevo.base.common.zip.util.ArchiveMaintainer
import com.ixnelia.obmevo.base.common.zip.util.Zip4jUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.CRC32

/**
 * 文件压缩引擎
 */
class ZipEngine2(val zipModel: ZipModel) : Logger("ZipEngine2") {
    /**
     * Shared parser that turns the given sources and root entry into the EntryNode list that both
     * zip methods walk.
     */
    private val entryParser = EntryParser()

    /**
     * 校验压缩配置是否合法
     *
     * @param parameters 压缩配置
     */
    private fun checkParameters(parameters: ZipParameters?) {
        // Validation also mutates: when encryption is off, the else branch below resets
        // aesKeyStrength and encryptionMethod to -1, so the object passed in is changed as well as
        // checked.
        if (parameters == null) {
            throw ZipException("cannot validate zip parameters")
        }
        // 0: 仅存储, 8: deflate
        if (parameters.compressionMethod != 0 && parameters.compressionMethod != 8) {
            throw ZipException("unsupported compression type")
        }
        if (parameters.compressionMethod == 8) {
            if (parameters.compressionLevel in 10 until 0) {
                throw ZipException("invalid compression level. compression level dor deflate should be in the range of 0-9")
            }
        }
        if (parameters.isEncryptFiles) {
            // 0: 标准加密, 99: AES
            if (parameters.encryptionMethod != 0 && parameters.encryptionMethod != 99) {
                throw ZipException("unsupported encryption method")
            }
            // An encrypted archive needs a non-empty password; null and an empty value are both
            // rejected before anything is written.
            val password = parameters.password
            if (password == null || password.isEmpty()) {
                throw ZipException("input password is empty or null")
            }
        } else {
            parameters.aesKeyStrength = -1
            parameters.encryptionMethod = -1
        }
    }

    /**
     * 创建压缩包尾部记录
     */
    private fun createEndOfCentralDirectoryRecord(): EndCentralDirRecord = EndCentralDirRecord().apply {
        // 中央目录结束记录签名 0x06054b50
        signature = 101010256L
        // A fresh record describes an archive with no entries whose central directory starts at
        // offset 0; zipFile and zipFiles seek to offsetOfStartOfCentralDir only when the archive
        // file already exists.
        noOfThisDisk = 0
        totNoOfEntriesInCentralDir = 0
        totNoOfEntriesInCentralDirOnThisDisk = 0
        offsetOfStartOfCentralDir = 0L
        // 设置压缩包尾部注释
        setComments(this)
    }

    /**
     * 设置压缩包尾部注释
     *
     * @see EndCentralDirRecord.setComment
     */
    private fun setComments(endCentralDirRecord: EndCentralDirRecord) {
        // The text comes from zipModel.comments; null or empty returns early and leaves the
        // record's comment fields as they were.
        var commentFinal: String = zipModel.comments ?: return
        if (TextUtils.isEmpty(commentFinal)) {
            return
        }
        // UTF-8 bytes and the character count are the fallback kept when windows-1254 is
        // unavailable or its conversion fails.
        var commentBytes = commentFinal.toByteArray(Charsets.UTF_8)
        var commentLength = commentFinal.length
        // When windows-1254 is available, the comment is encoded into it and decoded back, so
        // characters that charset cannot map are replaced and the stored bytes match the stored
        // string; plain ASCII "abc" comes back as "abc" with 3 bytes.
        if (Zip4jUtil.isSupportedCharset("windows-1254")) {
            try {
                val temp = commentFinal.toByteArray(Charset.forName("windows-1254"))
                val commentTemp = String(temp, Charset.forName("windows-1254"))
                val tempBytes = commentTemp.toByteArray(Charset.forName("windows-1254"))
                val tempLength = commentTemp.length

                commentFinal = commentTemp
                commentBytes = tempBytes
                commentLength = tempLength
            } catch (e: UnsupportedEncodingException) {
                commentBytes = commentFinal.toByteArray(Charsets.UTF_8)
                commentLength = commentFinal.length
            }
        }
        // The 0xffff (65535) limit is checked against the character count, so a 70000-character
        // comment fails here and the record keeps its previous comment.
        if (commentLength > 0xffff) {
            throw ZipException("comment length exceeds maximum length")
        }
        // All three fields are set together so comment, bytes and length describe the same text.
        endCentralDirRecord.comment = commentFinal
        endCentralDirRecord.commentBytes = commentBytes
        endCentralDirRecord.commentLength = commentLength
    }

    /**
     * 准备压缩包输出流
     */
    private fun prepareFileOutputStream(): RandomAccessFile {
        // A null or empty zipModel.zipFile is refused before any file is touched.
        val outPath: String = zipModel.zipFile ?: throw ZipException("invalid output path")
        if (!Zip4jUtil.isStringNotNullAndNotEmpty(outPath)) {
            throw ZipException("invalid output path")
        }
        return try {
            val outFile = File(outPath)
            // Missing parent folders are created first, because opening in "rw" mode creates the
            // file itself but not its directories.
            if (!outFile.parentFile.exists()) {
                //生成文件夹
                outFile.parentFile.mkdirs()
            }
            RandomAccessFile(outFile, "rw")
        } catch (e: FileNotFoundException) {
            throw ZipException(e)
        }
    }

    /**
     * 移除已存在的文件
     *
     * @param fileList       将要压缩的文件列表
     * @param progressMonitor 进度跟踪器
     */
    private fun removeFilesIfExists(
        fileList: ArrayList<*>,
        parameters: ZipParameters,
        progressMonitor: ProgressMonitor
    ) {
        // With no central directory or no file headers there is nothing to remove, so the archive
        // is left untouched.
        if (zipModel.centralDirectory == null
            || zipModel.centralDirectory.fileHeaders == null
            || zipModel.centralDirectory.fileHeaders.size <= 0
        ) {
            return
        }
        // Only one RandomAccessFile is open at a time: it is closed before each removal and
        // reopened afterwards, and the finally block closes whichever is still open.
        var outputStream: RandomAccessFile? = null
        try {
            val size = fileList.size
            // Each file's name inside the archive is derived from its absolute path,
            // rootFolderInZip and defaultFolderPath; files with no matching header are skipped.
            for (i in 0 until size) {
                //判断是否需要移除该文件
                val removeFile = Zip4jUtil.getRelativeFileName(
                    (fileList[i] as File).absolutePath,
                    parameters.rootFolderInZip,
                    parameters.defaultFolderPath
                )
                val fileHeader = Zip4jUtil.getFileHeader(zipModel, removeFile) ?: continue
                if (outputStream != null) {
                    outputStream.close()
                    outputStream = null
                }
                //移除文件，并且初始化偏移
                val maintainer = ArchiveMaintainer()
                progressMonitor.setCurrentOperation(2)
                // ArchiveMaintainer removes the header's entry using zipModel; its result map may
                // carry the new offsetCentralDir.
                val result = maintainer.initRemoveZipFile(zipModel, fileHeader, progressMonitor)
                // On cancellation the monitor gets result 3 and state 0 and the method returns at
                // once; the finally block still closes the stream.
                if (progressMonitor.isCancelAllTasks) {
                    progressMonitor.result = 3
                    progressMonitor.state = 0
                    return
                }
                progressMonitor.setCurrentOperation(0)
                outputStream = prepareFileOutputStream()
                if (result == null) {
                    continue
                }
                // A null map or a missing offsetCentralDir key skips the seek for this file.
                val offset = result["offsetCentralDir"] ?: continue

                var offsetCentralDir: Long
                try {
                    // The offset is parsed from its string form, so a value of 2048 seeks to byte
                    // 2048; a non-numeric value becomes ZipException, and a negative one skips the
                    // seek.
                    offsetCentralDir = offset.toString().toLong()
                } catch (e: NumberFormatException) {
                    throw ZipException("NumberFormatException while parsing offset central directory. Cannot update already existing file header")
                } catch (e: Exception) {
                    throw ZipException("Error while parsing offset central directory. Cannot update already existing file header")
                }
                if (offsetCentralDir >= 0) {
                    outputStream.seek(offsetCentralDir)
                }
            }
        } catch (e: IOException) {
            throw ZipException(e)
        } finally {
            try {
                // Close errors are swallowed so they cannot hide an exception already thrown from
                // the loop.
                outputStream?.close()
            } catch (e: IOException) {
                // 关闭时抛出异常 - 无法做任何..
            }
        }
    }

    /**
     * 将条目添加到zip输出流
     *
     * @param node   条目信息
     * @param outputStream 输出流
     * @param fileParameters     压缩配置
     */
    @Throws(ZipException::class, IOException::class)
    private fun putNextEntry(
        node: EntryNode,
        outputStream: ZipOutputStream,
        fileParameters: ZipParameters
    ): Boolean {
        //设置文件的根目录路径（绝对路径）否则在设置压缩注册表路径（文件名）时会得到错误
        fileParameters.defaultFolderPath = node.ellipsisRoot?.canonicalPath
        // Returns true for a directory, whose entry is opened and closed at once with no data, so
        // the caller moves to the next node; for a file it returns false and leaves the entry open
        // for the caller to write and close. defaultFolderPath, set just above from ellipsisRoot,
        // applies to both branches.
        if (node.file.isDirectory) {
            outputStream.putNextEntry(node.file, fileParameters)
            outputStream.closeEntry()
            return true
        } else {
            if (fileParameters.isEncryptFiles
                && fileParameters.encryptionMethod == 0
            ) {
                // Standard encryption (0) needs the source CRC before the header is written, so
                // the whole file is read once here; toInt keeps the low 32 bits, e.g. 0xFFFFFFFF
                // becomes -1.
                fileParameters.sourceFileCRC = computeFileCRC(node.file.absolutePath).toInt()
            }
            // 如果文件长度为0则改为仅存储
            if (Zip4jUtil.getFileLengh(node.file) == 0L) {
                // Zero-length files are forced to stored; with the callers' template, which
                // already uses 0, this changes nothing.
                fileParameters.compressionMethod = 0
            }
            outputStream.putNextEntry(node.file, fileParameters)
            return false
        }

    }

    /**
     * 将文件压缩到指定的地址
     *
     * @param srcFile 源文件
     * @param rootEntry    文件名称
     * @param comment    压缩包注释
     * @param ellipsisRootProvider  根路径省略符路径配置
     * @param onFileSuccess  单文件压缩成功
     * @param onFileFailed  单文件压缩失败
     * @param stop  停止压缩的标识
     */
    @Throws(ZipException::class)
    fun zipFile(
        srcFile: File,
        rootEntry: String?,
        comment: String?,
        ellipsisRootProvider: ((sourceFile: File) -> File?)?,
        onFileSuccess: ((filePath: String) -> Unit)?,
        onFileFailed: ((filePath: String) -> Unit)?,
        stop: AtomicBoolean
    ): List<EntryNode>? {
        // 解析当前文件
        val entryNodeList =
            entryParser.parseEntryNodesForFile(
                srcFile,
                rootEntry,
                ellipsisRootProvider,
                true
            )
        // An empty or unparsable source reports its canonical path as failed and returns null
        // before the record or the archive file is touched.
        if (entryNodeList.isNullOrEmpty()) {
            onFileFailed?.invoke(srcFile.canonicalPath)
            return null
        }
        if (zipModel.endCentralDirRecord == null) {
            // The record is created when it is missing, with its comment from zipModel.comments.
            zipModel.endCentralDirRecord = createEndOfCentralDirectoryRecord()
        } else if (comment.isNullOrEmpty().not()) {
            // When a comment is passed, the existing record's comment is refreshed from
            // zipModel.comments, not from the argument, and its offset is kept.
            setComments(zipModel.endCentralDirRecord)
        }
        // Declared outside try so the finally block can close whatever was opened last, even after
        // an exception.
        var inputStream: FileInputStream? = null
        var outputStream: ZipOutputStream? = null
        try {
            // Template for every entry: stored, level 1, and an empty root folder when rootEntry
            // is null or empty; each entry works on a clone of it.
            val fileParameters = ZipParameters().apply {
                compressionMethod = 0
                compressionLevel = 1
                rootFolderInZip = if (rootEntry.isNullOrEmpty()) "" else rootEntry
            }
            // 校验压缩参数
            this.checkParameters(fileParameters)
            // Existence is sampled before SplitOutputStream opens the same path, so the seek below
            // depends on the archive as it was before this call.
            val fileAlreadyExists = Zip4jUtil.checkFileExists(zipModel.zipFile)
            val splitOutputStream =
                SplitOutputStream(File(zipModel.zipFile), zipModel.splitLength)
            //输出流
            outputStream = ZipOutputStream(splitOutputStream, zipModel)
            // Appending to an existing archive starts writing at offsetOfStartOfCentralDir, so new
            // entries overwrite the old central directory and finish() writes a new one after
            // them.
            if (fileAlreadyExists) {
                if (zipModel.endCentralDirRecord == null) {
                    throw ZipException("invalid end of central directory record")
                }
                //在结尾开始偏移后寻找到输出，这里用压缩包的数据覆盖尾部之间的位置而已
                splitOutputStream.seek(zipModel.endCentralDirRecord.offsetOfStartOfCentralDir)
            }
            // Files are copied in 4096-byte chunks; a 10000-byte file is read as 4096, 4096 and
            // 1808 bytes, then read returns -1.
            val readBuff = ByteArray(4096)
            // Each node gets its own clone of the template because putNextEntry changes
            // defaultFolderPath, sourceFileCRC and compressionMethod, which would otherwise carry
            // over to the next entry; stop is checked before each node and again between chunks.
            for (entryNode in entryNodeList) {
                if (stop.get()) {
                    logInfo("ignore process. cancel zip progress.")
                    break
                }
                val sourceFile = entryNode.file
                // A node whose file no longer exists is reported failed and skipped, with no entry
                // written for it.
                if (!sourceFile.exists()) {
                    onFileFailed?.invoke(sourceFile.path)
                    logError("zip file failed. not found file: ${sourceFile.path}")
                    continue
                }
                //拷贝当前条目文件配置
                val tmpFileParameters = fileParameters.clone() as ZipParameters
                //设置要压缩的文件，同时创建文件头并写入本地文件
                if (this.putNextEntry(entryNode, outputStream, tmpFileParameters)) {
                    // Directory entries are already complete here; only files go on to the read
                    // loop.
                    continue
                }
                // success becomes true only at end of stream; a stop between chunks leaves it
                // false, so a partly written file is reported failed, its entry is still closed in
                // finally, and the outer loop then sees the flag and breaks.
                var success = false
                try {
                    inputStream = sourceFile.inputStream()
                    while (true) {
                        val readLen = inputStream.read(readBuff)
                        if (readLen == -1) {
                            success = true
                            break
                        }
                        if (stop.get()) {
                            logInfo("ignore process. cancel read stream.")
                            break
                        }
                        //写到zip输出流
                        outputStream.write(readBuff, 0, readLen)
                    }
                    if (success) {
                        onFileSuccess?.invoke(sourceFile.path)
                    } else {
                        onFileFailed?.invoke(sourceFile.path)
                    }
                } catch (e: Throwable) {
                    logError("zip file failed")
                    e.printStackTrace()
                    onFileFailed?.invoke(sourceFile.path)
                } finally {
                    // Closing the input and the entry in finally keeps the ZipOutputStream
                    // consistent even when reading throws; a Throwable from one file is reported
                    // through onFileFailed and the loop goes on.
                    try { inputStream?.close() } catch (e: IOException) { e.printStackTrace() }
                    //写入当前文件流结束
                    outputStream.closeEntry()
                }
            }
            //写进去
            splitOutputStream.flush()
            // Buffered data is flushed before finish writes the central directory, so a stopped
            // run still ends with the entries written so far listed.
            outputStream.flush()
            //写入尾部的中央目录
            outputStream.finish()
            splitOutputStream.close()
        } catch (e: IOException) {
            // IO failures and clone failures both surface as ZipException, matching the @Throws
            // declaration.
            throw ZipException(e)
        } catch (e: CloneNotSupportedException) {
            throw ZipException(e)
        } finally {
            try {
                // Both streams are closed again here with errors only logged, so a failure before
                // the normal close still releases them.
                inputStream?.close()
            } catch (e: IOException) {
                logError("close input stream error")
                e.printStackTrace()
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                logError("close output strean error")
                e.printStackTrace()
            }

        }
        // The full parsed list is returned even when some files failed or the run was stopped;
        // per-file outcomes are known only through the callbacks.
        return entryNodeList
    }

    /**
     * 将文件压缩到指定的地址
     *
     * @param srcFiles   源文件路径
     * @param rootEntry     根文件名称
     * @param comments     压缩包注释
     * @param provider     提供器接口
     * @param callback     压缩进度
     */
    @Throws(ZipException::class)
    fun zipFiles(
        srcFiles: List<File>,
        rootEntry: String?,
        comments: String?,
        provider: IZipProvider,
        callback: IZipCallback?,
    ): List<EntryNode>? {
        // Same record handling as zipFile, but there is no early return: an empty node list skips
        // the loop, yet the archive is still opened and finish() still runs.
        if (zipModel.endCentralDirRecord == null) {
            zipModel.endCentralDirRecord = createEndOfCentralDirectoryRecord()
        } else if (comments.isNullOrEmpty().not()) {
            setComments(zipModel.endCentralDirRecord)
        }
        val fileParameters = ZipParameters().apply {
            compressionMethod = 0
            compressionLevel = 1
            rootFolderInZip = if (rootEntry.isNullOrEmpty()) "" else rootEntry
        }
        // 解析传入的文件信息
        val entryNodeList =
            entryParser.parseEntryNode(
                srcFiles,
                rootEntry,
                false,
                provider::ellipsisRootProvider
            )

        var inputStream: FileInputStream? = null
        var outputStream: ZipOutputStream? = null
        try {
            // 校验压缩参数
            this.checkParameters(fileParameters)
            val fileAlreadyExists = Zip4jUtil.checkFileExists(zipModel.zipFile)
            val splitOutputStream =
                SplitOutputStream(File(zipModel.zipFile), zipModel.splitLength)
            //输出流
            outputStream = ZipOutputStream(splitOutputStream, zipModel)
            // As in zipFile, an existing archive is extended by writing over its old central
            // directory.
            if (fileAlreadyExists) {
                if (zipModel.endCentralDirRecord == null) {
                    throw ZipException("invalid end of central directory record")
                }
                //在结尾开始偏移后寻找到输出，这里用压缩包的数据覆盖尾部之间的位置而已
                splitOutputStream.seek(zipModel.endCentralDirRecord.offsetOfStartOfCentralDir)
            }
            // 是否存在压缩回调
            val realCallback = if (callback != null) {
                // 获取源文件总大小
                val fileLength = srcFiles.sumOf { it.length() }
                // Progress is weighted by the summed lengths of srcFiles as passed in; for plain
                // files of 3000 and 5000 bytes the total is 8000, and consume receives chunks such
                // as 3000, 4096 and 904.
                MergeProgressZipCallback(fileLength, callback)
            } else null
            val readBuff = ByteArray(4096)
            for (entryNode in entryNodeList) {
                // Stopping is polled through provider.stop() before each node and between chunks,
                // with the same partial-file handling as zipFile.
                if (provider.stop()) {
                    logInfo("ignore process. cancel zip progress.")
                    break
                }
                val sourceFile = entryNode.file
                if (!sourceFile.exists()) {
                    callback?.onFileFailed(sourceFile.path)
                    logError("zip file failed. Not found file:" + sourceFile.path)
                    continue
                }
                //拷贝当前条目文件配置
                val tmpFileParameters = fileParameters.clone() as ZipParameters
                //设置文件的根目录路径（绝对路径）否则在设置压缩注册表路径（文件名）时会得到错误
                tmpFileParameters.defaultFolderPath = entryNode.ellipsisRoot?.canonicalPath
                // The putNextEntry helper's steps are repeated inline on the per-node clone so the
                // value returned by outputStream.putNextEntry can be handed to onFileSuccess; the
                // CRC and stored-for-empty adjustments apply only to files.
                if (sourceFile.isDirectory.not()) {
                    if (tmpFileParameters.isEncryptFiles
                        && tmpFileParameters.encryptionMethod == 0
                    ) {
                        tmpFileParameters.sourceFileCRC = computeFileCRC(sourceFile.absolutePath).toInt()
                    }
                    // 如果文件长度为0则改为仅存储
                    if (Zip4jUtil.getFileLengh(sourceFile) == 0L) {
                        tmpFileParameters.compressionMethod = 0
                    }
                }
                val actualCompression = outputStream.putNextEntry(sourceFile, tmpFileParameters)
                // A directory entry carries no data, so it is closed right after its header and
                // adds nothing to progress.
                if (sourceFile.isDirectory) {
                    outputStream.closeEntry()
                    continue
                }
                var success = false
                try {
                    inputStream = sourceFile.inputStream()
                    while (true) {
                        val readLen = inputStream.read(readBuff)
                        if (readLen == -1) {
                            success = true
                            break
                        }
                        if (provider.stop()) {
                            logInfo("ignore process. cancel zip progress.")
                            break
                        }
                        //写到zip输出流
                        outputStream.write(readBuff, 0, readLen)
                        // Only bytes actually written are counted, so a stopped or failing file
                        // adds just what reached the output stream.
                        realCallback?.consume(readLen)
                    }
                    if (success) {
                        // actualCompression is the value putNextEntry returned for this entry,
                        // reported together with the path.
                        callback?.onFileSuccess(sourceFile.path, actualCompression)
                    } else {
                        callback?.onFileFailed(sourceFile.path)
                    }
                } catch (e: Throwable) {
                    // Any Throwable from one file is logged and reported failed; the finally below
                    // still closes the input and the entry, and the loop moves on.
                    val message = e.localizedMessage
                    logError(
                        "zip file failed. msg:$message , stack:${
                            e.printStackTrace()
                        }"
                    )
                    callback?.onFileFailed(sourceFile.path)
                } finally {
                    try { inputStream?.close() } catch (e: IOException) { e.printStackTrace() }
                    //写入当前文件流结束
                    outputStream.closeEntry()
                }
            }
            // From here the sequence matches zipFile: flush both streams, write the central
            // directory with finish, then close the split stream.
            logInfo("zipping")
            //写进去
            splitOutputStream.flush()
            outputStream.flush()
            //写入尾部的中央目录
            outputStream.finish()
            splitOutputStream.close()
        } catch (e: IOException) {
            throw ZipException(e)
        } catch (e: CloneNotSupportedException) {
            throw ZipException(e)
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                //ignore
                e.printStackTrace()
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                //ignore
                e.printStackTrace()
            }

        }
        // As with zipFile, the returned list holds every parsed node, not only those written
        // successfully.
        return entryNodeList
    }

    /**
     * 计算文件CRC校验码
     *
     * @param inputFile crc校验码计算路径
     */
    @Throws(ZipException::class)
    fun computeFileCRC(inputFile: String): Long {
        // A null or empty path is rejected before any file access.
        if (!Zip4jUtil.isStringNotNullAndNotEmpty(inputFile)) {
            throw ZipException("input file is null or empty, cannot calculate CRC for the file")
        }
        // Access check and opening are wrapped so any failure, such as a missing or unreadable
        // file, becomes ZipException.
        val inputStream = try {
            Zip4jUtil.checkFileReadAccess(inputFile)
            val file = File(inputFile)
            file.inputStream()
        } catch (e: Exception) {
            throw ZipException(e)
        }
        try {
            var readLen: Int
            // The file is streamed in 16384-byte blocks into CRC32, so memory use stays fixed
            // whatever the file size.
            val buff = ByteArray(16384)
            var crc32 = CRC32()
            while (true) {
                readLen = inputStream.read(buff)
                if (readLen == -1) {
                    break
                }
                crc32.update(buff, 0, readLen)
            }
            // 计算crc校验码并返回
            return crc32.value
        } catch (e: Exception) {
            throw ZipException(e)
        } finally {
            try {
                //关闭输入流
                inputStream.close()
            } catch (e: IOException) {
                // Thrown from finally, this ZipException overrides the CRC that would otherwise be
                // returned, or any exception already raised in the try block.
                throw ZipException("error while closing the file after calculating crc")
            }
        }
    }

}
