/*
 * Password dialog whose input is a grid view, replacing the parent's layout. The grid's width and
 * its length from the arguments set its height. The shared confirmButton is enabled only at six
 * characters, and a throttled confirm dismisses the dialog and passes the grid's password to the
 * listener. The listener is held only in a field and is not part of the arguments.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding2.view.RxView;
import com.jungly.gridpasswordview.GridPasswordView;

import im.fenqi.qumanfen.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class GridPasswordDialogFragment extends PasswordDialogFragment {
    private GridPasswordView gridPasswordView;
    private int passwordLength;

    /**
     * passwordLength must not be zero; it divides the grid width in onGlobalLayout. It is kept in
     * the arguments, so a re-created dialog has it too.
     */
    public static GridPasswordDialogFragment newInstance(int passwordLength, PasswordInputListener passwordListener) {
        GridPasswordDialogFragment fragment = new GridPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putInt("passwordLength", passwordLength);
        fragment.setArguments(args);
        fragment.setPasswordInputListener(passwordListener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_pwd, container, false);
        // Read here from the arguments, so the value survives re-creation; the layout listener
        // below divides by it.
        passwordLength = getArguments().getInt("passwordLength");

        gridPasswordView = view.findViewById(R.id.password);
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Enabled only when exactly six characters are entered: "12345" disables and
                // "123456" enables, whatever passwordLength is.
                confirmButton.setEnabled(!(TextUtils.isEmpty(psw) || psw.length() != 6));
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });

        // auto width and height
        gridPasswordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before changing the layout params, because setLayoutParams triggers
                // another layout pass.
                gridPasswordView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = gridPasswordView.getWidth();
                // Integer division gives one cell width per character, for example a 600 px grid
                // with length 6 gets a height of 100 px.
                int height = width / passwordLength;
                ViewGroup.LayoutParams params = gridPasswordView.getLayoutParams();
                params.height = height;
                //TODO 此处应该根据具体情况调整
                params.width = width;
                gridPasswordView.setLayoutParams(params);
                // Focuses the grid so typing goes to it as soon as it is sized.
                gridPasswordView.requestFocusFromTouch();
            }
        });

        confirmButton = view.findViewById(R.id.btn_action);
        // throttleFirst passes the first click in each 500 ms window and drops the rest; errors
        // are only printed.
        RxView.clicks(confirmButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConfirmClick, Throwable::printStackTrace);
        // Stays disabled until the change listener sees six characters.
        confirmButton.setEnabled(false);

        return view;
    }

    private void onConfirmClick(Object o) {
        // Dismisses first, then reports the grid's password if a listener is set.
        dismissAllowingStateLoss();
        if (passwordListener != null) {
            passwordListener.onPasswordInput(gridPasswordView.getPassWord());
        }
    }
}
