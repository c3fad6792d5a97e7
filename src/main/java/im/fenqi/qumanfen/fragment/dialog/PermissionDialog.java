/*
 * Shows a dialog that lists requested Android permissions and reports whether the user accepted.
 * Type 0 shows one confirm button and type 1 shows a confirm/cancel pair. PermissionBuilder packs
 * the type, permissions, cancelable flag, title and tips into the fragment arguments.
 * onCreateDialog reads them back into fields before onCreateView builds the layout from them. Each
 * button dismisses the dialog and calls the positive or negative PermissionClickListener. When the
 * dialog was shown through asObservable, each button also emits true or false and completes. The
 * show overloads skip showing when a visible PermissionDialog already holds the tag, or when the
 * host activity or fragment is gone.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.adapter.PermissionListAdapter;
import im.fenqi.qumanfen.model.PermissionInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 权限对话框
 */
public class PermissionDialog extends ClickableDialogFragment implements DialogInterface.OnKeyListener {
    /**
     * Permission names, each turned into one list row by PermissionInfo.create in the given order.
     * Duplicates give duplicate rows, and null skips the whole list setup.
     */
    private String[] permissions;
    /**
     * For any other value neither branch in onCreateView runs, so the buttons, setting row and
     * tips keep whatever the layout declares.
     */
    private int type; // 0:打开权限 1:设置权限

    /**
     * Filled from the arguments in onCreateDialog. It controls both cancel-on-touch-outside and
     * whether the close icon is shown.
     */
    private boolean cancelable = true;
    /**
     * Unlike the other settings, the listeners live only in fields, not in the arguments. They are
     * set directly on the instance the builder creates.
     */
    private PermissionClickListener positiveListener;
    private PermissionClickListener negativeListener;
    /**
     * Set only by showWithEmitter. Every click handler sends one value and completes it, and sends
     * nothing while it is null.
     */
    private ObservableEmitter<Boolean> emitter;

    private String title;
    private String tips;

    public interface PermissionClickListener{
        void onClick(DialogFragment dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the Dialog, or it would not
        // apply.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is non-null here because DialogFragment creates the dialog before asking for
        // its view. The transparent background and match-parent width leave only the inflated
        // layout visible.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(MATCH_PARENT, WRAP_CONTENT);

        View root = inflater.inflate(R.layout.fragment_permission_dialog, container, false);

        TextView tvTitle = root.findViewById(R.id.tv_title);
        TextView tvTips = root.findViewById(R.id.tv_permission_tips);
        Button btnConfirm = root.findViewById(R.id.btn_yes);
        View btnClose = root.findViewById(R.id.iv_close);

        // When not cancelable the close icon is removed, so the buttons are the only way to leave
        // the dialog.
        if (cancelable) {
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(v -> onCloseClick(v));
        } else {
            btnClose.setVisibility(View.GONE);
        }

        View btnDivider = root.findViewById(R.id.btn_divider);
        LinearLayout llySetting = root.findViewById(R.id.ll_setting);
        // Type 0 shows the single confirm button and hides the divider and the two-button setting
        // row.
        if (type == 0) {
            tvTips.setText(R.string.permission_open_tips);
            btnConfirm.setVisibility(View.VISIBLE);
            btnDivider.setVisibility(View.GONE);
            llySetting.setVisibility(View.GONE);
            btnConfirm.setOnClickListener(v -> onYesClick(v));
        } else if (type == 1) {
            tvTips.setText(R.string.permission_set_tips);
            btnConfirm.setVisibility(View.GONE);
            btnDivider.setVisibility(View.VISIBLE);
            llySetting.setVisibility(View.VISIBLE);

            Button btnSettingConfirm = root.findViewById(R.id.btn_setting_confirm);
            btnSettingConfirm.setOnClickListener(v -> onSettingConfirmClick(v));
            Button btnSettingCancel = root.findViewById(R.id.btn_setting_cancel);
            btnSettingCancel.setOnClickListener(v -> onSettingCancelClick(v));
        }

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // Applied after the type branch, so a non-empty tips string replaces the type-based tips
        // text.
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }

        if (permissions != null) {
            ArrayList<PermissionInfo> permissionList = new ArrayList<>();
            for (String ps : permissions) {
                PermissionInfo info = PermissionInfo.create(ps);
                permissionList.add(info);
            }
            RecyclerView recyclerView = root.findViewById(R.id.rv_permissions);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // Declares that adapter changes do not alter the RecyclerView's own size.
            recyclerView.setHasFixedSize(true);

            // Uses the layout manager's vertical orientation, so the custom drawable is drawn
            // between rows.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
            dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_permission_dialog_list));
            recyclerView.addItemDecoration(dividerItemDecoration);

            PermissionListAdapter adapter = new PermissionListAdapter(permissionList);
            recyclerView.setAdapter(adapter);
        }
        return root;
    }

    /**
     * dismissAllowingStateLoss works even after state is saved. The negative listener is called
     * before the emitter gets false. onCancel also routes here, with a null view.
     */
    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
        if (negativeListener != null) {
            negativeListener.onClick(this);
        }
        if (emitter != null) {
            emitter.onNext(false);
            emitter.onComplete();
        }
    }

    /**
     * The confirm path for type 0: positive listener first, then true to any subscriber.
     */
    private void onYesClick(View view) {
        dismissAllowingStateLoss();
        if (positiveListener != null) {
            positiveListener.onClick(this);
        }
        if (emitter != null) {
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    /**
     * Same outcome as the close icon: negative listener, then false.
     */
    private void onSettingCancelClick(View view) {
        dismissAllowingStateLoss();
        if (negativeListener != null) {
            negativeListener.onClick(this);
        }
        if (emitter != null) {
            emitter.onNext(false);
            emitter.onComplete();
        }
    }

    /**
     * Same outcome as the type 0 confirm button: positive listener, then true.
     */
    private void onSettingConfirmClick(View view) {
        dismissAllowingStateLoss();
        if (positiveListener != null) {
            positiveListener.onClick(this);
        }
        if (emitter != null) {
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    /**
     * Back or a touch outside a cancelable dialog reports false, as the close button does.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        onCloseClick(null);
    }

    public void setPositiveButton(PermissionClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeButton(PermissionClickListener listener) {
        negativeListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Missing arguments leave type 0, null permissions, title and tips, and cancelable true.
        // The fields filled here are ready when onCreateView runs afterwards.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            permissions = args.getStringArray("permissions");
            cancelable = args.getBoolean("cancelable", true);
            title = args.getString("title");
            tips = args.getString("tips");
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // With this listener the back key is handled by onKey before the dialog's own back
        // handling.
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Only a visible PermissionDialog under the same tag blocks the call. A non-visible one
        // with that tag does not prevent a new show.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null && fragment instanceof PermissionDialog) {
            PermissionDialog permissionDialog = (PermissionDialog) fragment;
            if (permissionDialog.isVisible()) {
                return;
            }
        }
        super.show(manager, tag);
    }

    public void show(FragmentActivity activity, String tag) {
        // Logs instead of showing when ActivityUtils reports the activity destroyed.
        if (!ActivityUtils.hasDestroyed(activity)) {
            show(activity.getSupportFragmentManager(), tag);
        } else {
            AppLogger.e("PermissionDialog", "show permission dialog failed! " + activity + " has been destroyed!");
        }
    }

    public void show(Fragment fragment, String tag) {
        // A fragment that is not added has no usable manager for the transaction, so the call only
        // logs.
        if (fragment.isAdded()) {
            show(fragment.getFragmentManager(), tag);
        } else {
            AppLogger.e("PermissionDialog", "show permission dialog failed! " + fragment + " has been removed!");
        }
    }

    /**
     * The dialog is shown on subscribe, not when this is called. Each subscription stores its
     * emitter in this instance, so a later subscription replaces an earlier one.
     */
    public Observable<Boolean> asObservable(final FragmentActivity activity, final String tag) {
        return Observable.create(emitter -> showWithEmitter(activity, tag, emitter));
    }

    private void showWithEmitter(FragmentActivity activity, String tag, ObservableEmitter emitter) {
        this.emitter = emitter;
        show(activity, tag);
    }

    public Observable<Boolean> asObservable(final Fragment fragment, final String tag) {
        return Observable.create(emitter -> showWithEmitter(fragment, tag, emitter));
    }

    private void showWithEmitter(Fragment fragment, String tag, ObservableEmitter emitter) {
        this.emitter = emitter;
        show(fragment, tag);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the dialog does not react to back. Every
        // other key returns false and falls through.
        return keyCode == android.view.KeyEvent.KEYCODE_BACK;
    }

    /**
     * 权限对话框构建器
     */
    public static class PermissionBuilder {
        /**
         * Package-private fields copied into the dialog by create; cancelable starts true.
         */
        PermissionClickListener positiveListener;
        PermissionClickListener negativeListener;
        private String title;
        private String tips;
        String[] permissions;
        int type;
        boolean cancelable = true;
        public PermissionBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public PermissionBuilder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public PermissionBuilder setPositiveButton(PermissionClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public PermissionBuilder setNegativeButton(PermissionClickListener listener){
            negativeListener = listener;
            return this;
        }

        public PermissionBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PermissionBuilder setTips(String tips) {
            this.tips = tips;
            return this;
        }

        /**
         * Plain values go into the arguments bundle. The listeners are set straight on the new
         * instance.
         */
        public PermissionDialog create() {
            Bundle args = new Bundle();
            args.putInt("type", type);
            // A null array is stored as is, and onCreateView then shows no permission list.
            args.putStringArray("permissions", permissions);
            args.putBoolean("cancelable", cancelable);
            args.putString("title", title);
            args.putString("tips", tips);

            PermissionDialog dialog = new PermissionDialog();
            dialog.setPositiveButton(positiveListener);
            dialog.setNegativeButton(negativeListener);
            dialog.setArguments(args);

            return dialog;
        }
    }
}
