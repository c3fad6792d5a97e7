/*
 * Consent page that shows the privacy policy and user agreement and waits for the user to accept
 * or refuse. Tapping either agreement text opens it in SingleActivity. The two check boxes are
 * kept in step, and confirming proceeds only when both are ticked. Accepting stores a flag under
 * the privacy key from online config and replaces this page with MainFragment; refusing goes
 * through onTokenInvalid.
 */
package im.fenqi.qumanfen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.core.OnlineConfigManager;
import im.fenqi.qumanfen.rx.RxUtils;

public class PrivacyFragment extends BaseFragment {
    private Unbinder unbinder;

    @BindView(R.id.btn_yes)
    Button mBtnYes;
    @BindView(R.id.btn_no)
    Button mBtnNo;
    @BindView(R.id.layout_main)
    LinearLayout mLayoutMain;
    @BindView(R.id.check_box_privacy)
    CheckBox mCheckBoxPrivacy;
    @BindView(R.id.check_box_user)
    CheckBox mCheckBoxUser;
    @BindView(R.id.tv_privacy_agreement)
    TextView mTvPrivacyAgreement;
    @BindView(R.id.tv_usr_agreement)
    TextView mTvUsrAgreement;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pads the top of the main layout by the status bar height so the content starts below the
        // status bar.
        int top = StatusBarUtils.getStatusBarHeight(getContext());
        mLayoutMain.setPadding(0,top,0,0);

        RxUtils.clicks(mTvPrivacyAgreement, this, this::openPrivacyPolicy);
        RxUtils.clicks(mTvUsrAgreement, this, this::openUserAgreement);
        RxUtils.clicks(mBtnYes, this, this::onConfirmClicked);
        RxUtils.clicks(mBtnNo, this, this::onRefuseClicked);
        // Each box mirrors the other, and the equality check stops the echo: ticking privacy sets
        // user, whose listener then finds privacy already checked and stops.
        mCheckBoxPrivacy.setOnCheckedChangeListener(this::syncUserCheckBox);
        mCheckBoxUser.setOnCheckedChangeListener(this::syncPrivacyCheckBox);
    }

    private void openPrivacyPolicy(Object v) {
        SingleActivity.load(getContext(), "http://www.app.example/qumanfen/mobile/privacy");
    }

    private void openUserAgreement(Object v) {
        SingleActivity.load(getContext(), "http://www.app.example/qumanfen/mobile/agreement");
    }

    private void onConfirmClicked(Object v){
        // Does nothing, and shows nothing, unless both boxes are ticked.
        if(!mCheckBoxPrivacy.isChecked()){
            return;
        }
        if(!mCheckBoxUser.isChecked()){
            return;
        }
        String key = OnlineConfigManager.get().getPrivacyKey();
        // The acceptance flag is saved before navigating, and pushStack is called with isReplace
        // true to put MainFragment in place of this page.
        PrefsManager.getInstance().setValue(PrefsManager.class, key, true , 1);
        pushStack(MainFragment.PageBundle() , true);
    }
    private void onRefuseClicked(Object v){
        // Refusal reuses the token-invalid path with a null message; when the fragment is added,
        // BaseActivity decides what follows.
        onTokenInvalid(null);
    }

    private void syncUserCheckBox(CompoundButton buttonView, boolean isChecked) {
        if(mCheckBoxUser.isChecked() != isChecked) {
            mCheckBoxUser.setChecked(isChecked);
        }
    }
    private void syncPrivacyCheckBox(CompoundButton buttonView, boolean isChecked) {
        if(mCheckBoxPrivacy.isChecked() != isChecked) {
            mCheckBoxPrivacy.setChecked(isChecked);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public static Bundle pageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("fragment", PrivacyFragment.class.getName());
        return bundle;
    }

    @Override
    protected String getPageName() {
        return "趣满分-隐私政策页";
    }
}
