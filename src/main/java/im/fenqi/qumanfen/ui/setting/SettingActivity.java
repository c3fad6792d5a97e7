/*
 * Settings screen whose rows open the user info screen, the agreement screen, a bundled about page
 * or the app store listing, or ask for logout confirmation. Views are bound in onCreate, and each
 * row's click is routed through RxUtils.clicks to a private handler that ignores the click event.
 * Logout only happens after the user confirms in a dialog, whose positive button calls logout.
 */
package im.fenqi.qumanfen.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.common.utils.FileUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.ShowAgreementActivity;
import im.fenqi.qumanfen.activity.ToolBarActivity;
import im.fenqi.qumanfen.fragment.dialog.CommonDialogFragment;
import im.fenqi.qumanfen.rx.RxUtils;

public class SettingActivity extends ToolBarActivity {

    @BindView(R.id.text_user_info)
    TextView mTvUserInfo;

    @BindView(R.id.text_user_agreement)
    TextView mTvUserAgreement;

    @BindView(R.id.text_about_us)
    TextView mTvAboutUs;

    @BindView(R.id.text_rate_us)
    TextView mTvRateUs;

    @BindView(R.id.btn_logout)
    TextView mBtnLogout;

    @BindView(R.id.text_version)
    TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        setTitle(R.string.setting);

        RxUtils.clicks(mTvUserInfo, this, this::openUserInfo);
        RxUtils.clicks(mTvUserAgreement, this, this::openAgreement);
        RxUtils.clicks(mTvAboutUs, this, this::openAboutUs);
        RxUtils.clicks(mTvRateUs, this, this::rateApp);
        RxUtils.clicks(mBtnLogout, this, this::confirmLogout);

        // The version name and number are literals here rather than being read from the package at
        // runtime, so the displayed text changes only when these arguments change.
        mTvVersion.setText(getString(R.string.version, "1.1.1", 1004));
    }

    private void openUserInfo(Object o) {
        startActivity(new Intent(this, UserInfoActivity.class));
    }

    private void openAgreement(Object o) {
        startActivity(new Intent(this, AgreementActivity.class));
    }

    private void openAboutUs(Object o) {
        // Loads aboutus.html by name through ShowAgreementActivity's intent factory instead of a
        // web address.
        startActivity(ShowAgreementActivity.getNewIntent("aboutus.html", " "));
    }

    private void rateApp(Object o) {
        // openMarket reports whether a market app could be opened for this package name; when it
        // returns false the user gets an error message instead of no response.
        if (!FileUtils.openMarket(this, "im.fenqi.qumanfen")) {
            showMessage(R.string.error_no_market_app);
        }
    }

    private void confirmLogout(Object o) {
        // Nothing is cleared at this point: only the dialog's positive button calls logout, and
        // the cancel button lets the user back out. "quit" is the tag the dialog is shown under.
        new CommonDialogFragment.Builder()
                .setTitle("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\uff1f")
                .setShowCancelBtn(true)
                .setPositiveButton("\u9000\u51fa", this::logout)
                .create()
                .show(this, "quit");
    }

    // Clears the session and closes the settings screen.
    private void logout() {
        onTokenInvalid(null);
        finish();
    }

}
