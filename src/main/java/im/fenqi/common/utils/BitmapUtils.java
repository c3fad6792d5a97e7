/*
 * Decodes a whole encoded image byte array with BitmapFactory and default options.
 */
package im.fenqi.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * 将图片数据（如相机拍照的 jpeg）解码成 Bitmap，无法解码返回 null
     */
    public static Bitmap getBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
