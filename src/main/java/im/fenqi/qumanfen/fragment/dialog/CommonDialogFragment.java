/*
 * Shows a configurable alert dialog with an optional title, an HTML-capable message, an optional
 * top icon and one or two buttons. The Builder writes the settings into the fragment's argument
 * Bundle under string keys and sets the click listeners directly on the instance. Args reads the
 * same keys back in onCreateDialog, which DialogFragment runs before onCreateView, so the view
 * code can rely on dialogArgs. A button click dismisses the dialog and then calls the matching
 * listener. The show overloads do nothing when a visible dialog already uses the same tag, and
 * show the content as a toast when the host is gone.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.util.ToastUtils;

//普通提示框
public class CommonDialogFragment extends ClickableDialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Collects the dialog settings; each setter returns the builder for chaining, and the int
     * overloads resolve string resources right away through the application instance.
     */
    public static class Builder {

        String type;

        String title;

        CharSequence content;

        String okText;

        String cancelText;

        /**
         * Defaults to true, which matches the fallback Args uses when the key is absent.
         */
        boolean cancelable = true;

        boolean showCancelBtn;

        boolean textCenter;

        CommonDialogFragment.ClickListener positiveListener;

        CommonDialogFragment.ClickListener negativeListener;

        /**
         * Zero, the default, means no icon, because onCreateView only shows the image for values
         * above zero.
         */
        int imgResId;

        public CommonDialogFragment.Builder setType(String type) {
            this.type = type;
            return this;
        }

        public CommonDialogFragment.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CommonDialogFragment.Builder setTitle(int resId) {
            this.title = App.getInstance().getString(resId);
            return this;
        }

        public CommonDialogFragment.Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public CommonDialogFragment.Builder setContent(int resId) {
            this.content = App.getInstance().getString(resId);
            return this;
        }

        public CommonDialogFragment.Builder setPositiveButton(String okText, CommonDialogFragment.ClickListener listener) {
            this.okText = okText;
            this.positiveListener = listener;
            return this;
        }

        public CommonDialogFragment.Builder setPositiveButton(int resId, CommonDialogFragment.ClickListener listener) {
            this.okText = App.getInstance().getString(resId);
            this.positiveListener = listener;
            return this;
        }

        public CommonDialogFragment.Builder setNegativeButton(String cancelText, CommonDialogFragment.ClickListener listener) {
            this.cancelText = cancelText;
            this.negativeListener = listener;
            return this;
        }

        public CommonDialogFragment.Builder setNegativeButton(int resId, CommonDialogFragment.ClickListener listener) {
            this.cancelText = App.getInstance().getString(resId);
            this.negativeListener = listener;
            return this;
        }

        public CommonDialogFragment.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialogFragment.Builder setShowCancelBtn(boolean showCancelBtn) {
            this.showCancelBtn = showCancelBtn;
            return this;
        }

        public CommonDialogFragment.Builder setTextCenter(boolean textCenter) {
            this.textCenter = textCenter;
            return this;
        }

        public CommonDialogFragment.Builder setImgResId(int imgResId) {
            this.imgResId = imgResId;
            return this;
        }

        /**
         * The keys written here must match the keys read in Args; the listeners go onto the
         * fragment instance rather than into the arguments.
         */
        public CommonDialogFragment create() {
            Bundle args = new Bundle();
            args.putString("type", this.type);
            args.putString("title", this.title);
            args.putCharSequence("content", this.content);
            args.putString("okBtnText", this.okText);
            args.putString("cancelBtnText", this.cancelText);
            args.putBoolean("cancelable", this.cancelable);
            args.putBoolean("showCancelBtn", this.showCancelBtn);
            args.putBoolean("textCenter", this.textCenter);
            args.putInt("imgResId", this.imgResId);
            CommonDialogFragment dialog = new CommonDialogFragment();
            dialog.setPositiveButton(this.positiveListener);
            dialog.setNegativeButton(this.negativeListener);
            dialog.setArguments(args);
            return dialog;
        }
    }

    /**
     * Snapshot of the argument Bundle; the fallbacks (cancelable true, both flags false, imgResId
     * 0) apply when a key is missing, for example when arguments were set without the Builder.
     */
    private static class Args {

        private String type;

        private String title;

        private CharSequence content;

        private String okText;

        private String cancelText;

        private boolean cancelable;

        private boolean showCancelBtn;

        private boolean centered;

        private int imgResId;

        public Args(Bundle bundle) {
            this.type = bundle.getString("type");
            this.title = bundle.getString("title");
            this.content = bundle.getCharSequence("content");
            this.okText = bundle.getString("okBtnText");
            this.cancelText = bundle.getString("cancelBtnText");
            this.cancelable = bundle.getBoolean("cancelable", true);
            this.showCancelBtn = bundle.getBoolean("showCancelBtn", false);
            this.centered = bundle.getBoolean("textCenter", false);
            this.imgResId = bundle.getInt("imgResId");
        }
    }

    /**
     * Called after a button click has already dismissed the dialog.
     */
    public interface ClickListener {
        void onClick();
    }

    /**
     * Stays null until onCreateDialog finds arguments; while it is null, onCreateView returns the
     * bare layout with none of the settings applied.
     */
    private Args dialogArgs;

    private CommonDialogFragment.ClickListener positiveListener;

    private CommonDialogFragment.ClickListener negativeListener;

    public void setPositiveButton(CommonDialogFragment.ClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeButton(CommonDialogFragment.ClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a themed dialog with a minimum width and no title bar; onCreateView then stretches
        // the window to full width.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Arguments are parsed here because onCreateDialog runs before onCreateView, which reads
        // dialogArgs.
        if (getArguments() != null) dialogArgs = new Args(getArguments());
        if (dialogArgs != null) {
            dialog.setCancelable(dialogArgs.cancelable);
            // Touch-outside follows the same flag, so a non-cancelable dialog can't be closed by
            // tapping the dimmed area either.
            dialog.setCanceledOnTouchOutside(dialogArgs.cancelable);
            dialog.setOnKeyListener(this);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own drawables define the visible
        // dialog shape.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final View view = inflater.inflate(R.layout.fragment_common_dialog, container, false);
        if (dialogArgs == null) return view;

        // set title
        TextView titleTv = view.findViewById(R.id.title);
        // A null or empty title hides the view entirely, so it takes no space in the layout.
        if (!TextUtils.isEmpty(dialogArgs.title)) {

            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(dialogArgs.title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        // set content
        TextView infoTv = view.findViewById(R.id.info);
        CharSequence content = dialogArgs.content;
        if (!TextUtils.isEmpty(content)) {
            infoTv.setVisibility(View.VISIBLE);
            if (dialogArgs.centered) infoTv.setGravity(Gravity.CENTER);
            // Plain String content is parsed as HTML, so "<b>100</b>" renders as bold 100. Any
            // other CharSequence, such as a Spanned built by the caller, is shown as is and is not
            // parsed again.
            if (content instanceof String) {
                String html = (String) content;
                infoTv.setText(Html.fromHtml(html));
            } else {
                infoTv.setText(content);
            }
        } else {
            infoTv.setVisibility(View.GONE);
        }

        // set positive button text and click event
        Button sureBtn = view.findViewById(R.id.btn_yes);
        // A null or empty okText keeps the label defined in the layout; the same rule applies to
        // the cancel text below.
        if (!TextUtils.isEmpty(dialogArgs.okText)) sureBtn.setText(dialogArgs.okText);
        sureBtn.setOnClickListener(this::onPositiveClick);

        // set cancel button text and click event
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(dialogArgs.cancelText)) cancelBtn.setText(dialogArgs.cancelText);
        LinearLayout bottomLayout = view.findViewById(R.id.ll_btn);
        // The button row needs a different background depending on whether one or two buttons are
        // visible.
        if (dialogArgs.showCancelBtn) {
            bottomLayout.setBackgroundResource(R.drawable.bg_dialog_btn);
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setBackgroundResource(R.drawable.bg_dialog_btn_without_cancel);
            cancelBtn.setVisibility(View.GONE);
        }
        cancelBtn.setOnClickListener(this::onNegativeClick);

        // 设置img和padding top
        LinearLayout contentLayout = view.findViewById(R.id.ll_content);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        // An icon pushes the content down, giving 70dp of top padding with the image and 30dp
        // without it.
        if (dialogArgs.imgResId > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(dialogArgs.imgResId);
            contentLayout.setPadding(0, DensityUtils.dp2px(70.0F), 0, 0);
        } else {
            imageView.setVisibility(View.GONE);
            contentLayout.setPadding(0, DensityUtils.dp2px(30.0F), 0, 0);
        }

        return view;
    }

    private void onPositiveClick(View v) {
        // Dismisses before calling the listener. Allowing state loss means a click after
        // onSaveInstanceState doesn't throw.
        dismissAllowingStateLoss();
        if (positiveListener != null) positiveListener.onClick();
    }

    private void onNegativeClick(View v) {
        dismissAllowingStateLoss();
        if (negativeListener != null) negativeListener.onClick();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the tag already belongs to a visible CommonDialogFragment, the call is ignored so
        // repeated triggers don't stack identical dialogs. A hidden fragment, or one of another
        // type, under the tag does not block the show.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment instanceof CommonDialogFragment) {
            CommonDialogFragment df = (CommonDialogFragment) fragment;
            if (df.isVisible()) { // 如果fragment存在并可见，则不处理
                return;
            }
        }
        super.show(manager, tag);
    }

    public void show(FragmentActivity activity, String tag) {
        // If the activity is destroyed, the content is toasted instead, read from the arguments
        // because dialogArgs is still null before onCreateDialog.
        if (!ActivityUtils.hasDestroyed(activity)) {
            show(activity.getSupportFragmentManager(), tag);
        } else {
            if (getArguments() != null) {
                ToastUtils.show(getArguments().getCharSequence("content"));
            }
        }
    }

    /**
     * Shows through the host fragment's manager only while that fragment is added. Otherwise the
     * content is read from the arguments and toasted, as in the activity overload.
     */
    public void show(Fragment fragment, String tag) {
        if (fragment.isAdded()) {
            show(fragment.getFragmentManager(), tag);
        } else {
            if (getArguments() != null) {
                ToastUtils.show(getArguments().getCharSequence("content"));
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes every back-key event, so the back key never closes the dialog, even when
        // cancelable is true. Other keys fall through to default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
