package com.ixnelia.obmevo.business.boxing.utils

import android.graphics.Bitmap
import app.action.QRCodeEncoder

/**
 * Draws text as a QR code bitmap of about size by size pixels.
 */
object QrCodeHelper {
    fun createQrCode(text: String, size: Int): Bitmap = QRCodeEncoder(size, text).encode()!!
}
