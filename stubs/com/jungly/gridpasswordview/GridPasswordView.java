// Working replacement of GridPasswordView: a plain password view over one EditText. It takes up
// to gpvPasswordLength digits (attribute, default 6), hides them, and tells its listener of every
// change and of the input reaching full length.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

public class GridPasswordView extends FrameLayout {

    public interface OnPasswordChangedListener {
        /** Called on every change with the whole password typed so far. */
        void onTextChanged(String psw);

        /** Called when the password reaches its full length. */
        void onInputFinish(String psw);
    }

    private static final int DEFAULT_PASSWORD_LENGTH = 6;

    private final EditText input;
    private int passwordLength = DEFAULT_PASSWORD_LENGTH;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library draws one cell per digit with lines between them; this stub puts all digits in
     * one EditText and reads none of the library's colour, line or password-type attributes.
     */
    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);

        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        input.setGravity(Gravity.CENTER);
        input.setSingleLine(true);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyChanged(s.toString());
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The attribute is declared by the app's resources (values/attrs_stubs.xml); it is looked up
     * by name, as this class has no R of its own.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        int attrId = context.getResources().getIdentifier("gpvPasswordLength", "attr", context.getPackageName());
        if (attrId == 0) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attrId});
        try {
            int length = array.getInt(0, DEFAULT_PASSWORD_LENGTH);
            if (length > 0) {
                passwordLength = length;
            }
        } finally {
            array.recycle();
        }
    }

    private void notifyChanged(String password) {
        if (listener == null) {
            return;
        }
        listener.onTextChanged(password);
        if (password.length() == passwordLength) {
            listener.onInputFinish(password);
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassWord() {
        return input.getText().toString();
    }
}
