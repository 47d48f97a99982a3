/*
 * Exposes tar packing and unpacking as a singleton by forwarding each call to a new BxTarCommon
 * built with the current enableLog, so every operation gets its own copy buffer. Arguments and
 * results pass through unchanged.
 */
package com.ixnelia.obmevo.base.common.tar

import logging.BaseLogger as Logger
import java.io.File
import java.io.InputStream
import java.io.OutputStream

object BxTar : Logger("BX-COMMON", "BxTar") {

    /**
     * Read only when a call starts, so toggling it affects later operations and not ones already
     * running.
     */
    var enableLog = false

    fun compressToFile(
        srcDir: String,
        dest: String,
        isFullPath: Boolean,
        deleteSource: Boolean,
        interruptCheck: () -> Unit,
        onBytesIoFinished: ((Long) -> Unit)? = null
    ): File? {
        return BxTarCommon(enableLog)
            .compressToFile(
                srcDir, dest, isFullPath, deleteSource, interruptCheck, onBytesIoFinished
            )
    }

    fun compressToStream(
        srcDir: String,
        outputStream: OutputStream,
        isFullPath: Boolean,
        deleteSource: Boolean,
        onBytesIoFinished: ((Long) -> Unit)? = null
    ) {
        BxTarCommon(enableLog).compressToStream(
            srcDir, outputStream, isFullPath, deleteSource, onBytesIoFinished
        )
    }

    fun decompressFromFile(
        tarPath: String,
        dest: String? = null,
        deleteSource: Boolean
    ): Boolean {
        return BxTarCommon(enableLog).decompressFromFile(tarPath, dest, deleteSource)
    }

    fun decompressFromStream(
        inputStream: InputStream,
        dest: String? = null,
        onBytesIoFinished: ((Long) -> Unit)? = null
    ): Boolean {
        return BxTarCommon(enableLog).decompressFromStream(inputStream, dest, onBytesIoFinished)
    }

    /**
     * Tests only the case-sensitive ".tar" ending of the name, never the content.
     */
    fun isTar(name: String): Boolean {
        return BxTarCommon.isTar(name)
    }
}
