/*
 * Shows a promotional image as a cancelable dialog. Tapping the image dismisses it, calls an
 * optional PromotionClickListener and, when a direct URL was given, opens that URL through
 * SingleActivity. PromotionBuilder puts the URLs into the fragment arguments and hands the
 * drawable to an instance field, which onCreateView places on the image view. The show overloads
 * skip showing while a visible PromotionDialog holds the tag, when the activity is destroyed, or
 * when the host fragment is not visible.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.SingleActivity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 推广弹框。
 */

public class PromotionDialog extends ClickableDialogFragment implements DialogInterface.OnKeyListener{
    private PromotionClickListener positiveListener;
    /**
     * Set only by PromotionBuilder.create on the instance it builds, not through the arguments. A
     * dialog instance created any other way has a null image.
     */
    private Drawable drawable;

    public interface PromotionClickListener{
        void onClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists when the view is requested. The transparent background and
        // full width leave only the image layout visible.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(MATCH_PARENT, WRAP_CONTENT);

        View root = inflater.inflate(R.layout.fragment_promotion_dialog, container, false);

        // The builder always sets arguments, so the image and its click handler are wired for
        // every dialog it creates.
        Bundle args = getArguments();
        if(args != null){
            ImageView promotion = root.findViewById(R.id.iv);
            promotion.setImageDrawable(drawable);
            String directUrl = args.getString("directUrl");
            // directUrl is read once here and captured by the click lambda.
            promotion.setOnClickListener(v-> onImageClick(directUrl,v));
        }
        return root;
    }


    private void onImageClick(String directUrl, View view) {
        // Dismisses first, then notifies the listener, then navigates.
        dismissAllowingStateLoss();
        if (positiveListener != null) {
            positiveListener.onClick();
        }
        // A null or empty URL only dismisses and notifies.
        if (!TextUtils.isEmpty(directUrl)) {
            SingleActivity.load(getContext(), directUrl);
        }
    }

    public void setPositiveButton(PromotionClickListener listener) {
        positiveListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touch outside closes the dialog; the back key is consumed separately by onKey.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        // Only a visible PromotionDialog under the same tag blocks a new show.
        if (fragment != null && fragment instanceof PromotionDialog) {
            PromotionDialog promotionDialog = (PromotionDialog) fragment;
            if (promotionDialog.isVisible()) {
                return;
            }
        }
        super.show(manager, tag);
    }

    /**
     * On a destroyed activity nothing happens and nothing is logged.
     */
    public void show(FragmentActivity activity, String tag) {
        if (!ActivityUtils.hasDestroyed(activity)) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    public void show(Fragment fragment, String tag) {
        // Requires the host fragment to be visible, not just added; otherwise the call does
        // nothing.
        if (fragment.isVisible()) {
            show(fragment.getFragmentManager(), tag);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key, so only touching outside or tapping the image closes the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public static class PromotionBuilder {
        String directUrl;
        String alertUrl;
        Drawable drawable;

        public PromotionBuilder setAlertUrl(String alertUrl){
            this.alertUrl = alertUrl;
            return this;
        }

        public PromotionBuilder setDirectUrl(String directUrl){
            this.directUrl = directUrl;
            return this;
        }

        public PromotionBuilder setDrawable(Drawable drawable){
            this.drawable = drawable;
            return this;
        }

        public PromotionDialog create(){
            Bundle args = new Bundle();
            args.putString("directUrl",directUrl);
            args.putString("alertUrl",alertUrl);

            PromotionDialog dialog = new PromotionDialog();
            dialog.setArguments(args);
            // The drawable goes straight into the private field, which the nested builder can
            // reach, because it is not placed in the bundle.
            dialog.drawable = drawable;
            return dialog;
        }
    }
}
