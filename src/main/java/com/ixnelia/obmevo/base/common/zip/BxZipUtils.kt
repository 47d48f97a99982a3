/*
 * Uses zip4j to extract an archive into a directory or to pack a folder into a new archive. Either
 * function can delete its source once the zip4j call returns. @JvmStatic lets Java call both
 * functions without going through the object instance.
 */
package com.ixnelia.obmevo.base.common.zip

import java.io.File
import java.io.IOException
import kotlin.jvm.JvmStatic
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod

object BxZipUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun unzipFile(zipFile: File, outputDir: File, cleanSourceFile: Boolean) {
        val zipInputFile = ZipFile(zipFile)
        // The output directory is resolved to its canonical path first. The archive is deleted
        // only after extractAll returns, so a failed extraction leaves it in place.
        zipInputFile.extractAll(outputDir.canonicalPath)
        if (cleanSourceFile) {
            zipFile.delete()
        }
    }

    @JvmStatic
    @Throws(ZipException::class)
    fun zipFolder(folderPath: String, defaultFolderPath: String, outputFilePath: String, cleanSourceFile: Boolean) {
        val srcFolderFile = File(folderPath)
        val zipFile = ZipFile(outputFilePath)
        val parameters = ZipParameters().apply {
            // zip4j strips this prefix from file paths to build the entry names stored inside the
            // archive.
            this.defaultFolderPath = defaultFolderPath
            // STORE adds files without compressing them, so the compression level does not shrink
            // the output.
            compressionMethod = CompressionMethod.STORE
            compressionLevel = CompressionLevel.FASTEST
        }
        zipFile.addFolder(srcFolderFile, parameters)
        // This runs only if addFolder returns, so the folder is kept when zipping throws.
        if (cleanSourceFile) srcFolderFile.deleteRecursively()
    }

}
