/*
 * Shows a dialog with a confirm button and a check box. The confirm tap only acts when the box is
 * checked: the dialog then dismisses itself and calls the ConfirmClickListener. Settings travel
 * through the fragment arguments into a DialogConfig built in onCreateDialog, which the cancel
 * setup and onCreateView read. ConfirmBuilder supplies the button text and listener. The show
 * overloads skip a duplicate visible dialog and, when the host is gone, toast the configured
 * content instead of showing.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.util.ToastUtils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 推荐对话框
 */
public class RecommendDialog extends ClickableDialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Null until onCreateDialog runs with arguments. While it is null the view keeps its layout
     * defaults and the confirm button gets no handler.
     */
    private DialogConfig config;
    private ConfirmClickListener positiveListener;

    public interface ConfirmClickListener {
        void onClick();
    }

    /**
     * 设置确认按钮点击事件
     * @param listener {@link ConfirmClickListener}。
     */
    public void setPositiveButton(ConfirmClickListener listener) {
        positiveListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            config = new DialogConfig(args);
        }
        // Cancel flags and the back-key listener are applied only when a config exists; without
        // one the dialog keeps the framework defaults.
        if (config != null) {
            dialog.setCancelable(config.cancelable);
            dialog.setCanceledOnTouchOutside(config.cancelable);
            dialog.setOnKeyListener(this);
        }
        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(MATCH_PARENT, WRAP_CONTENT);

        View root =  inflater.inflate(R.layout.fragment_recommed_products_dialog, container, false);
        // Without a config the bare layout is returned, so the button does nothing.
        if(config == null){
            return root;
        }

        CheckBox noRemind = root.findViewById(R.id.check_box);

        Button ok = root.findViewById(R.id.btn_yes);
        // A null or empty text keeps the label from the layout.
        if (!TextUtils.isEmpty(config.okText)) {
            ok.setText(config.okText);
        }
        // The check box is passed to the handler so its state is read at tap time.
        ok.setOnClickListener(v -> onConfirmClick(noRemind,v));
        return root;
    }

    private void onConfirmClick(CheckBox noRemind, View view) {
        // While the box is unchecked a confirm tap is ignored and the dialog stays open.
        if(noRemind.isChecked()){
            dismissAllowingStateLoss();
            if (positiveListener != null) {
                positiveListener.onClick();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        // Only a visible RecommendDialog under the same tag blocks a new show.
        if (fragment != null && fragment instanceof RecommendDialog) {
            RecommendDialog recommendDialog = (RecommendDialog) fragment;
            if (recommendDialog.isVisible()) {
                return;
            }
        }
        super.show(manager, tag);
    }

    public void show(FragmentActivity activity, String tag) {
        // On a destroyed activity the content is toasted instead, but only when config has already
        // been built by onCreateDialog.
        if (!ActivityUtils.hasDestroyed(activity)) {
            show(activity.getSupportFragmentManager(), tag);
        } else if (config != null) {
            ToastUtils.show(config.content);
        }
    }

    public void show(Fragment fragment, String tag) {
        // Same fallback as the activity overload, keyed on whether the host fragment is added.
        if (fragment.isAdded()) {
            show(fragment.getFragmentManager(), tag);
        } else if (config != null) {
            ToastUtils.show(config.content);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key, so with a cancelable config only touching outside cancels.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }


    /**
     * Snapshot of the argument keys "content", "okBtnText" and "cancelable".
     */
    private static class DialogConfig {
        private CharSequence content;
        private String okText;
        private boolean cancelable;

        public DialogConfig(Bundle args) {
            content = args.getCharSequence("content");
            okText = args.getString("okBtnText");
            // An absent key makes the dialog cancelable.
            cancelable = args.getBoolean("cancelable", true);
        }
    }

    /**
     * 确定对话框构建器
     */
    public static class ConfirmBuilder {
        /**
         * The text and listener are set together through setPositiveButton; both may stay null.
         */
        ConfirmClickListener listener;
        String okText;

        /**
         * 设置确认按钮点击事件
         * @param okText 确认按钮文字
         * @param listener {@link ConfirmClickListener}。
         * @return 当前构建器。
         */
        public ConfirmBuilder setPositiveButton(String okText, ConfirmClickListener listener) {
            this.okText = okText;
            this.listener = listener;
            return this;
        }

        /**
         * Writes only "okBtnText", so dialogs from this builder have null content and are
         * cancelable by default.
         */
        public RecommendDialog create() {
            Bundle args = new Bundle();
            args.putString("okBtnText", okText);

            RecommendDialog dialog = new RecommendDialog();
            dialog.setPositiveButton(listener);
            dialog.setArguments(args);

            return dialog;
        }
    }

}
