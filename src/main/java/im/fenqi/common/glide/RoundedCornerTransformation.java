/*
 * A Glide bitmap transformation that redraws the source into a same-sized ARGB_8888 bitmap whose
 * corners are rounded, by painting a rounded rectangle through a shader built from the source. The
 * radius is given in dp and stored in px, and the disk cache key carries the rounded px radius so
 * different radii cache apart.
 */
package im.fenqi.common.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RoundedCornerTransformation extends BitmapTransformation {

    private float radius = 0.0f; // px
    private final static String keyPrefix = "im.fenqi.common.glide.c";

    /**
     * For example, 5 dp at density 3 gives 15.5 px; the added 0.5 is kept because the field stays
     * a float.
     */
    public RoundedCornerTransformation(int radius) {
        super();
        //将dp转化为px
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    public RoundedCornerTransformation() {
        this(5);//默认圆角半径
    }

    /**
     * outWidth and outHeight are ignored, so the result always keeps the source dimensions.
     */
    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
        int outHeight) {
        return createRoundedBitmap(pool, toTransform);
    }

    private Bitmap createRoundedBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The rectangle equals the bitmap bounds, so the shader maps source pixels one to one and
        // only the corners fall outside the drawn shape.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
            BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The radius 15.5 rounds to 16, giving the prefix followed by 16; radii that round to the
        // same px share a key.
        messageDigest.update((keyPrefix + Math.round(radius)).getBytes(Charset.forName("UTF-8")));
    }
}
