/*
 * Receives per-file results and overall progress of a zip run; every hook defaults to doing
 * nothing.
 */
package com.ixnelia.obmevo.base.common.zip.zip

interface IZipCallback {

    fun onFileFailed(filePath : String) {}
    fun onFileSuccess(filePath : String, entryPath : String) {}
    fun onProgress(pgs : Float) {}

}
