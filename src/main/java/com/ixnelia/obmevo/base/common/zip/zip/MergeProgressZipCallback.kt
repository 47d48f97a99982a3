/*
 * Wraps another callback, passing file results through unchanged, and turns consumed sizes into
 * progress fractions that are reported only after a rise of at least one percent.
 */
package com.ixnelia.obmevo.base.common.zip.zip

import kotlin.math.max
import kotlin.math.min

class MergeProgressZipCallback(private val allSize: Long, private val innerCallback: IZipCallback) :
    IZipCallback {

    private var consumedSize: Long = 0
    private var lastNormalization = 0F

    private fun getNormalization(): Float {
        // E.g. 250 consumed of 1000 gives 0.25; a total above allSize is clamped to 1.
        return max(0.0, min(1.0, consumedSize / allSize.toDouble())).toFloat()
    }

    fun consume(size: Long) {
        consumedSize += size
        val normalization = getNormalization()
        // After 0.25 is reported, the next report comes once progress reaches 0.26; smaller rises
        // are held until more is consumed.
        if ((normalization - lastNormalization).compareTo(0.01f) >= 0) {
            lastNormalization = normalization
            innerCallback.onProgress(normalization)
        }
    }

    override fun onFileFailed(filePath: String) {
        innerCallback.onFileFailed(filePath)
    }

    override fun onFileSuccess(filePath: String, entryPath: String) {
        innerCallback.onFileSuccess(filePath, entryPath)
    }

    override fun onProgress(pgs: Float) {
        innerCallback.onProgress(pgs)
    }
}
