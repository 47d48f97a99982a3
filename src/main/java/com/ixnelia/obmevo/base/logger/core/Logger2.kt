package com.ixnelia.obmevo.base.logger.core

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.Writer

/**
 * The log file writer under AndroidLogger: formatted lines are kept in a memory buffer and written
 * to "<logDir>/<tag>.log". When that file grows past the max log size it is moved to
 * "<logDir>/_<tag>.log" (the one older file kept) and a new one is started.
 */
object Logger2 {

    /** Buffered characters that trigger a write to the file. */
    private const val BUFFER_LIMIT = 16 * 1024

    private val buffer = StringBuilder()
    private var logFile: File? = null
    private var oldFile: File? = null
    private var writer: Writer? = null
    private var maxLogSize = 5L * 1024 * 1024

    /**
     * Opens the log in [logDir] named after [tag]. [cacheDir] is the app's private files dir, used
     * when [logDir] is empty.
     */
    @JvmStatic
    @Synchronized
    fun init(logDir: String, cacheDir: String, tag: String) {
        closeWriter()
        val dir = File(logDir.ifEmpty { cacheDir })
        dir.mkdirs()
        logFile = File(dir, "$tag.log")
        oldFile = File(dir, "_$tag.log")
    }

    @JvmStatic
    @Synchronized
    fun setMaxLogSize(size: Int) {
        maxLogSize = size.toLong()
    }

    /** The process's memory limit (the VM's max heap) in bytes. */
    @JvmStatic
    fun memoryLimit(): Long = Runtime.getRuntime().maxMemory()

    @JvmStatic
    @Synchronized
    fun write(chars: CharArray) {
        buffer.append(chars)
        if (buffer.length >= BUFFER_LIMIT) {
            flushLocked()
        }
    }

    /** Writes what is buffered to the file. */
    @JvmStatic
    @Synchronized
    fun flush() {
        flushLocked()
    }

    /** Writes what is buffered and lets go of the open file; a later write opens it again. */
    @JvmStatic
    @Synchronized
    fun release() {
        flushLocked()
        closeWriter()
    }

    /** Writes what is buffered and closes the log: nothing more reaches the file until init. */
    @JvmStatic
    @Synchronized
    fun close() {
        flushLocked()
        closeWriter()
        logFile = null
        oldFile = null
    }

    private fun flushLocked() {
        val file = logFile
        if (file == null) {
            // Not opened yet: keep only the newest lines in memory.
            if (buffer.length > BUFFER_LIMIT) {
                buffer.delete(0, buffer.length - BUFFER_LIMIT)
            }
            return
        }
        if (buffer.isEmpty()) {
            return
        }
        try {
            if (file.length() >= maxLogSize) {
                rotate(file)
            }
            val out = writer ?: OutputStreamWriter(FileOutputStream(file, true), Charsets.UTF_8)
                .also { writer = it }
            out.write(buffer.toString())
            out.flush()
        } catch (e: Exception) {
            closeWriter()
        }
        buffer.setLength(0)
    }

    private fun rotate(file: File) {
        closeWriter()
        val old = oldFile ?: return
        old.delete()
        file.renameTo(old)
    }

    private fun closeWriter() {
        try {
            writer?.close()
        } catch (ignored: Exception) {
        }
        writer = null
    }
}
