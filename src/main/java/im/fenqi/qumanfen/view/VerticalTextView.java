/*
 * Draws text as vertical columns, each line turned a quarter turn along its own vertical path and
 * read top to bottom or bottom to top. setText and the XML attribute split the text at newlines.
 * onMeasure sizes the view from the longest line and the line count, and onSizeChanged rewraps the
 * text into shorter columns when the measured height cannot hold the longest line. onDraw places
 * the columns centred across the width, with the first line in the rightmost column.
 */
package im.fenqi.qumanfen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.R;

public class VerticalTextView extends View {

    private int orientation;//文字排版方向
    private String text;
    private String[] lines;
    private int lineHeight;
    private TextPaint textPaint;
    Rect textBounds = new Rect();
    private int contentWidth;
    private int contentHeight;
    private int padding;

    /**
     * Values of the verticalDirection attribute; any value other than 0 draws bottom to top.
     */
    private static int ORIENTATION_BOTTOM_TO_TOP = 0x01;
    private static int ORIENTATION_TOP_TO_BOTTOM = 0x00;

    public VerticalTextView(Context context) {
        super(context);
        initPaint();
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.verticaltextview);
        CharSequence txt = a.getString(R.styleable.verticaltextview_verticalText);
        if (txt != null) {
            text = txt.toString();
            lines = text.split("\n");
        }
        // The default of 15 is in pixels, and a size of 0 or less keeps the 15px set by initPaint.
        int size = a.getDimensionPixelOffset(R.styleable.verticaltextview_verticalTextSize, 15);
        if (size > 0) {
            textPaint.setTextSize(size);
        }
        int color = a.getColor(R.styleable.verticaltextview_verticalTextColor, Color.BLACK);
        textPaint.setColor(color);
        orientation = a.getInt(R.styleable.verticaltextview_verticalDirection, ORIENTATION_TOP_TO_BOTTOM);
        a.recycle();
        // Only this constructor sets the 2dp inner padding; the code-only constructor leaves it at
        // 0, reading top to bottom.
        padding = DensityUtils.dp2px(2);
    }

    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Null is ignored; requestLayout remeasures the columns for the new text.
     */
    public void setText(String content) {
        if (content != null) {
            this.text = content;
            this.lines = text.split("\n");
            requestLayout();
        }
    }

    public void setText(int resid) {
        if (resid > 0) {
            this.text = getResources().getString(resid);
            this.lines = text.split("\n");
            requestLayout();
        }
    }

    public void setTextSize(int size) {
        this.textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    /**
     * Colour does not change the measured size, so only a redraw is requested.
     */
    public void setTextColor(int color) {
        this.textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Empty text falls back to the default View measurement, since computeSize reads lines[0].
        if (TextUtils.isEmpty(text)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            computeSize();
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        }
    }

    private void computeSize()
    {
        // Each column is one font line height wide, and its length is the advance width of its
        // line. textBounds, measured over the whole text, is reused in onDraw to place the
        // baseline.
        lineHeight = (int) (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float maxLineWidth = textPaint.measureText(lines[0]);
        for (String line : lines) {
            if (maxLineWidth < textPaint.measureText(line)) {
                maxLineWidth = textPaint.measureText(line);
            }
        }
        // Example: lines of 120 and 80px, line height 20, inner padding 4 and no view padding give
        // height 120 + 8 = 128 and width 2 × 20 + 8 = 48.
        contentHeight = (int) maxLineWidth + padding * 2
                + getPaddingTop() + getPaddingBottom();
        contentWidth = lineHeight * lines.length + padding * 2
                + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int viewContentHeight = getMeasuredHeight();
        //如果内容高度大于父view高度时，重排版，保证文字全部都显示
        if (viewContentHeight < contentHeight) {
            String textNoWrap = text.replaceAll("\n", "");
            char[] chars = textNoWrap.toCharArray();
            StringBuilder textWrapBuilder = new StringBuilder();
            int textHeight = 0;
            // Fills columns character by character using each character's advance. With height 100
            // and 30px characters, three fit per column; the fourth brings the sum to 120, so a
            // newline is added, index steps back to retry that character, and the count restarts.
            // This turns "abcdefg" into "abc\ndef\ng".
            for (int index = 0; index < chars.length; index++) {
                int charHeight = (int) textPaint.measureText(String.valueOf(chars[index]));
                textHeight += charHeight;
                // A character that alone does not fit still gets its own column, or it never would.
                if (textHeight < viewContentHeight || textHeight == charHeight) {
                    textWrapBuilder.append(chars[index]);
                } else {
                    textWrapBuilder.append("\n");
                    index--;
                    textHeight = 0;
                }
            }
            // setText requests a new layout, so the view is measured again with the wrapped
            // columns.
            setText(textWrapBuilder.toString());
        }
    }

    /**
     * AT_MOST clips the content size to the limit, EXACTLY takes the limit and UNSPECIFIED takes
     * the content size; measureHeight follows the same rules.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(contentWidth, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = contentWidth;
                break;
            default:
                break;

        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(contentHeight, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = contentHeight;
                break;
            default:
                break;

        }
        return result;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Column ki holds lines[length - 1 - ki], so the last line is leftmost. The block is
        // centred by starting half the total column width left of the middle.
        for (int ki = 0; ki < lines.length; ki++) {

            final int viewContentHeight = getHeight();
            Path path = new Path();
            if (orientation == ORIENTATION_TOP_TO_BOTTOM) {
                // The two directions use different offsets inside the column, since reversing the
                // path puts the glyphs on the other side of the baseline.
                int baseLineX = (lineHeight - textBounds.height())
                        + getWidth() / 2 - lines.length * lineHeight / 2
                        + lineHeight * ki;
                path.moveTo(baseLineX, 0);
                path.lineTo(baseLineX, viewContentHeight);

            } else {
                final int baseLineX = textBounds.height()
                        + getWidth() / 2 - lines.length * lineHeight / 2
                        + lineHeight * ki;
                path.moveTo(baseLineX, viewContentHeight);
                path.lineTo(baseLineX, 0);
            }
            // The path spans the full view height, and the CENTER alignment set in initPaint
            // centres each line along it.
            canvas.drawTextOnPath(lines[lines.length - 1 - ki], path, 0, 0, textPaint);
        }
    }
}
