package com.ixnelia.obmevo.base.logger.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packs a log file that reached its size limit into a zip in the archive folder, empties the log,
 * and drops the oldest archives while the folder holds more than maxTotalSize bytes.
 */
object LogArchiver {

    fun zipLogFile(archiveDir: String, logFile: File, maxTotalSize: Long, maxLogSize: Long, policy: ZipPolicy) {
        if (!logFile.exists() || logFile.length() < maxLogSize) return
        val dir = File(archiveDir)
        dir.mkdirs()
        val zipFile = File(dir, "${logFile.nameWithoutExtension}_${System.currentTimeMillis()}.zip")
        ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
            zip.putNextEntry(ZipEntry(logFile.name))
            FileInputStream(logFile).use { it.copyTo(zip) }
            zip.closeEntry()
        }
        logFile.writeText("")
        val archives = dir.listFiles { f -> f.isFile && f.name.endsWith(".zip") }?.sortedBy { it.lastModified() } ?: return
        var total = archives.sumOf { it.length() }
        for (archive in archives) {
            if (total <= maxTotalSize || archive == zipFile) break
            total -= archive.length()
            archive.delete()
        }
    }
}
