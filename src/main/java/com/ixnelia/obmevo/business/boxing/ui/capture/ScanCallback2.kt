/*
 * Methods QrCodeDecoder calls to report pause, resume, failure and a decoded result.
 */
package com.ixnelia.obmevo.business.boxing.ui.capture

import android.graphics.Bitmap
import com.google.zxing.Result

interface ScanCallback2 {
    fun onScanResumed()
    fun onScanResult(result: Result, bitmap: Bitmap)
    fun onScanFailed()
    fun onScanPaused()
}
