/*
 * Shows a row of step markers with labels over a horizontal progress bar that fills up to the
 * current step. setIndicators creates the bar and a step container once, then rebuilds the step
 * items on every call. Once the last marker is laid out, the bar is moved and resized to run from
 * the centre of the first step column to the centre of the last, level with the markers. setStep
 * marks the steps up to the given one as selected and fills the bar in proportion. It needs
 * setIndicators to have added at least one step first.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.R;

public class StepIndicatorView extends RelativeLayout {

    private ProgressBar progressBar;
    private LinearLayout stepContainer;
    private float indicatorSize;
    private int progressHeight;
    private int progressTop;

    public StepIndicatorView(Context context) {
        this(context, null);
    }

    public StepIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.StepIndicatorView);
        // The marker size, bar height and bar top default to 12dp, 2dp and 22dp.
        indicatorSize = array.getDimension(R.styleable.StepIndicatorView_stepIndicatorSize, DensityUtils.dp2px(12));
        progressHeight = (int) array.getDimension(R.styleable.StepIndicatorView_stepProgressHeight, DensityUtils.dp2px(2));
        progressTop = (int) array.getDimension(R.styleable.StepIndicatorView_stepProgressTop, DensityUtils.dp2px(22));
        array.recycle();
    }

    protected int getProgressBarHeight() {
        return progressHeight;
    }

    protected int getProgressBarTop() {
        return progressTop;
    }

    public void setIndicators(String[] indicators) {
        setIndicators(indicators, true);
    }

    public void setIndicators(final String[] indicators, boolean hasNumber) {
        // The bar is created only on the first call; later calls reuse it and only rebuild the
        // steps.
        if (progressBar == null) {
            progressBar = new ProgressBar(new ContextThemeWrapper(getContext(), R.style.stepIndicatorProgress), null, 0);
            // The background and the clipped foreground are the same tiled image tinted in two
            // colors; the ClipDrawable reveals the foreground from the left in proportion to the
            // progress level.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, progressHeight);
            layoutParams.topMargin = progressTop;
            progressBar.setBackgroundDrawable(
                    createProgressDrawable(progressHeight, getResources().getColor(R.color.line_color)));

            ClipDrawable drawable = new ClipDrawable(
                    createProgressDrawable(progressHeight, getResources().getColor(R.color.fenqi_color)),
                    Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);

            progressBar.setProgressDrawable(drawable);
            addView(progressBar, layoutParams);
        }

        if (stepContainer == null) {
            stepContainer = new LinearLayout(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            addView(stepContainer, params);
        }
        // Earlier steps are removed each time, so a new call replaces the whole set.
        stepContainer.removeAllViews();
        if (indicators != null && indicators.length > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int idx = 0;
            for (String str : indicators) {
                View item = inflater.inflate(R.layout.indicator_item, stepContainer, false);
                TextView markerView = item.findViewById(R.id.text1);
                if (hasNumber) {
                    // Markers are numbered from 1; without numbers the marker keeps whatever text
                    // its layout gives it.
                    markerView.setText(String.valueOf(idx + 1));
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) markerView.getLayoutParams();
                // Each marker is forced to a square of indicatorSize.
                layoutParams.width = (int) indicatorSize;
                layoutParams.height = (int) indicatorSize;
                markerView.setLayoutParams(layoutParams);
                TextView labelView = item.findViewById(R.id.text2);
                labelView.setText(str);
                stepContainer.addView(item);
                idx++;
                if (idx == indicators.length) {
                    // Once the last step is laid out, align the progress bar with the centers of the step markers
                    markerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so the bar is placed
                            // once per setIndicators call and not after every later layout.
                            markerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // The bar's top lines up with the marker's vertical centre: this
                            // view's, the container's and the marker's top padding, plus half the
                            // marker height, minus half the bar height.
                            int y = getPaddingTop() + ((View) markerView.getParent()).getPaddingTop() + markerView.getPaddingTop() + markerView.getHeight() / 2 - progressBar.getHeight() / 2;
                            // w is half a step column, found by splitting the content width into
                            // two slots per step. Example: 900px of content with 3 steps gives w =
                            // 150, so the bar starts 150px in and is 600px wide.
                            int w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (stepContainer.getChildCount() * 2);
                            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
                            layoutParams.width = getWidth() - getPaddingLeft() - getPaddingRight() - w * 2;
                            progressBar.setLayoutParams(layoutParams);
                            progressBar.setX(getPaddingLeft() + w);
                            progressBar.setY(y);
                            progressBar.requestLayout();
                        }
                    });
                }
            }
        }
    }

    public void setIndicators(int stringArrayId, boolean hasNumber) {
        if (stringArrayId > 0) {
            setIndicators(getContext().getResources().getStringArray(stringArrayId), hasNumber);
        }
    }

    public void setStep(int step) {
        int count = stepContainer.getChildCount();

        // The step wraps modulo the step count. Example: step 4 with 3 steps gives pos 1, which
        // selects positions 0 and 1.
        int pos = step % count;
        for (int i = 0; i <= pos; i++) {
            stepContainer.getChildAt(i).setSelected(true);
        }

        int max = count - 1;
        for (int i = max; i > pos; i--) {
            stepContainer.getChildAt(i).setSelected(false);
        }

        if (count == 1) {
            // A single step has no span between centres, so the bar stays empty and the division
            // below is never reached with max 0.
            progressBar.setProgress(0);
        } else {
            // Example: 3 steps at pos 1 give 1*100/2 = 50.
            progressBar.setProgress(pos * 100 / max);
        }
    }

    private BitmapDrawable createProgressDrawable(int height, int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.step_small);
        float h1 = bitmap.getHeight();
        float w1 = bitmap.getWidth();
        float h2 = height;

        Matrix matrix = new Matrix();
        // The image is scaled to the requested height and twice that width. Example: a height of 6
        // gives a 12x6 tile, which REPEAT lays along the bar's width.
        matrix.postScale(h2 * 2 / w1, h2 / h1);
        Bitmap scale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scale);
        // SRC_ATOP paints the color only over the image's opaque pixels, which recolors the tile
        // and keeps its shape.
        bitmapDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        return bitmapDrawable;
    }
}
