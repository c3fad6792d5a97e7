/*
 * Builds a form row with a left label, an editable field and one right-hand extra chosen by the
 * layoutType attribute: a right text (1), a right text that swaps with a progress bar (2) or an
 * arrow image (3). initView inflates the row and applies the CommonItemLayout attributes; later
 * setters forward to the child views. setError(boolean) turns label and input red and later puts
 * back the colours last recorded in onDraw. Children's view state lives inside this row's own
 * saved state, so rows sharing child IDs do not overwrite one another.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.fenqi.qumanfen.R;

public class CommonEditItemLayout extends FrameLayout {

    private EditText editText;

    private TextView leftTextView;
    private TextView rightTextView;

    private ImageView arrowImage;

    private ProgressBar progressBar;

    private int leftTextWidth;
    private int leftTextColor;
    private int editTextColor;
    private boolean error;

    /**
     * Fixed at inflation; any value other than 1, 2 or 3 leaves rightTextView, progressBar and
     * arrowImage null, which the click, enable and progress methods tolerate.
     */
    private int layoutType;

    public CommonEditItemLayout(Context context) {
        this(context, null);
    }

    public CommonEditItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.common_edit_item, this);
        leftTextView = findViewById(R.id.leftText);
        editText = findViewById(R.id.editText);
        editText.setHintTextColor(getResources().getColor(R.color.text_color_hint));

        TypedArray arrayDrawable = getContext().obtainStyledAttributes(attrs, R.styleable.CommonItemLayout);
        String leftText = arrayDrawable.getString(R.styleable.CommonItemLayout_itemLeftText);
        String rightText = arrayDrawable.getString(R.styleable.CommonItemLayout_itemRightText);
        String hint = arrayDrawable.getString(R.styleable.CommonItemLayout_itemHint);
        // Fields are editable unless the attribute says otherwise; layoutType defaults to 1.
        boolean editable = arrayDrawable.getBoolean(R.styleable.CommonItemLayout_itemEditable, true);
        leftTextWidth = (int) arrayDrawable.getDimension(R.styleable.CommonItemLayout_itemLeftTextWidth, getResources().getDimension(R.dimen.left_text_width));
        layoutType = arrayDrawable.getInt(R.styleable.CommonItemLayout_itemLayoutType, 1);

        switch (layoutType) {
            case 1: {
                rightTextView = findViewById(R.id.rightText);
                setRightText(rightText);
                break;
            }
            // Starts with the right text shown and the progress bar hidden but still taking space;
            // showProgress swaps them.
            case 2: {
                rightTextView = findViewById(R.id.rightText);
                progressBar = findViewById(R.id.pb);
                rightTextView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                setRightText(rightText);
                break;
            }
            case 3: {
                arrowImage = findViewById(R.id.arrawImage);
                arrowImage.setVisibility(View.VISIBLE);
                // The arrow keeps the layout's own image unless the attribute supplies a drawable.
                Drawable drawable = arrayDrawable.getDrawable(R.styleable.CommonItemLayout_itemArrowDrawable);
                if (drawable != null) {
                    arrowImage.setImageDrawable(drawable);
                }
                break;
            }
        }

        setLeftText(leftText);
        setHint(hint);
        editText.setEnabled(editable);
        arrayDrawable.recycle();
        // Set before the first measure; the colours are those setError(false) restores until
        // onDraw records newer ones.
        leftTextView.getLayoutParams().width = leftTextWidth;
        leftTextColor = leftTextView.getCurrentTextColor();
        editTextColor = editText.getCurrentTextColor();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The cast requires the label's parent in the inflated layout to be a RelativeLayout; the
        // width is reapplied before every layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftTextView.getLayoutParams();
        params.width = leftTextWidth;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setError(false) restores the colours recorded here, never the error red.
        if (!error) {
            leftTextColor = leftTextView.getCurrentTextColor();
            editTextColor = editText.getCurrentTextColor();
        }
    }


    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }


    public void setLeftText(int resId) {
        // Non-positive ids are ignored, so 0 cannot clear the label.
        if (resId > 0) {
            leftTextView.setText(resId);
        }
    }

    public void setLeftText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftTextView.setText(text);
        }
    }

    public void setHint(int resId) {
        if (resId > 0) {
            editText.setHint(resId);
        }
    }

    public void setHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    /**
     * Null is ignored, but an empty string does clear the field.
     */
    public void setText(String text) {
        if (text != null) {
            editText.setText(text);
        }
    }

    /**
     * Callable only when rightTextView exists (layout types 1 and 2); empty or null text leaves
     * the view and its visibility unchanged.
     */
    public void setRightText(String text) {
        if (TextUtils.isEmpty(text))
            return;

        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
    }

    public void setRightText(int resId) {
        if (resId > 0) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(resId);
        }
    }

    public void setEditTextColor(int textColor) {
        editText.setTextColor(textColor);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setEditInputType(int editInputType) {
        // Negative values are ignored.
        if (editInputType >= 0) {
            editText.setInputType(editInputType);
        }
    }

    public void setEditable(boolean editable) {
        editText.setEnabled(editable);
    }

    public void setEditTextGravity(int editTextGravity) {
        editText.setGravity(editTextGravity);
    }

    public void setEditTextSize(float size) {
        editText.setTextSize(size);
    }

    public void setLeftTextVisible(boolean visible) {
        leftTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackgroundColor(int color) {
        // Colours the inner container view, not this FrameLayout itself.
        findViewById(R.id.container).setBackgroundColor(color);
    }

    public EditText getView() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setEditTextMaxLength(int length) {
        // Replaces every existing filter with a single length filter, as setEditMaxLen does.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(filters);
    }

    /**
     * Example: with error true the field is red; a setEditTextColor call made now is replaced by
     * the older recorded colour on setError(false), since onDraw records nothing while error is
     * set.
     */
    public void setError(boolean error) {
        this.error = error;
        leftTextView.setTextColor(error ? Color.RED : leftTextColor);
        editText.setTextColor(error ? Color.RED : editTextColor);
    }

    /**
     * Uses the EditText's own error popup and leaves the red flag and colours untouched.
     */
    public void setError(CharSequence error, Drawable icon) {
        editText.setError(error, icon);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the right text or the arrow, never to the row itself.
        switch (layoutType) {
            case 1: {
                if (rightTextView != null) {
                    rightTextView.setOnClickListener(l);
                }
                break;
            }

            case 2: {
                if (rightTextView != null) {
                    rightTextView.setOnClickListener(l);
                }
                break;
            }

            case 3: {
                if (arrowImage != null) {
                    arrowImage.setOnClickListener(l);
                }
                break;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // When a right text exists only it is toggled; the row and the EditText keep their enabled
        // state, and only rows without a right text use the default.
        if (rightTextView != null) {
            rightTextView.setEnabled(enabled);
        } else {
            super.setEnabled(enabled);
        }
    }

    /**
     * Has effect only in layout type 2, the only case that looks up the progress bar; INVISIBLE
     * keeps both views' space so the row does not shift.
     */
    public void showProgress(boolean show) {
        if (rightTextView != null && progressBar != null) {
            rightTextView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.states = new SparseArray();
        // Each child writes its hierarchy into the row's own array, keyed by view IDs.
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).saveHierarchyState(savedState.states);
        }
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state was produced by onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).restoreHierarchyState(savedState.states);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Stops children from saving into the screen-wide container, where rows with the same
        // child IDs would overwrite each other; onSaveInstanceState saves them instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Mirrors the save path; children are restored from the row's own array in
        // onRestoreInstanceState.
        dispatchThawSelfOnly(container);
    }

    public void setEditMaxLen(int maxLength) {
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);
    }

    public void setInputFilter(InputFilter... filters) {
        // Replaces the whole filter list, including any length filter set earlier.
        editText.setFilters(filters);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        // Null watchers are ignored; watchers accumulate and are never removed here.
        if (textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }

}
