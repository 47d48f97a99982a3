/*
 * Statically built lists of ZXing barcode formats for scanning: four retail product formats, those
 * four plus four more 1D formats, and one-entry lists for QR Code and Data Matrix. One static
 * initializer fills every list in order, and ONE_D_FORMATS is filled only after PRODUCT_FORMATS,
 * because it copies that list's entries.
 */
package com.ixnelia.obmevo.business.boxing.ui.capture;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 扫码使用的解码设置
 */
public final class ScanFormats {

    /**
     * Shared precompiled single-comma pattern, for example splitting "a,b" yields "a" and "b".
     */
    public static final Pattern COMMA_PATTERN = Pattern.compile(",");

    // 1D barcode formats:
    public static final Vector<com.google.zxing.BarcodeFormat> PRODUCT_FORMATS = new Vector<>(5);

    public static final Vector<com.google.zxing.BarcodeFormat> ONE_D_FORMATS;

    // 2D barcode formats:
    public static final Vector<com.google.zxing.BarcodeFormat> QR_CODE_FORMATS;
    public static final Vector<com.google.zxing.BarcodeFormat> DATA_MATRIX_FORMATS;

    static {
        PRODUCT_FORMATS.add(com.google.zxing.BarcodeFormat.UPC_A);
        PRODUCT_FORMATS.add(com.google.zxing.BarcodeFormat.UPC_E);
        PRODUCT_FORMATS.add(com.google.zxing.BarcodeFormat.EAN_13);
        PRODUCT_FORMATS.add(com.google.zxing.BarcodeFormat.EAN_8);

        // Capacity is 4 + 4 = 8, exactly the four product formats copied here plus the four added
        // below.
        ONE_D_FORMATS = new Vector<>(PRODUCT_FORMATS.size() + 4);
        ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
        ONE_D_FORMATS.add(com.google.zxing.BarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(com.google.zxing.BarcodeFormat.CODE_93);
        ONE_D_FORMATS.add(com.google.zxing.BarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(com.google.zxing.BarcodeFormat.ITF);

        // Each 2D list holds exactly one format.
        QR_CODE_FORMATS = new Vector<>(1);
        QR_CODE_FORMATS.add(com.google.zxing.BarcodeFormat.QR_CODE);
        DATA_MATRIX_FORMATS = new Vector<>(1);
        DATA_MATRIX_FORMATS.add(com.google.zxing.BarcodeFormat.DATA_MATRIX);
    }
}
