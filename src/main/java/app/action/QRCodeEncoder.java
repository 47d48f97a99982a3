/*
 * Renders a text as a square QR code bitmap with ZXing. encode asks MultiFormatWriter for a
 * BitMatrix of size by size with UTF-8 as the character set, copies it pixel by pixel into an
 * ARGB_8888 bitmap and then crops that bitmap around its center.
 */
package app.action;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.meizu.datamigration.util.MigrationLog;

import java.util.HashMap;
import java.util.Map;

public final class QRCodeEncoder {
    public final int size;
    public String content;
    public BarcodeFormat format;
    public boolean invert;

    /**
     * The format is fixed to QR code and invert starts false; size is used for both the width and
     * the height.
     */
    public QRCodeEncoder(int size, String content) {
        this.format = BarcodeFormat.QR_CODE;
        this.size = size;
        this.content = content;
        this.invert = false;
    }

    /**
     * Returns null for null or empty content and when the writer rejects the input with
     * IllegalArgumentException; a WriterException still reaches the caller.
     */
    public Bitmap encode() throws WriterException {
        if (TextUtils.isEmpty(this.content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix byteMatrix ;
        try {
            byteMatrix = new MultiFormatWriter().encode(this.content, this.format, this.size, this.size, hints);
        } catch (IllegalArgumentException e) {
            MigrationLog.logErrorTagged("QRCodeEncoder", "Failed to encode: " + e);
            return null;
        }
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        int[] pixels = new int[(width * height)];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Each matrix cell maps to one of three fixed ARGB values: set cells take one of
                // two values chosen by invert, and unset cells take -1.
                pixels[offset + x] = byteMatrix.get(x, y) ? this.invert ? 201326592 : -16777216 : -1;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Keep only the central part of the code, cutting away most of the margin.
        int cropWidth = (int) (((float) width) * 0.8695652f);
        int cropHeight = (int) (((float) height) * 0.8695652f);
        // For a width of 300, 300 * 0.8695652 truncates to 260, so the crop starts at (300 - 260)
        // / 2 = 20 and keeps 260 pixels; the full bitmap is recycled only after the cropped copy
        // has been made.
        Bitmap mQRCodeBitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight, null, false);
        bitmap.recycle();
        return mQRCodeBitmap;
    }
}
