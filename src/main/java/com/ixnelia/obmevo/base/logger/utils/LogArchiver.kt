package com.ixnelia.obmevo.base.logger.utils

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Moves a grown log file into a zip archive in an archive folder and starts the log afresh. The
 * archive folder keeps at most a given total of zips; the oldest go first.
 */
object LogArchiver {

    private val stamp = SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.US)

    /**
     * Archives [logFile] into [archiveDir] once it has reached [maxLogBytes], then empties it.
     * Returns the new zip, or null when the log was not archived.
     */
    @JvmStatic
    @Synchronized
    fun zipLogFile(
        archiveDir: String,
        logFile: File,
        maxArchiveBytes: Long,
        maxLogBytes: Long,
        policy: ZipPolicy
    ): File? {
        if (!logFile.isFile || logFile.length() < maxLogBytes) {
            return null
        }
        val dir = File(archiveDir)
        dir.mkdirs()
        val zip = File(dir, "${logFile.nameWithoutExtension}_${stamp.format(Date())}.zip")
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            out.setLevel(policy.level)
            out.putNextEntry(ZipEntry(logFile.name))
            logFile.inputStream().use { it.copyTo(out) }
            out.closeEntry()
        }
        // Truncates in place, so a writer holding the file open carries on in the empty log.
        FileOutputStream(logFile).close()
        trim(dir, maxArchiveBytes, zip)
        return zip
    }

    private fun trim(dir: File, maxArchiveBytes: Long, keep: File) {
        val zips = dir.listFiles { f -> f.isFile && f.name.endsWith(".zip") }?.sortedBy { it.lastModified() } ?: return
        var total = zips.sumOf { it.length() }
        for (zip in zips) {
            if (total <= maxArchiveBytes) {
                break
            }
            if (zip != keep) {
                total -= zip.length()
                zip.delete()
            }
        }
    }
}
