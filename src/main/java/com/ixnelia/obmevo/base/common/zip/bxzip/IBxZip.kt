/*
 * Contract for unzipping into a directory and zipping a folder; both return a success flag and may
 * delete their source.
 */
package com.ixnelia.obmevo.base.common.zip.bxzip

import java.io.File
import java.io.IOException

interface IBxZip {
    fun unzipFile(zipFile: File, outputDir: File, cleanSourceFile: Boolean): Boolean

    @Throws(IOException::class)
    fun zipFolder(
        folderPath: String,
        defaultFolderPath: String,
        outputFilePath: String,
        cleanSourceFile: Boolean
    ): Boolean
}
