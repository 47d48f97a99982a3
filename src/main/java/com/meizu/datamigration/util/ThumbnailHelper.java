/*
 * Builds small preview bitmaps for images, videos and APK files. createThumbnail resolves the MIME
 * type when none is given and dispatches by type. Images are decoded twice: first for bounds, to
 * pick a sample size from computePowerOfTwoSampleSize, then sampled and stretched to 96×96. Videos
 * use the platform micro thumbnail, and APKs yield their application icon. isPreviewableMime
 * accepts the same three families.
 */
package com.meizu.datamigration.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;

public class ThumbnailHelper {

    public static boolean isPreviewableMime(String mimeType) {
        if (mimeType == null) return false;
        boolean isPreviewable = mimeType.startsWith("image/");
        if (mimeType.startsWith("video/")) {
            isPreviewable = true;
        }
        if (mimeType.equals("application/vnd.android.package-archive")) {
            isPreviewable = true;
        }
        return isPreviewable;
    }

    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // A value of -1 disables a limit; lowerBound is the smallest factor that keeps the pixel
        // count within maxNumOfPixels, and upperBound is the largest that keeps both sides at
        // least minSideLength.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // The pixel limit wins on conflict: 4000×3000 with 96 and 9216 gives lowerBound
        // ceil(sqrt(1302.08)) = 37 and upperBound min(41, 31) = 31, so 37 is returned.
        if (upperBound < lowerBound) return lowerBound;
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) return 1;
        else if (minSideLength == -1) return lowerBound;
        else return upperBound;
    }

    public static int computePowerOfTwoSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // 不超过 8 时取 2 的幂，否则向上取 8 的倍数
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // For example, 5 rounds to 8 and 37 rounds to 40.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static Bitmap createImageThumbnail(File image, FileDescriptor fd) {
        Bitmap pic = null;
        // A descriptor lets decoding proceed even when the file does not exist.
        if (!image.exists() && (fd == null)) {
            Log.e("ThumbManager", "createThumbFromImage() image.exists()=" + image.exists());
            return pic;
        }

        Bitmap decodeFile = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            if (fd == null)
                BitmapFactory.decodeFile(image.toString(), opt);
            else
                BitmapFactory.decodeFileDescriptor(fd, null, opt);

            // The bounds-only decode filled only outWidth and outHeight, and the sample size is
            // computed from them before the real decode.
            opt.inSampleSize = computePowerOfTwoSampleSize(opt, 96, 9216);
            opt.inJustDecodeBounds = false;
            opt.inInputShareable = true;
            opt.inPurgeable = true;
            if (fd == null)
                decodeFile = BitmapFactory.decodeFile(image.toString(), opt);
            else
                decodeFile = BitmapFactory.decodeFileDescriptor(fd, null, opt);
            if (decodeFile != null && decodeFile.getWidth() != 0 && decodeFile.getHeight() != 0) {
                // Each axis is scaled independently to 96, so aspect ratio is not kept; a 500×375
                // bitmap uses sx 0.192 and sy 0.256.
                float sx = 96.0f / (float) decodeFile.getWidth();
                float sy = 96.0f / (float) decodeFile.getHeight();
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(sx, sy);
                pic = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile.getHeight(), scaleMatrix, false);
            } else {
                Log.e("ThumbManager", "ThumbManager decodeFile is null or width is zero or height is zero! bm=" + decodeFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // createBitmap can hand back the source itself, so the intermediate is recycled only when
        // it differs from the returned thumbnail.
        if (decodeFile != null && decodeFile != pic) {
            decodeFile.recycle();
        }
        return pic;
    }

    public static Bitmap createVideoThumbnail(File videopath, FileDescriptor fd) {
        // The fd parameter only affects this existence check; the thumbnail is always read from
        // the path.
        if (!videopath.exists() && (fd == null)) return null;
        Log.d("ThumbManager", "ThumbManager createThumbFromVideo: video=" + videopath.toString());

        Bitmap pic = null;
        try {
            pic = ThumbnailUtils.createVideoThumbnail(videopath.toString(), MediaStore.Video.Thumbnails.MICRO_KIND);
            Log.d("ThumbManager", "ThumbManager createVideoThumbnail : pic=" + pic);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (pic != null) {
            return pic;
        }
        return null;
    }

    public static Bitmap createThumbnail(Context context, String path, FileDescriptor fd, String type) {
        Bitmap result = null;
        if (path == null) {
            Log.d("ThumbManager", "The file path is null.");
            return null;
        }
        if (type == null) {
            // Without a caller-supplied type, the MIME is guessed from the path; a miss returns
            // null.
            type = FileUtils2.getMimeType(path);
            if (type == null) {
                Log.d("ThumbManager", "The type is null.");
                return null;
            }
            Log.d("ThumbManager", "type = " + type);
        }
        File file = new File(path);
        if (type.startsWith("image/")) {
            result = createImageThumbnail(file, fd);
            if (result == null) {
                Log.e("ThumbManager", "error! createThumbFromImage() fail, bmp=" + result);
                return null;
            }
        } else if (type.startsWith("video/")) {
            result = createVideoThumbnail(file, fd);
        } else if (type.equals("application/vnd.android.package-archive")) {
            // Types outside image, video and APK leave result null.
            result = createApkThumbnail(file, context);
        }
        return result;
    }

    public static Bitmap createApkThumbnail(File apk, Context context) {
        if (!apk.exists()) return null;
        try {
            Drawable draw = null;
            PackageManager pm = context.getPackageManager();
            if (pm == null) return null;
            PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
            if (info != null && info.applicationInfo != null) {
                // An icon id of 0 means there is no icon resource, so null is returned.
                if (info.applicationInfo.icon != 0) {
                    // Pointing both source directories at the archive lets loadIcon read the icon
                    // from that uninstalled APK.
                    info.applicationInfo.sourceDir = apk.getPath();
                    info.applicationInfo.publicSourceDir = apk.getPath();
                    draw = info.applicationInfo.loadIcon(pm);
                }
            }

            if (draw != null) {
                // A drawable that is not a BitmapDrawable throws here and is caught, giving null.
                return ((BitmapDrawable) draw).getBitmap();
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
