/*
 * Scans a QR code with the lib_zxing CaptureFragment put into fl_my_container and always returns
 * RESULT_OK. On success the decoded text comes back under "qr_code"; on failure, after a toast,
 * result_type 2 and an empty result_string. An optional ScanQRCode extra "scanner" replaces the
 * title and the two tip texts.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.ScanQRCode;
import im.fenqi.qumanfen.util.CommonUtils;
import im.fenqi.qumanfen.util.ToastUtils;

public class ScanCodeActivity extends BaseActivity {

    private static final String TAG = "ScanCodeActivity";
    /**
     * Set by initToolbar; initViews writes the scanner title into it afterwards.
     */
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The status bar style is applied again on every start.
        StatusBarUtils.setLightStatusBar(this, false);
    }

    private void initViews() {
        // Must run first, because the title handling below writes to titleView.
        initToolbar();
        com.uuzuche.lib_zxing.activity.CaptureFragment captureFragment = new com.uuzuche.lib_zxing.activity.CaptureFragment();
        com.uuzuche.lib_zxing.activity.CodeUtils
                .setFragmentArgs(captureFragment, R.layout.layout_scan_code);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        Intent intent = getIntent();
        if (intent != null) {
            ScanQRCode qrcode = intent.getParcelableExtra("scanner");
            if (qrcode != null) {
                String title = qrcode.getTitle();
                String tips1 = qrcode.getTips1();
                String tips2 = qrcode.getTips2();
                // Empty values keep the defaults: the scan title and the layout's texts. The
                // bottom tip view is made visible only when tips2 is present.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    titleView.setText(title);
                }
                if (!TextUtils.isEmpty(tips1)) {
                    TextView textView = findViewById(R.id.info_top);
                    textView.setText(tips1);
                }
                if (!TextUtils.isEmpty(tips2)) {
                    TextView textView = findViewById(R.id.info_bottom);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(tips2);
                }
            }
        }

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.scan);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(CommonUtils.getTintDrawable(R.mipmap.ic_arrow_back, ColorStateList.valueOf(Color.WHITE)));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The toolbar's own title is hidden; the title is shown in titleView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    public static Intent getNewIntent() {
        return getNewIntent(null);
    }

    /**
     * A null qrCode adds no extra, so the default texts are shown.
     */
    public static Intent getNewIntent(ScanQRCode qrCode) {
        Intent intent = new Intent(App.getInstance(), ScanCodeActivity.class);
        if (qrCode != null) {
            intent.putExtra("scanner", qrCode);
        }
        return intent;
    }

    /**
     * Both paths finish with RESULT_OK, so callers tell success from failure by the extras:
     * "qr_code" on success, or result_type 2 on failure.
     */
    com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback analyzeCallback =
            new com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback() {
                @Override
                public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("qr_code", result);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

                @Override
                public void onAnalyzeFailed() {
                    ToastUtils.show(R.string.scan_code_failed);
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_type", 2);
                    bundle.putString("result_string", "");
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            };
}
