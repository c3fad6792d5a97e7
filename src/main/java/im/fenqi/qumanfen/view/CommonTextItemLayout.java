/*
 * Builds a display-only row with a left label, a centre text with hint, a right text and an
 * optional arrow image, inflated from common_text_item. initView looks up the four children and
 * applies the label, hint, label width and arrow attributes; public setters then change the centre
 * text, right text styling and arrow. Like the editable row, it keeps its children's view state
 * inside its own saved state instead of the screen-wide container.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.fenqi.qumanfen.R;

/**
 * 左面为提示文字，中间为文字或者hint，右面为图片。
 */
public class CommonTextItemLayout extends FrameLayout {

    private TextView leftTextView;

    private TextView rightTextView;

    private TextView centerTextView;

    private ImageView arrowImage;

    /**
     * Label width from attributes, written to the label's layout params at init and on every
     * layout pass.
     */
    private int leftTextWidth;

    public CommonTextItemLayout(Context context) {
        this(context, null);
    }

    public CommonTextItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTextItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.common_text_item, this);
        leftTextView = findViewById(R.id.leftText);
        rightTextView = findViewById(R.id.rightText);
        centerTextView = findViewById(R.id.centerText);
        arrowImage = findViewById(R.id.arrawImage);

        centerTextView.setHintTextColor(getResources().getColor(R.color.text_color_hint));

        TypedArray arrayDrawable = getContext().obtainStyledAttributes(attrs, R.styleable.CommonItemLayout);
        String leftText = arrayDrawable.getString(R.styleable.CommonItemLayout_itemLeftText);
        String hint = arrayDrawable.getString(R.styleable.CommonItemLayout_itemHint);
        boolean showArrow = arrayDrawable.getBoolean(R.styleable.CommonItemLayout_itemShowArrow, false);
        Drawable drawable = arrayDrawable.getDrawable(R.styleable.CommonItemLayout_itemArrowDrawable);
        leftTextWidth = (int) arrayDrawable.getDimension(R.styleable.CommonItemLayout_itemLeftTextWidth, getResources().getDimension(R.dimen.left_text_width));

        setLeftText(leftText);
        setHint(hint);

        // Visibility comes from itemShowArrow (default false), but a supplied drawable then forces
        // it visible; e.g. showArrow false with a drawable still shows the arrow.
        arrowImage.setVisibility(showArrow ? View.VISIBLE : View.GONE);

        if (drawable != null) {
            arrowImage.setImageDrawable(drawable);
            arrowImage.setVisibility(View.VISIBLE);
        }

        arrayDrawable.recycle();
        // Set before the first measure; onLayout keeps it.
        leftTextView.getLayoutParams().width = leftTextWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The cast requires the label's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftTextView.getLayoutParams();
        params.width = leftTextWidth;
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * Non-positive resource ids are ignored, as in the other id-based setters here.
     */
    private void setLeftText(int resId) {
        if (resId > 0) {
            leftTextView.setText(resId);
        }
    }

    private void setLeftText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftTextView.setText(text);
        }
    }

    private void setRightText(int resId) {
        if (resId > 0) {
            rightTextView.setText(resId);
        }
    }

    private void setRightText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightTextView.setText(text);
        }
    }

    public void setRightTextGravity(int gravity) {
        // Vertical centring is always kept; e.g. Gravity.END becomes END | CENTER_VERTICAL.
        rightTextView.setGravity(Gravity.CENTER_VERTICAL | gravity);
    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setText(String text) {
        // Null or empty input is ignored, so this cannot clear the centre text; other text is
        // trimmed before display.
        if (!TextUtils.isEmpty(text)) {
            centerTextView.setText(text.trim());
        }
    }

    private void setText(int resId) {
        if (resId > 0) {
            centerTextView.setText(resId);
        }
    }

    private void setHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            // The hint is trimmed before display, and an empty hint leaves the current one.
            centerTextView.setHint(hint.trim());
        }
    }

    public void setArrowVisible(boolean visible) {
        // GONE frees the arrow's space, unlike INVISIBLE.
        arrowImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowImage(int resId) {
        if (resId > 0) {
            arrowImage.setImageResource(resId);
        }
    }

    public void setBackgroundColor(int color) {
        // Colours the inner container view, not this FrameLayout.
        findViewById(R.id.container).setBackgroundColor(color);
    }

    public String getText() {
        // Returns the trimmed centre text, which may be empty while only the hint shows.
        return centerTextView.getText().toString().trim();
    }

    public TextView getView() {
        return centerTextView;
    }

    public void setError(CharSequence error) {
        // Shows the TextView's own error indicator on the centre text.
        centerTextView.setError(error);
    }

    public void setError(CharSequence error, Drawable icon) {
        centerTextView.setError(error, icon);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.states = new SparseArray();
        // Children save into this row's own array, keyed by their view IDs.
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).saveHierarchyState(savedState.states);
        }
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).restoreHierarchyState(savedState.states);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Children skip the screen-wide container so rows with identical child IDs do not
        // overwrite each other; their state travels in this row's SavedState.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Mirrors the save path; children restore from the row's own array.
        dispatchThawSelfOnly(container);
    }

}
