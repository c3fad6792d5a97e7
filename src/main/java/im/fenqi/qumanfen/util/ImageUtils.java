/*
 * Bitmap and image-file helpers: rotating a bitmap while freeing the original, saving a bitmap
 * into the app's picture folder under a per-type file name, and reading an image file back as text
 * for the web pages.
 */
package im.fenqi.qumanfen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.FileStrUtils;
import im.fenqi.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * A rotated copy of the bitmap (the given one is recycled), or the bitmap itself when the copy
     * cannot be made.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // The rotation is in degrees around the origin; createBitmap below applies it and sizes
        // the result to fit.
        matrix.postRotate(degree);
        Bitmap rotated;
        try {
            // The true argument asks for filtering, so the rotated pixels are smoothed.
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            AppLogger.e("ImageUtils", "rotate", e);
            return bitmap;
        }
        // createBitmap can hand back the source itself, for example for degree 0, and that one
        // must not be recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap into the app's picture folder as "type.jpg" (or .png / .webp by format),
     * replacing an earlier one of that type. Returns the file path, or null when it can't be
     * written.
     */
    public static String savePicture(Context context, Bitmap bitmap, String type, Bitmap.CompressFormat format) {
        // The external folder can be null when storage is not available; the internal files folder
        // is used instead.
        File dir = context.getExternalFilesDir("pictures");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            AppLogger.e("ImageUtils", "can't create " + dir);
            return null;
        }
        // Any format other than PNG or JPEG, for example WEBP, gets ".webp".
        String extension = format == Bitmap.CompressFormat.PNG ? ".png"
                : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        // An empty type gives "picture" plus the extension; a second save of the same type
        // overwrites the first.
        File file = new File(dir, (TextUtils.isEmpty(type) ? "picture" : type) + extension);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 90; PNG is lossless and ignores it. A false result leaves a possibly
            // partial file but returns null.
            if (!bitmap.compress(format, 90, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLogger.e("ImageUtils", "save " + file, e);
            return null;
        } finally {
            // Runs on every path, including the early null return after a failed compress.
            IOUtils.closeIO(out);
        }
    }

    /**
     * The image file as Base64, with the "data:image/jpeg;base64," prefix when withPrefix is
     * true (as the pages read it). null when the file can't be read.
     */
    public static String getImageData(boolean withPrefix, String path) {
        // A null or empty path returns null without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            String data = FileStrUtils.getFileStr(path);
            return withPrefix ? "data:image/jpeg;base64," + data : data;
        } catch (IOException e) {
            AppLogger.e("ImageUtils", "read " + path, e);
            return null;
        }
    }
}
