/*
 * Shows a screen with two text links, one for the user agreement and one for the privacy page, and
 * each opens its web page through SingleActivity when tapped.
 */
package im.fenqi.qumanfen.ui.setting;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.activity.ToolBarActivity;
import im.fenqi.qumanfen.rx.RxUtils;

public class AgreementActivity extends ToolBarActivity {

    @BindView(R.id.text_user_agreement)
    TextView mTvUserAgreement;

    @BindView(R.id.text_privacy_agreement)
    TextView mTextPrivacyAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);
        // Binding must follow setContentView because the fields are looked up in the inflated
        // layout, and the click hookups below need them to be non-null.
        ButterKnife.bind(this);

        setTitle(R.string.about_agreement);

        RxUtils.clicks(mTvUserAgreement, this, this::openUserAgreement);
        RxUtils.clicks(mTextPrivacyAgreement, this, this::openPrivacyAgreement);
    }

    /**
     * The parameter is the click event emitted through RxUtils.clicks and is ignored; the address
     * is a fixed literal.
     */
    private void openUserAgreement(Object o) {
        SingleActivity.load(this, "http://www.lender.example/qumanfen/mobile/agreement");
    }

    private void openPrivacyAgreement(Object o) {
        SingleActivity.load(this, "http://www.lender.example/qumanfen/mobile/privacy");
    }
}
