/*
 * Dialog with one password field whose confirm button is enabled only when the text is exactly six
 * characters long. A throttled confirm dismisses the dialog, then passes the text to the
 * PasswordInputListener. The fields confirmButton and passwordListener are protected so
 * GridPasswordDialogFragment can reuse the enabling and confirm logic with its own layout. The
 * listener is held only in a field and is not saved with the fragment.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jakewharton.rxbinding2.view.RxView;

import im.fenqi.qumanfen.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class PasswordDialogFragment extends ClickableDialogFragment implements TextWatcher {
    protected Button confirmButton;
    /**
     * Called from onConfirmClick in this class and in GridPasswordDialogFragment; null means
     * confirming only dismisses.
     */
    protected PasswordInputListener passwordListener;
    private EditText passwordEdit;

    public static PasswordDialogFragment newInstance(PasswordInputListener passwordListener) {
        PasswordDialogFragment fragment = new PasswordDialogFragment();
        fragment.setPasswordInputListener(passwordListener);
        return fragment;
    }

    public void setPasswordInputListener(PasswordInputListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the confirm button closes the dialog.
        // Set on the fragment, which applies its own flag to the dialog when it is shown.
        setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_dialog, container, false);

        passwordEdit = view.findViewById(R.id.password);
        passwordEdit.addTextChangedListener(this);

        confirmButton = view.findViewById(R.id.btn_action);
        // throttleFirst keeps the first click in each 500 ms window and drops the others; errors
        // are only printed.
        RxView.clicks(confirmButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConfirmClick, Throwable::printStackTrace);
        // Starts disabled; afterTextChanged enables it once six characters are typed.
        confirmButton.setEnabled(false);
        return view;
    }

    private void onConfirmClick(Object o) {
        // Dismisses first, then reports the field's current text.
        dismissAllowingStateLoss();
        if (passwordListener != null) {
            passwordListener.onPasswordInput(passwordEdit.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s: "12345" and "1234567" disable the button, "123456"
        // enables it. The null checks cover changes made before confirmButton is assigned, since
        // the watcher is added first in onCreateView.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password) || password.length() != 6) {
            if (confirmButton != null) confirmButton.setEnabled(false);
        } else {
            if (confirmButton != null) confirmButton.setEnabled(true);
        }
    }

    public interface PasswordInputListener {
        void onPasswordInput(String password);
    }
}
