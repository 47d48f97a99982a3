/*
 * Extracts zip archives into a directory and packs a folder's listed files into an uncompressed
 * zip with Apache Commons Compress. Each stream passes through thenClose, which turns a thrown
 * exception into false and closes the stream. The result of every entry is folded into one Boolean
 * with &&. Extraction skips entries whose canonical path leaves the output directory.
 */
package com.ixnelia.obmevo.base.common.zip.bxzip

import com.ixnelia.obmevo.base.common.utils.FileUtils
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import org.apache.commons.compress.archivers.zip.Zip64Mode
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream

/**
 * for压缩文件夹
 */
class CommCompressZipUtils : IBxZip {

    /**
     * Replaces any existing file with an empty one, creating missing parent directories first so
     * createNewFile has somewhere to go.
     */
    private fun File.makeNewFile() {
        if (this.exists()) {
            this.delete()
        }
        this.parentFile?.mkdirs()
        this.createNewFile()
    }

    /**
     * Runs [block] on this stream, reports whether it completed without throwing, then closes the stream.
     */
    private fun <T : Closeable> T.thenClose(block: T.() -> Unit): Boolean {
        return (runCatching {
            block(this@thenClose)
        }.exceptionOrNull()?.let {
            it.printStackTrace()
            false
        } ?: true).also {
            close()
        }
    }

    override fun unzipFile(zipFile: File, outputDir: File, cleanSourceFile: Boolean): Boolean {
        if (!outputDir.exists()) outputDir.mkdirs()
        var unzipSuc = true

        // Names are decoded as UTF-8, Unicode extra fields are ignored, and stored entries
        // followed by a data descriptor are accepted.
        ZipArchiveInputStream(FileInputStream(zipFile), "UTF-8", false, true).thenClose {
            do {
                val entry = nextEntry ?: break
                // The entry's result comes before && unzipSuc so that later entries are still
                // extracted after one fails; in the reverse order, short-circuiting would skip
                // them.
                unzipSuc = File(outputDir, entry.name).run {
                    // The separator stops /out2/a from passing for root /out merely because its
                    // string starts with /out.
                    val outputRoot = outputDir.canonicalPath
                    // Entries resolving outside the output directory are not extracted
                    if (canonicalPath != outputRoot && !canonicalPath.startsWith(outputRoot + File.separator)) {
                        false
                    } else if (entry.isDirectory) {
                        mkdirs()
                        true
                    } else {
                        makeNewFile()
                        val buf = ByteArray(5 * 1024)
                        FileOutputStream(this).thenClose {
                            do {
                                // read pulls the current entry's bytes from the archive stream
                                // until -1, and write targets the output file.
                                val len = read(buf)
                                if (len == -1) {
                                    flush()
                                    break
                                } else {
                                    write(buf, 0, len)
                                }
                            } while (true)
                        }
                    }
                } && unzipSuc
            } while (true)
        }.let {
            unzipSuc = unzipSuc && it
        }
        // The archive is deleted whenever this is requested, even if extraction failed.
        if (cleanSourceFile) zipFile.delete()
        return unzipSuc
    }

    @Throws(IOException::class)
    override fun zipFolder(
        folderPath: String,
        defaultFolderPath: String,
        outputFilePath: String,
        cleanSourceFile: Boolean
    ): Boolean {
        val sourceFolder = File(folderPath)
        if (!sourceFolder.exists()) return false
        val files = FileUtils.listRootFiles(sourceFolder, null)
        if (files.isNullOrEmpty()) return false
        // With Zip64 disabled, an archive that needs Zip64 makes the write throw, which thenClose
        // reports as false.
        val zipMode = Zip64Mode.Never
        val outFile = File(outputFilePath).apply {
            makeNewFile()
        }
        var zipSuc = true
        ZipArchiveOutputStream(outFile).apply {
            setUseZip64(zipMode)
            setCreateUnicodeExtraFields(
                ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NEVER
            )
            encoding = "UTF-8"
            setMethod(ZipEntry.STORED)
        }.thenClose {
            for (file in files) {
                val entryName =
                    file.canonicalPath.removePrefix(defaultFolderPath)
                FileInputStream(file).thenClose {
                    ZipArchiveEntry(entryName).also {
                        putArchiveEntry(it)
                    }
                    val buf = ByteArray(5 * 1024)
                    do {
                        val len = read(buf)
                        if (len == -1) {
                            break
                        }
                        write(buf, 0, len)
                    } while (true)
                    flush()
                    closeArchiveEntry()
                }.let { zipSuc = zipSuc && it }
            }
            finish()
        }.let { zipSuc = zipSuc && it }
        // The source folder is removed whenever this is requested, regardless of zipSuc.
        if (cleanSourceFile) sourceFolder.deleteRecursively()
        return zipSuc
    }
}
