/*
 * Decodes QR, Data Matrix and one-dimensional barcodes from camera frames on a background
 * HandlerThread, and posts each outcome to a ScanCallback2 on the main thread. decodeFrame routes
 * a frame to that thread. decodeImage rotates and crops it through YuvCropSource, and the shared
 * MultiFormatReader decodes it. The volatile paused flag is checked at each stage: incoming
 * frames, decoding, and every posted report.
 */
package com.ixnelia.obmevo.business.boxing.ui.capture

import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.ixnelia.obmevo.business.boxing.utils.camera.YuvCropSource
import java.util.Hashtable
import java.util.UUID
import java.util.Vector
import logging.BaseLogger
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.ResultPoint
import com.google.zxing.ResultPointCallback
import com.google.zxing.common.HybridBinarizer

class QrCodeDecoder : BaseLogger("QrCodeDecoder") {

    private val decodeThread = HandlerThread("qr_code_decode_thread")

    /**
     * Lazy because a HandlerThread has no looper until started; decodeFrame starts the thread
     * before this is first read.
     */
    private val handler by lazy {
        Handler(decodeThread.looper)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Written by pause and resume calls and read on the decode thread.
     */
    @Volatile
    private var paused = false

    private var callback: ScanCallback2? = null

    private val reader = MultiFormatReader().apply {
        val hints = Hashtable<DecodeHintType, Any>(3).apply {
            val formats = Vector<Any>().apply {
                addAll(ScanFormats.ONE_D_FORMATS)
                addAll(ScanFormats.QR_CODE_FORMATS)
                addAll(ScanFormats.DATA_MATRIX_FORMATS)
            }
            put(DecodeHintType.POSSIBLE_FORMATS, formats)
        }
        setHints(hints)
        // The reader keeps the hints map, so the callback added afterwards is still seen while decoding
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, ResultPointCallback { dot ->
            mainHandler.post {
                onResultPoint(dot!!)
            }
        })
    }

    /**
     * Posted rather than called directly, so a callback set by setCallback right after
     * construction on the main thread still receives the initial resume.
     */
    init {
        mainHandler.post {
            if (!paused) {
                callback?.onScanResumed()
            }
        }
    }

    fun setCallback(callback: ScanCallback2) {
        this.callback = callback
    }

    fun resumeDecode() {
        logInfo("resumeDecode ${UUID.randomUUID()}")
        val wasPaused = paused
        paused = false
        if (wasPaused) {
            callback?.onScanResumed()
        }
    }

    fun pauseDecode() {
        logInfo("pauseDecode ${UUID.randomUUID()}")
        val wasPaused = paused
        paused = true
        // Drops every queued main-thread post, including pending results and failures; posts made
        // later see paused and return.
        mainHandler.removeCallbacksAndMessages(null)
        if (!wasPaused) {
            callback?.onScanPaused()
        }
    }


    private fun buildSource(data: ByteArray, width: Int, height: Int, cropRect: Rect?): YuvCropSource {
        return YuvCropSource(
            data,
            width,
            height,
            cropRect?.left ?: 0,
            cropRect?.top ?: 0,
            cropRect?.width() ?: width,
            cropRect?.height() ?: height
        )
    }

    fun decodeFrame(data: ByteArray, width: Int, height: Int, cropRect: Rect?) {
        if (paused) return
        // Main-thread callers hand the frame to the decode thread, which is started on first use;
        // calls from any other thread decode synchronously on that thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (decodeThread.state == Thread.State.NEW) {
                decodeThread.start()
            }
            handler.post {
                decodeImage(data, width, height, cropRect)
            }
        } else {
            decodeImage(data, width, height, cropRect)
        }
    }

    private fun decodeImage(data: ByteArray, width: Int, height: Int, cropRect: Rect?) {
        if (paused) return
        // Rotate the luminance plane by 90 degrees clockwise before decoding
        val source = run {
            val rotatedData = ByteArray(data.size)
            for (y in 0..<height) {
                for (x in 0..<width) {
                    // Pixel (x, y) moves to row x, column height - 1 - y. For example, with width
                    // 4 and height 3, pixel (0, 0) goes to index 2, the top-right corner. Only the
                    // first width * height bytes are written; the rest stay zero.
                    rotatedData[x * height + height - y - 1] = data[x + y * width]
                }
            }
            // Width and height swap after rotation, so cropRect must already be in rotated
            // coordinates.
            buildSource(rotatedData, height, width, cropRect)
        }
        val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
        val result = try {
            reader.decodeWithState(binaryBitmap)
        } catch (e: NotFoundException) {
            e.printStackTrace()
            null
        } finally {
            // Clears the reader's per-decode state whether or not a code was found.
            reader.reset()
        }
        if (result != null) {
            mainHandler.post {
                if (paused) return@post
                val bitmap = source.toBitmap()
                callback?.onScanResult(result, bitmap)
            }
        } else {
            mainHandler.post {
                if (!paused) {
                    callback?.onScanFailed()
                }
            }
        }
    }

    private fun onResultPoint(resultPoint: ResultPoint) {
    }
}
