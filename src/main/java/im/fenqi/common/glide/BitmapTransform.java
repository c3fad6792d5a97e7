/*
 * Glide transformation that crops a bitmap to the centered square of its shorter side and draws
 * that square as a filled circle. transform hands the source to createCircleBitmap, which gets a
 * size×size ARGB_8888 bitmap from the pool or creates one, then paints the source through a
 * shifted shader. equals, hashCode and updateDiskCacheKey all rest on the one constant key, so
 * every instance counts as the same transformation for memory and disk caching.
 */
package im.fenqi.common.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 头像变换：取图片中间的正方形，裁成圆形
 */
public class BitmapTransform extends BitmapTransformation {

    /**
     * Feeds both hashCode and the disk cache key; changing the text makes earlier disk-cached
     * results unreachable.
     */
    private final static String key = "im.fenqi.common.glide.BitmapTransform";

    /**
     * outWidth and outHeight are ignored: the output side is always the source's shorter side.
     */
    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
        int outHeight) {
        return createCircleBitmap(pool, toTransform);
    }

    private Bitmap createCircleBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // 直径取短边，长边居中裁掉
        int size = Math.min(source.getWidth(), source.getHeight());
        // Offsets that center the square, e.g. 300×200 gives size 200, dx 50, dy 0.
        float dx = (source.getWidth() - size) / 2f;
        float dy = (source.getHeight() - size) / 2f;

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP,
            BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moving the shader by the negative offsets puts the source's center square under the
        // circle drawn at (radius, radius).
        matrix.setTranslate(-dx, -dy);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override public boolean equals(Object o) {
        // Any two instances are equal, matching the shared key used by hashCode.
        return o instanceof BitmapTransform;
    }

    @Override public int hashCode() {
        return key.hashCode();
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(Charset.forName("UTF-8")));
    }
}
