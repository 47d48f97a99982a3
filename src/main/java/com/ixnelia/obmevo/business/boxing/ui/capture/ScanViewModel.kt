/*
 * Receives camera frames as a FrameListener and forwards them to a QrCodeDecoder, with a crop rect
 * derived from the scan window's bounds. A decoded code pauses decoding. Valid text goes to
 * resultListener; invalid text raises showError until dismissError resumes decoding. A Wi-Fi
 * connect callback offers a manual path that also ends in resultListener.
 */
package com.ixnelia.obmevo.business.boxing.ui.capture

import app.analytics.TransferEventReporter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toAndroidRectF
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import com.ixnelia.obmevo.business.boxing.utils.camera.FrameListener
import com.ixnelia.obmevo.wifi_ap.wifi.WifiConnectManager
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject
import androidx.compose.ui.geometry.Rect as ComposeRect
import com.google.zxing.Result

class ScanViewModel :
    BaseViewModel("BX-BOXING"),
    FrameListener,
    ScanCallback2 {

    @Volatile
    private var paused = false

    private val decoder = QrCodeDecoder().apply {
        setCallback(this@ScanViewModel)
    }

    /**
     * Window-space bounds of the scan window and of the preview; while either is empty, frames are
     * decoded without cropping.
     */
    var viewBounds: ComposeRect = ComposeRect.Zero
    var previewBounds: ComposeRect = ComposeRect.Zero

    /**
     * Does nothing until the hosting screen replaces it; it receives either scanned text or the
     * string manualConnect.
     */
    var resultListener: (String) -> Unit = { }

    val showError = mutableStateOf(false)

    override fun onScanResult(result: Result, bitmap: Bitmap) {
        // Decoding is paused for valid and invalid codes alike; after an invalid code it stays
        // paused until dismissError.
        decoder.pauseDecode()
        val text = result.text
        if (isValidResult(text)) {
            TransferEventReporter.reportScanCode(true)
            resultListener(result.text)
        } else {
            showError.value = true
            TransferEventReporter.reportScanCode(false)
        }
    }

    /**
     * Valid means the text is non-empty, contains the fixed marker below, and parses as a JSON
     * object.
     */
    private fun isValidResult(text: String?): Boolean {
        if (text.isNullOrEmpty()) {
            return false
        }
        if (!text.contains("89e3uf08sd61@30nfnjfj")) {
            return false
        }
        try {
            JSONObject(text)
        } catch (ignored: JSONException) {
            return false
        }
        return true
    }

    override fun onScanFailed() {
    }

    override fun onScanResumed() {
    }

    override fun onScanPaused() {
    }

    override fun onFrame(data: ByteArray, imageWidth: Int, imageHeight: Int) {
        if (paused) return
        // Height and width are passed swapped because the decoder rotates each frame by 90 degrees
        // before cropping.
        decoder.decodeFrame(
            data,
            imageWidth,
            imageHeight,
            computeCropRect(imageHeight.toFloat(), imageWidth.toFloat())
        )
    }

    fun dismissError() {
        showError.value = false
        decoder.resumeDecode()
    }

    // Maps the view bounds, relative to the preview, back into image coordinates
    private fun computeCropRect(imgWidth: Float, imgHeight: Float): Rect? {
        if (viewBounds.isEmpty) return null
        if (previewBounds.isEmpty) return null
        // Moves the scan window into preview-local coordinates.
        val viewBounds = viewBounds.translate(-previewBounds.left, -previewBounds.top)
        val matrix = Matrix()
        val width = previewBounds.width
        val height = previewBounds.height

        // The forward matrix centres the image in the preview, then scales it by the larger ratio
        // so the image covers the preview; its inverse maps view points back to image pixels.
        matrix.postTranslate((width - imgWidth) / 2F, (height - imgHeight) / 2F)

        // For a 1080x1920 preview and a 1080x1440 image, this gives a translate of (0, 240) and a
        // scale of 4/3 about (540, 960), so the whole preview maps back to image rect (135, 0,
        // 945, 1440).
        val scale = max(width / imgWidth, height / imgHeight)
        matrix.postScale(scale, scale, width / 2F, height / 2F)

        val inverse = Matrix()
        matrix.invert(inverse)

        val topLeft = viewBounds.toAndroidRectF()
        inverse.mapRect(topLeft)

        val bounds = Rect()
        // roundOut widens the rect to whole pixels so partial edge pixels stay inside the crop.
        topLeft.roundOut(bounds)
        return bounds
    }

    private val wifiConnectListener = object : WifiConnectManager.ConnectCallback() {
        override fun onConnected(ssid: String, hostIP: String) {
            resultListener("manualConnect")
        }
    }

    /**
     * Registers the connect callback before opening system Wi-Fi settings; NEW_TASK lets a
     * non-activity context start that screen.
     */
    fun openWifiSettings(context: Context) {
        TransferEventReporter.onEventPage("old_phone_click_manual_connect")
        val callback = wifiConnectListener
        WifiConnectManager.register(needDetect = true, callback = callback)
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    override fun onCleared() {
        super.onCleared()
        // Removes the callback registered in openWifiSettings.
        WifiConnectManager.removeCallback(callback = wifiConnectListener)
    }

}
