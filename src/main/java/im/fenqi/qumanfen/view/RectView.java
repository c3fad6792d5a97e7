/*
 * Draws a centred outline with card proportions over whatever lies behind the view and darkens
 * everything outside it. The frame rectangle is computed from the view size in onSizeChanged, or
 * lazily by getFrameRect. It is shared by onDraw and by outside callers.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Guide over the camera preview for a card photo: a card-shaped frame (85.6 x 54 mm, 85% of the
 * view's width) in the middle, the area around it dimmed.
 */
public class RectView extends View {

    private static final float CARD_RATIO = 85.6f / 54f;
    private static final float WIDTH_PERCENT = 0.85f;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The same instance is returned to callers and drawn by onDraw, so a caller that modifies it
     * changes what is drawn. It is replaced on every size change.
     */
    private Rect frameRect;

    public RectView(Context context) {
        super(context);
        init();
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // 2 dp is converted to pixels for the screen's density, so the line looks equally thick on
        // every screen.
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
    }

    /**
     * The frame in this view's coordinates; null until the view has a size.
     */
    public Rect getFrameRect() {
        if (frameRect == null && getWidth() > 0 && getHeight() > 0) {
            frameRect = computeFrame(getWidth(), getHeight());
        }
        return frameRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frameRect = w > 0 && h > 0 ? computeFrame(w, h) : null;
    }

    private static Rect computeFrame(int width, int height) {
        int frameWidth = (int) (width * WIDTH_PERCENT);
        // Example for a 1080 x 1920 view: the width is 918 and the height is (int)(918 / 1.585) =
        // 579, giving a left of 81 and a top of 670.
        int frameHeight = (int) (frameWidth / CARD_RATIO);
        // In a wide, short view the width-based height may not fit. For example, 1000 x 400 gives
        // a height of 536, so the height is clamped to 400 and the width becomes 634, with a left
        // of 183 and a top of 0.
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = (int) (frameHeight * CARD_RATIO);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = getFrameRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Draws four bands that do not overlap: full width above and below the frame, and side
        // bands only between frame.top and frame.bottom. No area is dimmed twice.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        // The stroke is centred on the rectangle's edges, so half its width falls inside the frame
        // and half over the mask.
        canvas.drawRect(frame, framePaint);
    }
}
