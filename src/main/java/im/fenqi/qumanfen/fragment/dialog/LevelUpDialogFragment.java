/*
 * Shows a level-up dialog with a heading that is either a supplied title or a "LV.n" label, a list
 * of coupon strings and one confirm button. The Builder stores the values in the argument Bundle
 * and sets the positive listener on the instance. Args reads the values back in onCreateDialog,
 * which runs before onCreateView builds the view from levelArgs. Clicking confirm dismisses the
 * dialog and then calls the listener. The show overloads skip a duplicate visible tag and fall
 * back to a toast of the title when the host is gone.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.adapter.LevelDialogAdapter;
import im.fenqi.qumanfen.util.ToastUtils;

public class LevelUpDialogFragment extends ClickableDialogFragment implements DialogInterface.OnKeyListener {


    /**
     * Reads the argument Bundle. Cancelable falls back to true because the Builder never writes
     * that key, so every dialog built by the Builder is cancelable.
     */
    private static class Args {

        private int level;
        private CharSequence title;
        private String url;

        private String[] coupons;
        private String okText;
        private boolean cancelable;

        Args(Bundle bundle) {
            this.level = bundle.getInt("level");
            this.title = bundle.getCharSequence("title");
            this.url = bundle.getString("url");
            this.coupons = bundle.getStringArray("coupons");
            this.okText = bundle.getString("okBtnText");
            this.cancelable = bundle.getBoolean("cancelable", true);
        }
    }

    /**
     * Stays null until onCreateDialog finds arguments; while it is null, onCreateView returns the
     * layout unfilled.
     */
    private Args levelArgs;

    /**
     * Each setter returns the builder for chaining; there is no setter for cancelable.
     */
    public static class Builder {
        int level;
        CharSequence title;
        String url;
        String[] coupons;
        String okText;

        LevelUpDialogFragment.ClickListener positiveListener;

        public LevelUpDialogFragment.Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public LevelUpDialogFragment.Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public LevelUpDialogFragment.Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public LevelUpDialogFragment.Builder setCoupons(String[] coupons) {
            this.coupons = coupons;
            return this;
        }

        public LevelUpDialogFragment.Builder setPositiveButton(String okText, LevelUpDialogFragment.ClickListener listener) {
            this.okText = okText;
            this.positiveListener = listener;
            return this;
        }

        public LevelUpDialogFragment create() {
            Bundle args = new Bundle();
            args.putInt("level", this.level);
            args.putCharSequence("title", this.title);
            args.putString("url", this.url);
            args.putStringArray("coupons", this.coupons);
            args.putString("okBtnText", this.okText);
            LevelUpDialogFragment dialog = new LevelUpDialogFragment();
            // The listener is held by the instance rather than stored in the Bundle.
            dialog.setPositiveButton(this.positiveListener);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public interface ClickListener {
        void onClick();
    }

    private LevelUpDialogFragment.ClickListener positiveListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final View view = inflater.inflate(R.layout.fragment_user_level_up_dialog, container, false);
        if (levelArgs == null) return view;

        TextView textView = view.findViewById(R.id.tv_level);
        // Levels divisible by four show the supplied title, and the rest show a generated label.
        // For example, level 8 shows the title and level 5 shows "LV.5". Level 0, the default,
        // also divides evenly and shows the title.
        textView.setText(levelArgs.level % 4 == 0 ? levelArgs.title : String.format("LV.%d", levelArgs.level));

        RecyclerView recyclerView = view.findViewById(R.id.rv_rewards);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Declares that adapter content changes don't change the RecyclerView's own size, so it
        // can skip relayout requests to its parent.
        recyclerView.setHasFixedSize(true);
        LevelDialogAdapter levelDialogAdapter = new LevelDialogAdapter(levelArgs.coupons);
        recyclerView.setAdapter(levelDialogAdapter);

        Button button = view.findViewById(R.id.btn_yes);
        if (!TextUtils.isEmpty(levelArgs.okText)) button.setText(levelArgs.okText);
        button.setOnClickListener(this::onPositiveClick);
        return view;
    }

    private void onPositiveClick(View v) {
        // Dismisses before calling the listener; allowing state loss means a click after
        // onSaveInstanceState doesn't throw.
        dismissAllowingStateLoss();
        if (positiveListener != null) positiveListener.onClick();
    }

    public void setPositiveButton(LevelUpDialogFragment.ClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Parsed here because onCreateDialog runs before onCreateView, which reads levelArgs.
        if (getArguments() != null) levelArgs = new Args(getArguments());
        if (levelArgs != null) {
            dialog.setCancelable(levelArgs.cancelable);
            dialog.setCanceledOnTouchOutside(levelArgs.cancelable);
            dialog.setOnKeyListener(this);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the tag already belongs to a visible LevelUpDialogFragment, the call returns without
        // showing a second dialog.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment instanceof LevelUpDialogFragment) {
            LevelUpDialogFragment df = (LevelUpDialogFragment) fragment;
            if (df.isVisible()) { // 如果fragment存在并可见，则不处理
                return;
            }
        }
        super.show(manager, tag);
    }

    public void show(FragmentActivity activity, String tag) {
        if (!ActivityUtils.hasDestroyed(activity)) {
            show(activity.getSupportFragmentManager(), tag);
        } else {
            // The title toast only appears if levelArgs has already been read in onCreateDialog;
            // otherwise nothing is shown.
            if (levelArgs != null) {
                ToastUtils.show(levelArgs.title);
            }
        }
    }

    public void show(Fragment fragment, String tag) {
        // Shows through the host fragment's manager only while that fragment is added; otherwise
        // it falls back to the title toast under the same condition as the activity overload.
        if (fragment.isAdded()) {
            show(fragment.getFragmentManager(), tag);
        } else {
            if (levelArgs != null) {
                ToastUtils.show(levelArgs.title);
            }
        }
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Swallows all back-key events, so the back key never dismisses this dialog; only the
        // button, or a touch outside while cancelable, closes it.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
