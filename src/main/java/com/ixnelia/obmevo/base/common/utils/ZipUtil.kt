/*
 * Forwards unzip and folder-zip requests to a new CommCompressZipUtils instance on each call. Only
 * the unzip path converts its destination string to a File, and the cleanSourceFile flag is passed
 * on unchanged.
 */
package com.ixnelia.obmevo.base.common.utils

import com.ixnelia.obmevo.base.common.zip.bxzip.CommCompressZipUtils
import net.lingala.zip4j.exception.ZipException
import java.io.File
import java.io.IOException

object ZipUtil {

    fun unzipFile(zipFile: File, destPath: String, cleanSourceFile: Boolean) {
        CommCompressZipUtils().unzipFile(zipFile, File(destPath), cleanSourceFile)
    }

    @Throws(ZipException::class, IOException::class)
    fun zipFolder(
        folderPath: String,
        defaultFolderPath: String,
        outputFilePath: String,
        cleanSourceFile: Boolean
    ) {
        CommCompressZipUtils().zipFolder(folderPath, defaultFolderPath, outputFilePath, cleanSourceFile)
    }

}
