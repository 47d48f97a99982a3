/*
 * Copies, deletes, measures and inspects files and directories on local and external storage for
 * the rest of the app, logging through the Logger base under one tag. The copy path runs from the
 * public copyFile overloads, which check the source and destination and clear or verify the
 * target, into doCopyFile, which streams the bytes and then compares lengths. Directory copy,
 * clearing and sizing walk the tree by recursion over listFiles, while delDirectory can hand the
 * recursive delete to a background thread. The object holds no mutable state apart from the shared
 * DecimalFormat used by formatSize.
 */
package com.ixnelia.obmevo.base.common.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import logging.BaseLogger as Logger
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.text.DecimalFormat
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * @Class:        FileUtils
 * @Description:  文件工具集
 */
object FileUtils : Logger(tag = "BX-COMMON") {

    /**
     * Binary step between units, so 1 KB is 1024 bytes and 1 MB is 1048576 bytes.
     */
    private const val CALCULATE_BASE_SIZE = 1024
    /**
     * Prints at most two decimals and drops trailing zeros, so 1.50 shows as "1.5".
     */
    private val FORMAT = DecimalFormat("####.##")

    /**
     * Checks run in a fixed order before any byte is written: null arguments return quietly after
     * a log line, while a missing, folder or empty source, or a source whose canonical path equals
     * the destination's, throws.
     */
    @Throws(IOException::class)
    fun copyFile(
        srcFile: File?,
        destFile: File?,
        preserveFileDate: Boolean,
        overlay: Boolean,
        allowEmptyFile: Boolean,
        allowFolder: Boolean
    ) {
        srcFile ?: let {
            logDebug("Source must not be null")
            return
        }
        destFile ?: let {
            logDebug("Destination must not be null")
            return
        }
        if (!srcFile.exists()) {
            throw FileNotFoundException("Source '$srcFile' does not exist")
        }
        if (!allowFolder && srcFile.isDirectory) {
            throw IOException("Source '$srcFile' exists but is a directory")
        }
        if (!allowEmptyFile && srcFile.length() == 0L) {
            throw IOException("Source '$srcFile' exists but the size is 0KB")
        }
        // Comparing canonical paths catches two different spellings of one file; without it,
        // opening the destination for writing would truncate the source before it is read.
        if (srcFile.canonicalPath == destFile.canonicalPath) {
            throw IOException("Source '$srcFile' and destination '$destFile' are the same")
        }

        // A destination with no parent, such as a bare relative name, skips directory creation.
        val parentFile = destFile.parentFile
        if (parentFile != null) {
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    throw IOException("Destination '$destFile' directory cannot be created")
                }
            }
        }

        // With overlay the old file is removed first; without it the file must be writable, and
        // FileOutputStream in doCopyFile then overwrites it in place.
        if (destFile.exists()) {
            if (overlay) {
                logDebug("---dest file $destFile is exists, will delete it")
                if (!destFile.delete()) throw IOException("Destination '$destFile' delete failed")
            } else {
                if (!destFile.canWrite()) throw IOException("Destination '$destFile' exists but is read-only")
            }
        }

        doCopyFile(srcFile, destFile, preserveFileDate)
    }

    /**
     * Always keeps the source's modified time and replaces an existing destination; empty sources
     * are allowed by default and folders are refused.
     */
    @Throws(IOException::class)
    fun copyFile(
        srcFile: File?,
        destFile: File?,
        allowEmptyFile: Boolean = true,
        allowFolder: Boolean = false
    ) {
        copyFile(srcFile, destFile, true, true, allowEmptyFile, allowFolder)
    }

    /**
     * Unlike the File overload, the folder flag here defaults to true and is passed on as
     * allowFolder.
     */
    @Throws(IOException::class)
    fun copyFile(
        srcPath: String?,
        destPath: String?,
        allowEmptyFile: Boolean = true,
        allowEmptyFolder: Boolean = true
    ) {
        copyFile(File(srcPath), File(destPath), allowEmptyFile, allowEmptyFolder)
    }

    /**
     * Streams the source into the destination in 10240-byte chunks, then treats a length mismatch
     * between the two files as a failed copy.
     */
    private fun doCopyFile(srcFile: File, destFile: File, preserveFileDate: Boolean) {
        if (destFile.exists() && destFile.isDirectory) {
            throw IOException("Destination '$destFile' exists but is a directory")
        }

        logDebug("doCopyFile: " + srcFile.absolutePath)
        logDebug("doCopyFile: " + destFile.absolutePath)

        var fis: FileInputStream? = null
        var input: InputStream? = null
        var fos: FileOutputStream? = null
        var output: OutputStream? = null

        try {
            fis = FileInputStream(srcFile)
            fos = FileOutputStream(destFile)
            input = BufferedInputStream(fis)
            output = BufferedOutputStream(fos)
            val bytes = ByteArray(10240)
            while (true) {
                val length = input.read(bytes)
                if (length != -1) {
                    output.write(bytes, 0, length)
                    // Each chunk is flushed right after it is written, so the buffered stream
                    // never holds data across reads.
                    output.flush()
                } else {
                    break
                }
            }
        } finally {
            // The buffered wrappers are closed before the raw streams they wrap, and this runs
            // even when the copy loop throws.
            IOUtils.closeQuietly(output)
            IOUtils.closeQuietly(fos)
            IOUtils.closeQuietly(input)
            IOUtils.closeQuietly(fis)
        }

        // The lengths are compared only after the streams are closed, so every buffered byte has
        // reached the destination before it is measured.
        if (srcFile.length() != destFile.length()) throw IOException("Failed to copy full contents from '$srcFile' to '$destFile'")
        if (preserveFileDate) {
            // The result of setLastModified is not checked, so the copy still counts as successful
            // if the timestamp cannot be set.
            destFile.setLastModified(srcFile.lastModified())
        }
    }

    /**
     * Mirrors sourceDir into targetDir file by file. Any exception is caught and logged, which
     * stops the walk and leaves the files copied so far in place.
     */
    fun copyDirData(sourceDir: File, targetDir: File, isOverlay: Boolean = false) {
        try {
            logInfo("copyDirData for :" + sourceDir.absolutePath + " to " + targetDir.absolutePath + " and isOverlay:" + isOverlay )
            if (!sourceDir.exists() || !sourceDir.isDirectory) {
                logInfo("dr1 error , not exits or not dir")
                return
            }

            if (!targetDir.exists()) {
                logInfo("mkdirs ${targetDir.absolutePath}")
                targetDir.mkdirs()
            }
            if (!targetDir.isDirectory) {
                logInfo("dr2 error ,  not dir")
                return
            }

            // listFiles returns null on an I/O error, and the copy then ends without copying
            // anything.
            val files = sourceDir.listFiles() ?: return
            for (file in files) {
                val newFile = File(targetDir.absolutePath + File.separator + file.name)
                if (file.isDirectory) {
                    // The recursive call passes isOverlay, so nested folders follow the same rule.
                    copyDirData(file, newFile, isOverlay)
                } else {
                    // Without isOverlay, a file that already exists at the target is left
                    // untouched and skipped.
                    if (newFile.exists()) {
                        if (isOverlay) {
                            logInfo("isOverlay delete:" + newFile.absolutePath )
                            deleteFile(newFile.absolutePath, true)
                        } else {
                            continue
                        }
                    }
                   // This uses the defaults: the modified time is kept, empty files are allowed,
                   // and a destination that still exists is deleted again inside copyFile.
                   copyFile(file, newFile)
                }
            }
        } catch (e: Exception) {
            logError("copyDirData error:$e")
        }
    }

    /**
     * Below API 26 java.nio.file is not available, so the copy is done by hand in chunks, and
     * FileOutputStream truncates any existing target. From API 26 on, Files.copy replaces the
     * target.
     */
    fun cloneFile(source: File, target: File) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            var input: FileInputStream? = null
            var output: FileOutputStream? = null
            try {
                // java 分块拷贝文件
                val buf = ByteArray(4096)
                input = FileInputStream(source)
                output = FileOutputStream(target)
                var bytesRead: Int = 0

                // The loop ends when read returns -1 at end of stream; a read of 0 bytes also ends
                // it.
                while (input.read(buf).also { bytesRead = it } > 0) {
                    output.write(buf, 0, bytesRead)
                }
            } finally {
                input?.close()
                output?.close()
            }
        } else {
            Files.copy(
                Paths.get(source.path),
                Paths.get(target.path),
                StandardCopyOption.REPLACE_EXISTING
            )
        }
    }

    /**
     * Performs a single read of at most buffer.size bytes and returns a copy trimmed to what was
     * read. For example, a stream with 100 bytes left gives a 100-byte array. End of stream and
     * IOException both return null, so a caller can reuse one buffer across calls.
     */
    fun readBytes(stream: InputStream, buffer: ByteArray = ByteArray(65535)): ByteArray? {
        try {
            val length = stream.read(buffer)
            if (length > 0) {
                val bytes = ByteArray(length)
                System.arraycopy(buffer, 0, bytes, 0, length)
                return bytes
            }
        } catch (e: IOException) {
            logError("readBytes error. Msg:${e.localizedMessage}")
        }
        return null
    }

    /**
     * Returns null when the file is missing. Lines are joined with no separator, so "a\nb" reads
     * back as "ab".
     */
    @Throws(IOException::class)
    fun readFile(path: String): String? {
        val stringBuilder = StringBuilder()
        val file = File(path)
        if (!file.exists()) {
            return null
        }
        try {
            val reader = BufferedReader(InputStreamReader(FileInputStream(file)))
            reader.use {
                var lineStr: String? = null
                while (reader.readLine().also { lineStr = it } != null) {
                    stringBuilder.append(lineStr)
                }
            }
        } catch (e: IOException) {
            logError("readFile error. Msg:${e.localizedMessage}")
            FileInputStream(file).close()
            // The IOException is logged and then rethrown to the caller.
            throw e
        }

        return stringBuilder.toString()
    }

    /**
     * Returns true only when this call created the directory; an existing directory and a failed
     * mkdirs both return false.
     */
    fun makeDir(dir: File): Boolean {
        return if (!dir.exists()) {
            val flag = dir.mkdirs()
            logDebug("mkdir :" + dir.canonicalPath + ",+ result = $flag")
            flag
        } else {
            false
        }
    }

    /**
     * dir is resolved relative to the external storage root. An existing directory makes mkdirs
     * return false, so that case logs "failed" and returns false as well. canonicalPath is what
     * may throw IOException.
     */
    @Throws(IOException::class)
    fun makeDirInSdcard(dir: String): Boolean {
        if (isSdcardMounted()) {
            val dirFile = File(Environment.getExternalStorageDirectory().canonicalPath + File.separator + dir)
            if (dirFile.exists()) {
                logDebug("create dir ${dirFile.path} already exists")
            }
            if (dirFile.mkdirs()) {
                logDebug("create dir ${dirFile.path} success")
                return true
            } else {
                logDebug("create dir ${dirFile.path} failed")
            }
        }
        return false
    }

    /**
     * Unlike the String overload, dir is used as given and is not resolved against external
     * storage. The method returns true only if it created the directory while storage was mounted.
     */
    fun makeDirInSdcard(dir: File): Boolean {
        if (isSdcardMounted()) {
            val dirFile = dir
            if (!dirFile.exists()) {
                if (dirFile.mkdirs()) {
                    println("create dir ${dirFile.path} success")
                    return true
                } else {
                    Log.d("FileUtils", "create dir ${dirFile.path} failed")
                }
            }
        }
        return false
    }

    /**
     * start is taken once, so each logged cost is the time since the first path began, not the
     * time for that path. An exception at one path skips the remaining paths and the action.
     */
    private fun delDirectories(paths: List<String>, action: (() -> Unit)? = null) {
        try {
            val start = System.currentTimeMillis()
            for(it in paths) {
                logInfo("delDirectories, start = $it")
                val dir = File(it)
                delDirectory(dir)
                dir.delete()
                val end = System.currentTimeMillis()
                logInfo("delDirectories, completed=$it, cost=${end - start}ms")
            }
            action?.invoke()
            logInfo("delDirectories, action finished, cost=${System.currentTimeMillis() - start}ms")
        } catch (e: Exception) {
            e.printStackTrace()
            logError("delDirectories, error ${e.message}")
        }
    }

    /**
     * The same walk as delDirectories, but on a new thread, so the action also runs on that
     * thread. The surrounding catch only covers starting the thread, not exceptions thrown inside
     * it.
     */
    fun delDirectoriesAsync(paths: List<String>, action: (() -> Unit)? = null) {
        try {
            thread {
                val start = System.currentTimeMillis()
                for(it in paths) {
                    logInfo("delDirectoriesAsync, start = $it")
                    val dir = File(it)
                    delDirectory(dir)
                    dir.delete()
                    val end = System.currentTimeMillis()
                    logInfo("delDirectoriesAsync, completed=$it, cost=${end - start}ms")
                }
                action?.invoke()
                logInfo("delDirectoriesAsync, action finished, cost=${System.currentTimeMillis() - start}ms")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logError("delDirectoriesAsync, error ${e.message}")
        }
    }

    /**
     * Asynchronous unless isSync is true.
     */
    fun delDirectory(path: String, isSync: Boolean = false) {
        logInfo("delDirectory, path=$path, isSync=$isSync")
        if (isSync) {
            delDirectories(listOf(path))
        } else {
            delDirectoriesAsync(listOf(path))
        }
    }

    /**
     * With deleteDir false, a directory goes to File.delete, which removes it only when it is
     * empty.
     */
    fun deleteFile(path: String?, deleteDir: Boolean = false) {
        logError("deleteFile, $path, deleteDir = $deleteDir")
        path ?: return
        val file = File(path)
        if (deleteDir && file.isDirectory) {
            delDirectory(file)
        } else if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Uses Kotlin's deleteRecursively, which removes the whole tree, including the root, on the
     * calling thread.
     */
    fun deleteFolder(path: String) {
        logInfo("deleteFile, path: $path")
        val file = File(path)
        if (file.exists()) {
            file.deleteRecursively()
        }
    }

    /**
     * Empties dir but keeps dir itself. Subfolders are cleared first so that their own delete can
     * succeed.
     */
    fun clearDir(dir: File) {
        if (!dir.isDirectory) return
        val files = dir.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                clearDir(file)
            }
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Returns the name of the last directory in the path. For example, "/a/b/c.txt" becomes "/a/b"
     * and then "b".
     */
    fun getParentFileName(filePath: String): String {
        val splitChar = File.separator
        val parentPath = filePath.substringBeforeLast(splitChar)
        return parentPath.substringAfterLast(splitChar)
    }

    /**
     * Without a filter, only entries that are not directories are returned. With one, every entry
     * whose name starts with the prefix is returned, directories included. The result is null when
     * dir cannot be listed.
     */
    fun listRootFiles(dir: File, nameFilter: String? = null): Array<File>? {
        return if (nameFilter == null) {
            dir.listFiles(FileFilter {
                !it.isDirectory
            })
        } else {
            dir.listFiles(FilenameFilter { file, name ->
                name.startsWith(nameFilter)
            })
        }
    }

    fun isValidFile(file: File): Boolean {
        if (!file.exists()) {
            logError("isValidFile, not exists, file=${file.absolutePath}")
            return false
        }
        if (!file.canRead()) {
            logError("isValidFile, can't access, file=${file.absolutePath}")
            return false
        }
        return true
    }

    /**
     * The isStop flag lets another thread end a directory walk early, and the sum gathered up to
     * that point is returned.
     */
    fun getFileLength(path: String, isStop: AtomicBoolean = AtomicBoolean(false)): Long {
        return getFileLength(File(path), isStop)
    }

    fun getFileLengthSafely(path: String): Long {
        return getFileLengthSafely(File(path))
    }

    fun getFileLength(file: File, isStop: AtomicBoolean = AtomicBoolean(false)): Long {
        if (file.isDirectory) {
            return getDirectoryLength(file, isStop)
        } else {
            // A file that cannot be read counts as 0 bytes.
            return if (file.canRead()) file.length() else 0
        }
    }

    private fun getDirectoryLength(directory: File, isStop: AtomicBoolean): Long {
        var length: Long = 0
        val fileList = directory.listFiles()
        if (fileList != null) {
            if (fileList.isEmpty()) {
                return length
            }
            for (file in fileList) {
                // The flag is checked before each entry, and nested calls return their partial
                // sums, so stopping ends the whole walk.
                if (isStop.get()) {
                    return length
                }
                if (file.isDirectory) {
                    length += getDirectoryLength(file, isStop)
                } else {
                    length += if (file.canRead()) file.length() else 0
                }
            }
        }
        return length
    }

    /**
     * walkTopDown visits the root and every directory as well as the files, and each readable
     * entry's length() is added. There is no stop flag here.
     */
    private fun getFileLengthSafely(file: File): Long {
        return file.walkTopDown()
            .map { if (it.canRead()) it.length() else 0L }
            .sum()
    }

    /**
     * Units step by 1024 using integer division. For example, 500 gives "500B", and 1536 gives
     * kb=1, so the result is "1KB" with the fraction lost. Negative sizes give "0B".
     */
    fun formatSize(size: Long): String {
        if (size < 0) return "0B"
        val kb = size / CALCULATE_BASE_SIZE
        return if (kb < 1) {
            "${size}B"
        } else {
            val mb = kb / CALCULATE_BASE_SIZE
            if (mb < 1) {
                "${FORMAT.format(kb.toDouble())}KB"
            } else {
                val gb = mb / CALCULATE_BASE_SIZE
                if (gb < 1) {
                    // Truncates to hundredths before dividing. For example, 1572864 * 100 /
                    // 1048576 = 150, and 150 / 100 gives 1.5, so the result is "1.5MB".
                    val temp =
                        (size * 100 / (CALCULATE_BASE_SIZE * CALCULATE_BASE_SIZE)).toFloat() / 100
                    "${FORMAT.format(temp.toDouble())}MB"
                } else {
                    val temp = (size * 100 / (CALCULATE_BASE_SIZE * CALCULATE_BASE_SIZE
                            * CALCULATE_BASE_SIZE)).toFloat() / 100
                    "${FORMAT.format(temp.toDouble())}GB"
                }
            }
        }
    }

    fun isFileNotEmpty(file: File): Boolean {
        return file.exists() && file.length() > 0
    }

    private fun isSdcardMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Sums file lengths recursively without any readability check or stop flag. A directory that
     * cannot be listed adds 0.
     */
    fun getFileSize(file: File): Long {
        var length = 0L
        if (!file.isDirectory)
            length = file.length()
        else {
            for (childFile in file.listFiles() ?: return 0L) {
                length += if (childFile.isDirectory)
                    getFileSize(File(childFile.path)) else
                    childFile.length()
            }
        }
        return length
    }

    /**
     * Not recursive: the result is File.length for the path alone, or 0 for null.
     */
    fun getFileSize(path: String?): Long {
        return File(path ?: return 0L).length()
    }

    /**
     * Deletes children depth first so that each directory is empty by the time its own delete
     * runs. A null argument does nothing.
     */
    fun delDirectory(directory: File?) {
        directory ?: return
        val files = directory.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    delDirectory(file)
                } else {
                    file.delete()
                }
            }
        }
        directory.delete()
    }

    /**
     * Reads a text asset with its lines joined and no separator between them. Any failure, such as
     * a missing asset, returns "".
     */
    fun getAsset(context: Context, name: String): String {
        return try {
            val assetManager = context.assets
            val inputReader = InputStreamReader(assetManager.open(name))
            val bufReader = BufferedReader(inputReader)
            var line: String?
            var result = ""
            bufReader.use {
                while (bufReader.readLine().also { line = it } != null) {
                    result += line
                }
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun isPngFile(filePath: String?): Boolean {
        val fileName = filePath ?: return false

        if (fileName == "") return false

        // The match is case-sensitive and may be anywhere after the first character, so
        // "a.png.txt" gives true while ".png" alone (index 0) gives false. The other is...File
        // checks follow the same rule.
        return fileName.lastIndexOf(".png") > 0
    }

    fun isMp4File(filePath: String?): Boolean {
        val fileName = filePath ?: return false

        if (fileName == "") return false

        return fileName.lastIndexOf(".mp4") > 0
    }

    fun isApkFile(filePath: String?): Boolean {
        val fileName = filePath ?: return false

        if (fileName == "") return false

        return fileName.lastIndexOf(".apk") > 0
    }

    fun isMp3File(filePath: String?): Boolean {
        val fileName = filePath ?: return false

        if (fileName == "") return false

        return fileName.lastIndexOf(".mp3") > 0
    }

    fun isJpgFile(filePath: String?): Boolean {
        val fileName = filePath ?: return false

        if (fileName == "") return false

        return fileName.lastIndexOf(".jpg") > 0
    }

    /**
     * Keeps the text after the last separator. For example, "/a/b/c.txt" gives "c.txt", and a path
     * with no separator (index -1) comes back whole.
     */
    fun getFileName(filePath: String?): String {
        var fileName = filePath ?: return ""

        if (fileName == "") return ""

        val index = fileName.lastIndexOf(File.separator)

        fileName = fileName.substring(index + 1)

        return fileName
    }

    /**
     * Creates missing parent directories, then the file itself. The File is returned even when
     * creation fails, because the IOException is only logged and the result of createNewFile is
     * not checked.
     */
    fun makefile(path: String, deleteIfExist: Boolean = false): File {
        val newFile = File(path)
        if (newFile.parentFile?.exists() == false) {
            newFile.parentFile?.mkdirs()
        }
        try {
            if (deleteIfExist) {
                // Only a directory at the path is deleted here. An existing regular file stays,
                // and createNewFile then leaves it untouched.
                if (newFile.isDirectory && newFile.exists()) {
                    newFile.delete()
                }
            }
            newFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            logError("make file failed. Msg:${e.localizedMessage}.")
        }
        return newFile
    }

    /**
     * Returns true for null, for a non-directory, and for a directory whose listing fails (list()
     * null makes the check "null != false"). It returns false only when the directory lists at
     * least one entry.
     */
    fun isFolderEmpty(dir: File?): Boolean {
        logInfo("isFolderEmpty, exists=${dir?.exists()}, canRead=${dir?.canRead()}, isDirectory=${dir?.isDirectory}")
        var isEmpty = true
        dir?.let {
            if (it.isDirectory) {
                isEmpty = it.list()?.isEmpty() != false
                logDebug(" isFolderEmpty = " + isEmpty + " dir " + it.absolutePath)
            }
        }

        return isEmpty
    }

}
