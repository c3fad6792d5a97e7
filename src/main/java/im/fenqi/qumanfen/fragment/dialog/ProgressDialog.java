/*
 * Shows a title-less loading dialog whose image runs a ProgressDrawable tinted with the app's
 * global color, with no dimming behind it. Touch-outside and framework cancel are turned off.
 * Back-key events go through onKey, which swallows them unless the cancelable argument is set and
 * enough back events arrive inside a timer window. Dismiss and cancel are forwarded to an optional
 * ProgressDialogListener.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.rx.RxUtils;
import im.fenqi.qumanfen.view.ProgressDrawable;

/**
 * 等待对话框
 */
public class ProgressDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    private ProgressDrawable progressDrawable;
    private boolean cancelable;
    private ProgressDialogListener listener;
    /**
     * Counts back-key events that onKey has swallowed since the last reset, by either onKey or the
     * timer.
     */
    private int tapCount;


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only while cancelable: the first back event starts a 2000 ms reset timer. Each back
        // event below the limit bumps the count and is consumed. Once the count has reached 2, the
        // next back event resets it and returns false so the dialog's own key handling runs.
        // Non-back keys always return false.
        boolean fromBackKey = keyCode == android.view.KeyEvent.KEYCODE_BACK;
        if (fromBackKey && cancelable) {
            if (tapCount >= 2) {
                tapCount = 0;
                return false;
            } else if (tapCount == 0) {
                RxUtils.timer(2000, this::resetTapCount);
            }
            tapCount++;
        }
        return fromBackKey;
    }

    /**
     * Timer callback; the emitted value is ignored and only the counter is cleared.
     */
    private void resetTapCount(Long aLong) {
        tapCount = 0;
    }

    /**
     * Sets no arguments, so cancelable stays false and back events are always consumed.
     */
    public static ProgressDialog newInstance() {
        return new ProgressDialog();
    }

    /**
     * 创建进度等待对话框。
     * @param cancelable 为 true 时，2 秒内第三次按返回键不再被拦截。
     * @return 进度等待对话框。
     */
    public static ProgressDialog newInstance(boolean cancelable, ProgressDialogListener listener) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putBoolean("cancelable", cancelable);
        dialog.setArguments(args);
        dialog.setProgressDialogListener(listener);
        return dialog;
    }

    public void setProgressDialogListener(ProgressDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ProgressDialog);
        // A missing key also gives false, so only an explicit true from the factory enables the
        // back-key path.
        Bundle args = getArguments();
        if (args != null) {
            cancelable = args.getBoolean("cancelable", false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both cancel routes are off regardless of the argument; back handling is left entirely to
        // onKey.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_progress, container, false);
        ImageView progressImage = root.findViewById(R.id.progress);
        progressDrawable = new ProgressDrawable(root.getContext(), root);
        progressDrawable.setColorSchemeColors(getResources().getColor(R.color.global_color));
        progressImage.setImageDrawable(progressDrawable);
        // The drawable is started as soon as the view is built, so it animates from the first
        // frame.
        progressDrawable.start();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so its window exists here. A dimAmount of 0 leaves the
        // screen behind it undimmed.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called on every dismissal, whether by dismiss or after a cancel.
        super.onDismiss(dialog);
        if(listener != null){
            listener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * 进度条监听器
     */
    public interface ProgressDialogListener{
        void onCancel();
        void onDismiss();
    }
}
