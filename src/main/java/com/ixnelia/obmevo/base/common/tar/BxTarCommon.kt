/*
 * Packs a directory tree into a tar archive and unpacks tar archives to disk, using Apache Commons
 * Compress for the format and Okio for chunked copying. compressToFile and compressToStream build
 * a PAX-capable TarArchiveOutputStream and pass it to compress, which recurses through
 * compressDirectory, writes each file with tarFile and each empty directory with tarFolder, then
 * finishes the archive. decompressFromFile and decompressFromStream wrap their input in a
 * TarArchiveInputStream for decompress, which filters entries through isInsideDir and writes files
 * through unTarFile. All bytes are copied through the one mOkioBuffer in chunks of at most 512
 * KiB, and onBytesIoFinished receives each chunk's byte count.
 */
package com.ixnelia.obmevo.base.common.tar

import logging.BaseLogger as Logger
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream

@Suppress("ConstPropertyName")
class BxTarCommon(var enableLog: Boolean = false) : Logger("BX-COMMON", "BxTarCommon") {

    /**
     * Staging buffer reused by both tarFile and unTarFile; each chunk clears it first, and nothing
     * guards it against two operations running on one instance at once.
     */
    private var mOkioBuffer: Buffer = Buffer()
    /**
     * Chunk cap of 524,288 bytes; a 1,200,000-byte file is copied as 524,288 + 524,288 + 151,424.
     */
    private val READ_BUFFER_SIZE = 512 * 1024L

    /**
     * POSIX big-number and long-file modes make the stream emit PAX headers for sizes or ids too
     * large for the classic octal fields and for names over 100 characters, and non-ASCII names
     * also get a PAX name header, so such files do not fail the archive.
     */
    private fun buildTarOutputStream(outputStream: OutputStream): TarArchiveOutputStream {
        return TarArchiveOutputStream(outputStream).also {
            it.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)
            it.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
            it.setAddPaxHeadersForNonAsciiNames(true)
        }
    }

    /**
     * finish() appends the end-of-archive blocks but does not close tout, which the caller owns.
     * Only IOException becomes false; anything else, including whatever interruptCheck throws,
     * reaches the caller.
     */
    private fun compress(
        srcDir: String,
        tout: TarArchiveOutputStream,
        isFullPath: Boolean,
        deleteSource: Boolean,
        interruptCheck: () -> Unit = {},
        onBytesIoFinished: ((Long) -> Unit)? = null
    ): Boolean {
        try {
            // Names are built downward from "/", so without full paths srcDir/a/b.txt becomes
            // "/a/b.txt" where the separator is "/".
            compressDirectory(
                tout, "/", File(srcDir), isFullPath, deleteSource, interruptCheck, onBytesIoFinished
            )
            tout.finish()
            return true
        } catch (e: IOException) {
            logError("compress, exception = " + e.message)
            return false
        }
    }

    private fun compressDirectory(
        out: TarArchiveOutputStream,
        parent: String,
        file: File,
        isFullPath: Boolean,
        deleteSource: Boolean,
        interruptCheck: () -> Unit,
        onBytesIoFinished: ((Long) -> Unit)?
    ) {
        interruptCheck()
        val files = file.listFiles()
        // listFiles gives null for an unreadable path or a non-directory and an empty array for an
        // empty directory; both produce one folder entry named parent, while non-empty directories
        // get no entry of their own.
        if (files.isNullOrEmpty()) {
            debugLog("compressDirectory, listFiles, path = ${file.absoluteFile},can read:${file.canRead()}")
            tarFolder(out, parent, file)
            return
        }
        // Entries that are neither directories nor accepted by FileUtils.isValidFile are left out.
        files.forEach {
            interruptCheck()
            if (it.isDirectory) {
                compressDirectory(
                    out,
                    parent + it.name + File.separator,
                    it,
                    isFullPath,
                    deleteSource,
                    interruptCheck,
                    onBytesIoFinished
                )
            } else if (FileUtils.isValidFile(it)) {
                tarFile(out, parent, it, isFullPath, onBytesIoFinished)
                // Reached only after tarFile returned normally, since it rethrows on any failure;
                // directories themselves are never deleted.
                if (deleteSource) {
                    it.delete()
                }
            }
        }
    }

    private fun debugLog(content: String) {
        if (enableLog) logVerbose(content)
    }

    /**
     *
     * @param tin 输入数据流
     * @param dest 解压缩到的目标目录
     * @return true为成功，false为失败
     */
    private fun decompress(
        tin: TarArchiveInputStream,
        dest: String? = null, onBytesIoFinished: ((Long) -> Unit)? = null
    ): Boolean {
        try {
            // Without dest, File("") canonicalizes to the working directory, and entry names are
            // used exactly as stored.
            val baseDir = if (dest.isNullOrEmpty()) File("") else File(dest)
            var entry: TarArchiveEntry? = tin.nextTarEntry
            while (entry != null) {
                val element = tin.currentEntry
                var entryName = if (dest.isNullOrEmpty()) {
                    element.name
                } else {
                    "$dest${File.separator}${element.name}"
                }
                // With dest "/out", an entry "../etc/x" resolves to "/etc/x" and is skipped, while
                // the remaining entries are still processed.
                if (!isInsideDir(baseDir, File(entryName))) {
                    logError("decompress, entry outside destination, skipped: ${element.name}")
                    entry = tin.nextTarEntry
                    continue
                }
                //根据解压缩文件中的实体来判定当前创建的是文件还是目录
                if (element.isDirectory) {
                    debugLog("decompress, with folder=$entryName")
                    FileUtils.makeDir(File(entryName))
                } else {
                    // unTarFile rethrows as IOException, so one failed file ends the loop and the
                    // call returns false, leaving files already written on disk.
                    unTarFile(tin, element, entryName, onBytesIoFinished)
                }
                entry = tin.nextTarEntry
            }
        } catch (e: IOException) {
            logError("decompress, exception : $e")
            return false
        }
        return true
    }

    /**
     * Canonical paths resolve ".." and symbolic links; appending the separator stops base "/out"
     * from matching "/out2/x", while the base path itself counts as inside.
     */
    private fun isInsideDir(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath == basePath ||
                targetPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * 负责将file压缩至输出流中
     */
    private fun tarFile(
        out: TarArchiveOutputStream, parent: String, file: File, isFullPath: Boolean,
        onBytesIoFinished: ((Long) -> Unit)?
    ) {
        debugLog("tarFile, path=${parent}${file.name}, length=${file.length()}")
        var source: BufferedSource? = null
        try {
            source =
                file.source().buffer()
            // Full-path mode names the entry from the file's own path; otherwise the name is
            // parent plus file name.
            val entry = if (isFullPath) {
                TarArchiveEntry(file)
            } else {
                TarArchiveEntry(file, "${parent}${file.name}")
            }
            out.putArchiveEntry(entry)
            var writtenLength: Long = 0
            //向tar中添加数据
            val totalLength = entry.size
            // Copies exactly entry.size bytes, the length read when the entry was created: bytes
            // added to the file later are not copied, and a file that shrank exhausts the source
            // early and reaches the exception below, since the header already announced the full
            // size.
            while (writtenLength < totalLength && !source.exhausted()) {
                val chunkLength = if ((totalLength - writtenLength) > READ_BUFFER_SIZE) {
                    READ_BUFFER_SIZE
                } else {
                    totalLength - writtenLength
                }
                mOkioBuffer.clear()
                val readLength: Long = source.read(mOkioBuffer, chunkLength)
                if (readLength > 0) {
                    mOkioBuffer.writeTo(out, readLength)
                    mOkioBuffer.flush()
                    writtenLength += readLength
                    onBytesIoFinished?.invoke(readLength)
                }
            }
            if (writtenLength < totalLength) throw IOException("tarFile, source ended early: ${file.name}")
        } catch (exception: Exception) {
            exception.printStackTrace()
            try {
                logError(
                    "tarFile, Exception : ${exception.message}，" +
                            "isFileValid:${FileUtils.isValidFile(file)}," +
                            "fileSize:${file.length()}"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Wrapping non-IO failures lets compress treat any failure of this file as an
            // IOException and return false.
            throw exception as? IOException ?: IOException(exception)

        } finally {
            try {
                IOUtils.closeQuietly(source)
                // Closed in finally so the source and entry are released even when this one fails.
                out.closeArchiveEntry()
            } catch (ex: IOException) {
                logError("tarFile, IOException : ${ex.message}")
            }
        }
    }

    /**
     * 负责将文件夹条目写入输出流中，条目名为parent
     */
    private fun tarFolder(out: TarArchiveOutputStream, parent: String, file: File) {
        debugLog("tarFolder, path=$parent, isDirectory=${file.isDirectory}")
        // An empty directory "a" under the root gives the entry "/a/"; the entry carries no data,
        // so it is closed at once.
        out.putArchiveEntry(TarArchiveEntry(file, parent))
        out.closeArchiveEntry()
    }

    private fun unTarFile(
        tin: TarArchiveInputStream, entry: TarArchiveEntry,
        fullName: String, onBytesIoFinished: ((Long) -> Unit)? = null
    ): Boolean {
        val lastIndex = fullName.lastIndexOf(File.separator)
        // Index 0 means the only separator is the leading one, as in "/x", so there is no parent
        // directory to create.
        if (lastIndex > 0) {
            //创建父级目录
            val dirPath = fullName.substring(0, lastIndex)
            val dir = File(dirPath)
            //判断目录是否存在
            if (!dir.exists()) {
                // 若不存在, 创建父级目录
                dir.mkdirs()
            }
        }
        debugLog("unTarFile, path=${fullName}, length=${entry.size}")
        var sink: BufferedSink? = null
        try {
            var leftLength: Long = 0
            var exception: Exception? = null
            //读取tar中的文件数据块
            try {
                val totalLength = entry.size
                leftLength = totalLength
                sink = File(fullName).sink().buffer()
                var writtenLength = 0L
                // A zero-size entry skips the loop and leaves an empty file, because opening the
                // sink already created it.
                while (writtenLength < totalLength) {
                    leftLength = totalLength - writtenLength
                    val chunkLength = if (leftLength > READ_BUFFER_SIZE) {
                        READ_BUFFER_SIZE
                    } else {
                        leftLength
                    }
                    mOkioBuffer.clear()
                    // Buffer.readFrom with a count reads exactly that many bytes or throws
                    // EOFException when the stream ends first, so a truncated entry leaves the
                    // loop through the catch.
                    mOkioBuffer.readFrom(tin, chunkLength)
                    val readLength: Long = mOkioBuffer.size
                    if (readLength > 0) {
                        sink.write(mOkioBuffer, readLength)
                        writtenLength += readLength
                        sink.flush()
                        onBytesIoFinished?.invoke(readLength)
                    }
                }
                return true
            } catch (e: Exception) {
                exception = e
            }
            logError("unTarFile, Exception  leftLength:$leftLength  and error info: ${exception?.message}")
            // leftLength is the entry's unwritten remainder when the failure hit, or its whole
            // size if the sink never opened; reporting it lets a caller's running total still
            // reach the entry's full size.
            onBytesIoFinished?.invoke(leftLength)
            throw exception as? IOException ?: IOException(exception)
        } finally {
            IOUtils.closeQuietly(sink)
        }
    }

    fun compressToFile(
        srcDir: String,
        dest: String,
        isFullPath: Boolean,
        deleteSource: Boolean,
        interruptCheck: () -> Unit,
        onBytesIoFinished: ((Long) -> Unit)? = null
    ): File? {
        logInfo(
            "compressToFile, start. srcDir = $srcDir, dest = $dest, " +
                    "isFullPath = $isFullPath, deleteSource = $deleteSource"
        )
        val begin = System.currentTimeMillis()
        // The archive path is dest plus ".tar", so dest "/tmp/backup" gives "/tmp/backup.tar".
        val file = FileUtils.makefile("$dest${TAR_SUFFIX}", true)
        // The file's stream is closed here, so its buffered tail reaches the file.
        val result = buildTarOutputStream(BufferedOutputStream(FileOutputStream(file))).use {
            compress(srcDir, it, isFullPath, deleteSource, interruptCheck, onBytesIoFinished)
        }
        logInfo(
            "compressToFile, finished. file = ${file.absolutePath}, " +
                    "length = ${file.length()}, result = $result, time = ${System.currentTimeMillis() - begin}ms"
        )
        // A failed run or a zero-length file is reported as null.
        return if (!result || file.length() == 0L) {
            null
        } else {
            file
        }
    }

    fun compressToStream(
        srcDir: String,
        outputStream: OutputStream,
        isFullPath: Boolean,
        deleteSource: Boolean,
        onBytesIoFinished: ((Long) -> Unit)? = null
    ) {
        logInfo(
            "compressToStream, start. srcDir = $srcDir, isFullPath = $isFullPath, " +
                    "deleteSource = $deleteSource"
        )
        val begin = System.currentTimeMillis()
        // Neither the tar wrapper nor outputStream is closed here, so the caller closes them; no
        // interrupt check is supplied, and the result is only logged, not returned.
        val result = compress(
            srcDir,
            buildTarOutputStream(outputStream),
            isFullPath,
            deleteSource,
            onBytesIoFinished = onBytesIoFinished
        )
        logInfo(
            "compressToStream, finished. result = $result, time = ${System.currentTimeMillis() - begin}"
        )
    }

    fun decompressFromFile(tarPath: String, dest: String? = null, deleteSource: Boolean): Boolean {
        logDebug(
            "decompressFromFile, start. tarFile = $tarPath, dest = $dest, " +
                    "length = ${File(tarPath).length()}, deleteSource = $deleteSource"
        )
        val begin = System.currentTimeMillis()
        var tin: TarArchiveInputStream? = null
        return try {
            // Closing tin in finally also closes the buffered and file streams beneath it.
            tin = TarArchiveInputStream(BufferedInputStream(FileInputStream(tarPath)))
            val result = decompress(tin, dest, null)
            // The archive is deleted only when decompress succeeded.
            if (deleteSource && result) {
                FileUtils.deleteFile(tarPath)
            }
            logDebug(
                "decompressFromFile, finished. result = $result, " +
                        "time = ${System.currentTimeMillis() - begin}ms"
            )
            result
        } catch (e: FileNotFoundException) {
            false
        } finally {
            IOUtils.closeQuietly(tin)
        }
    }

    fun decompressFromStream(
        inputStream: InputStream, dest: String? = null, onBytesIoFinished: ((Long) -> Unit)? = null
    ): Boolean {
        logDebug("decompressFromStream, start. dest = $dest")
        // The caller's stream is wrapped but never closed here, so the caller still owns it.
        return decompress(
            TarArchiveInputStream(
                BufferedInputStream(inputStream)
            ), dest, onBytesIoFinished
        )
    }

    companion object {
        private const val TAR_SUFFIX = ".tar"
        /**
         * Case-sensitive suffix test on the name only, so "a.TAR" returns false.
         */
        fun isTar(name: String) = name.endsWith(TAR_SUFFIX)
    }
}
