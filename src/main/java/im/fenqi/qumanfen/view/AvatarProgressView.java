/*
 * Draws a square widget with a ring of four arc segments around a circular avatar; the progress
 * count decides which segments use the progress colour instead of the track colour. The
 * constructor reads colours and an optional avatar from attributes and builds the stroke paints.
 * onMeasure forces a square, then onSizeChanged derives the avatar diameter and rectangles from
 * the width and rebuilds the avatar shader. onDraw paints the arcs and then the avatar over them.
 * Progress and the bitmap survive recreation through SavedState.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.util.CommonUtils;

public class AvatarProgressView extends View {

    private Bitmap avatar;

    /**
     * Used both as the ring's stroke width and as the inset of progressRect from the view edge.
     */
    private float padding = 10;
    private float borderWidth = 15;

    private float avatarDiameter;

    private Paint progressPaint;
    private Paint trackPaint;
    private Paint avatarPaint;

    private Path path;

    private RectF boundsRect;
    private RectF progressRect;
    private RectF avatarRect;

    /**
     * Count of lit ring segments; onDraw reads 0 to 4 and setProgress does not clamp it.
     */
    private int progress;

    public AvatarProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray arrayAttr = context.obtainStyledAttributes(attrs, R.styleable.AvatarProgressView);

        Drawable avatarDrawable = arrayAttr.getDrawable(R.styleable.AvatarProgressView_avatarSrc);
        if (avatarDrawable != null) {
            avatar = CommonUtils.drawable2Bitmap(avatarDrawable);
        }
        int borderProgressColor = arrayAttr.getColor(R.styleable.AvatarProgressView_avatarProgressColor,
                getResources().getColor(R.color.global_color));
        int borderTrackColor =
                arrayAttr.getColor(R.styleable.AvatarProgressView_avatarBgColor, getResources().getColor(R.color.avatar_circle_bg_color));

        arrayAttr.recycle();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(borderProgressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(padding);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(borderTrackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(padding);
        path = new Path();
    }


    public AvatarProgressView(Context context) {
        this(context, null);
    }

    public AvatarProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Keeps the smaller measured side for both, e.g. 300 x 200 becomes 200 x 200, because
        // onSizeChanged sizes everything from the width alone.
        int smallerDimension = Math.min(width, height);
        setMeasuredDimension(smallerDimension, smallerDimension);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int width = getWidth();
        AppLogger.debug("AvatarProgressView", "onSizeChanged: " + width);
        // For a 200 px view: diameter 200 - 2 * (10 + 15) = 150, progressRect spans 10..190 and
        // avatarRect 25..175, a square of side 150.
        avatarDiameter = width - 2 * (padding + borderWidth);

        // The shader is rebuilt here because its scale depends on avatarDiameter, so a bitmap
        // stored before the size was known is rescaled now.
        if (avatar != null) {
            avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            avatarPaint.setShader(createAvatarShader(avatar));
        }

        boundsRect = new RectF(0, 0, width, width);
        progressRect = new RectF(padding, padding, width - padding, width - padding);
        avatarRect = new RectF(padding + borderWidth, padding + borderWidth, width - padding - borderWidth,
                width - padding - borderWidth);
    }

    private BitmapShader createAvatarShader(Bitmap avatar) {
        float offset = padding + borderWidth; // avatarRect's left/top
        BitmapShader avatarShader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scales the shorter bitmap side to the diameter; e.g. a 300 x 200 bitmap at 150 uses
        // 0.75, giving 225 x 150, of which the oval shows the left 150 px.
        float bitmapScale = avatarDiameter / Math.min(avatar.getHeight(), avatar.getWidth());
        Matrix matrix = new Matrix();
        matrix.preScale(bitmapScale, bitmapScale);
        // Translation is applied after scaling, so the offset is in view pixels and puts the
        // bitmap's corner at avatarRect's corner; CLAMP repeats edge pixels beyond the bitmap.
        matrix.postTranslate(offset, offset);
        avatarShader.setLocalMatrix(matrix);

        return avatarShader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Four 82-degree arcs with 8-degree gaps, measured clockwise from three o'clock. They
        // light top-right (progress > 0), bottom-right (> 1), bottom-left (> 2), then top-left
        // only when progress is exactly 4, so 5 lights three.
        canvas.drawArc(progressRect, -176, 82f, false, progress == 4 ? progressPaint : trackPaint);
        canvas.drawArc(progressRect, -86, 82f, false, progress > 0 ? progressPaint : trackPaint);
        canvas.drawArc(progressRect, 4, 82f, false, progress > 1 ? progressPaint : trackPaint);
        canvas.drawArc(progressRect, 94, 82f, false, progress > 2 ? progressPaint : trackPaint);


        // The avatar is drawn after the arcs and only once a bitmap exists, so without one the
        // centre stays empty.
        if (avatarPaint != null) {
            canvas.drawOval(avatarRect, avatarPaint);
        }
    }

    public void setAvatar(Bitmap avatar) {
        // A null bitmap is ignored and the current avatar kept, so a restore with no saved bitmap
        // leaves the constructor's avatar in place.
        if (avatar == null) {
            return;
        }
        this.avatar = avatar;
        if (avatarPaint == null) {
            avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        avatarPaint.setShader(createAvatarShader(avatar));
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = this.progress;
        ss.avatar = this.avatar;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setProgress(ss.progress);
        setAvatar(ss.avatar);
    }


    static class SavedState extends BaseSavedState {
        int progress;
        Bitmap avatar;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the order writeToParcel writes them, the int and then the bitmap;
            // changing one side requires changing the other.
            this.progress = in.readInt();
            this.avatar = in.readParcelable(Bitmap.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.progress);
            out.writeParcelable(avatar, flags);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
