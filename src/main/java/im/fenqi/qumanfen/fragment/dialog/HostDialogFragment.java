/*
 * Debug dialog for editing an address. With a "host_type" argument, it shows the build-config
 * value stored for that type and offers a reset that clears the value and relaunches the app.
 * Without the argument, it edits a stored debug URL that falls back to a fixed default, and
 * relabels the title and button. The confirm button runs the caller's click listener, which reads
 * the text through getEditText. The scan icon asks for camera permission and opens a QR scanner,
 * and a result starting with "http" replaces the field's text.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.activity.ScanCodeActivity;
import im.fenqi.qumanfen.model.ScanQRCode;
import im.fenqi.qumanfen.util.PermissionUtils;

public class HostDialogFragment extends ClickableDialogFragment {
    protected EditText editText;
    /**
     * Held only in a field and not in the arguments, so a re-created dialog's button gets no
     * listener.
     */
    private View.OnClickListener confirmClickListener;

    public static HostDialogFragment newInstance(View.OnClickListener confirmClickListener, String hostType) {
        HostDialogFragment fragment = new HostDialogFragment();
        fragment.setOnClickListener(confirmClickListener);
        Bundle args = new Bundle();
        args.putString("host_type", hostType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClickListener(View.OnClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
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
        dialog.setCancelable(false);
        return dialog;
    }

    public EditText getEditText() {
        return editText;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window background transparent so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.fragment_host_dialog, container, false);
        TextView title = view.findViewById(R.id.tv_title);
        TextView restart = view.findViewById(R.id.tv_reset);

        editText = view.findViewById(R.id.host);
        ImageView scanIcon = view.findViewById(R.id.iv_scan);

        Button button = view.findViewById(R.id.btn_action);
        // This fragment never reads the text; the caller's listener does it through getEditText.
        button.setOnClickListener(confirmClickListener);

        Bundle args = getArguments();
        String type;
        if (args != null) {
            type = args.getString("host_type");
        } else {
            type = null;
        }
        if (type != null) {
            String host = PrefsManager.getInstance().getBuildConfigValue(type);
            editText.setText(host);
            // Puts the cursor after the loaded host.
            editText.setSelection(host.length());
            restart.setVisibility(View.VISIBLE);
            restart.setOnClickListener(v -> clearHostAndRestart(type, v));

        } else {
            title.setText(getString(R.string.debug_url));
            button.setText(R.string.push_stack);
            // Reads the stored "debug_url" under this class's key; an empty or missing value falls
            // back to the default below.
            String uri = PrefsManager.getInstance().getStringValue(HostDialogFragment.class, "debug_url");
            if (TextUtils.isEmpty(uri)) {
                uri = "http://203.0.113.10:8000/test.html";
            }
            editText.setText(uri);
            restart.setVisibility(View.GONE);
        }
        scanIcon.setOnClickListener(this::onScanClick);

        return view;
    }

    private void clearHostAndRestart(String type, View v) {
        // Clears the stored value for this type, dismisses the dialog, then starts the launch
        // intent with FLAG_ACTIVITY_CLEAR_TOP so the app starts again from its launcher activity.
        PrefsManager.getInstance().setBuildConfigValue(type, null);
        dismissAllowingStateLoss();
        Intent intent = App.getInstance().getPackageManager()
                .getLaunchIntentForPackage(App.getInstance().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    private void onScanClick(View v) {
        // Only granted results reach openScanner. A denial does nothing, and errors go to an empty
        // handler.
        PermissionUtils.handle(getActivity(), new String[]{Manifest.permission.CAMERA})
                .filter(HostDialogFragment::isPermissionGranted)
                .subscribe(this::openScanner, HostDialogFragment::onPermissionError);
    }

    private static boolean isPermissionGranted(Integer p) {
        return p == PackageManager.PERMISSION_GRANTED;
    }

    private static void onPermissionError(Throwable throwable) {

    }

    private void openScanner(Integer p) {
        // Request code 1 here is the one onActivityResult checks.
        ScanQRCode qr = new ScanQRCode("扫码", "请扫描由URL生成的二维码");
        qr.setType(2);
        Intent intent = ScanCodeActivity.getNewIntent(qr);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 1 with RESULT_OK and data. The "qr_code" extra must be non-empty
        // and start with "http", which also covers "https"; otherwise the field keeps its text.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String url = data.getStringExtra("qr_code");
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                editText.setText(url);
            }
        }
    }
}
