/*
 * Shows the signed-in user's name, ID number and mobile number, fetched from the server each time
 * the screen resumes. onResume calls loadUserInfo, which hands off to onTokenInvalid when there is
 * no login. Otherwise it requests the user record and passes the result to showUserInfo. Only the
 * first load shows a loading indicator; later refreshes update the fields quietly.
 */
package im.fenqi.qumanfen.ui.setting;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.activity.ToolBarActivity;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.api.ApiConfig.ApiUrls;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.rx.RxUtils;

import io.reactivex.ObservableTransformer;
import io.reactivex.Observable;

public class UserInfoActivity extends ToolBarActivity {

    @BindView(R.id.text_name)
    TextView mTvName;

    @BindView(R.id.text_idcard)
    TextView mTvIdCard;

    @BindView(R.id.text_mobile)
    TextView mTvMobile;

    @BindView(R.id.text_bankcard)
    TextView mTvBankCard;

    @BindView(R.id.text_pwd)
    TextView mTvPwd;

    /**
     * True until the first onResume has run, and decides whether that load shows the loading
     * indicator.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo);
        ButterKnife.bind(this);

        setTitle(R.string.user_info);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo(firstLoad);
        // Cleared after the call, so coming back from another screen refreshes the data without a
        // loading indicator.
        firstLoad = false;
    }

    private void loadUserInfo(boolean showLoading) {
        // Without a login there is no user id to request, so the screen hands off to
        // onTokenInvalid and closes before any request is built.
        if (!AccountManager.isLogin()) {
            onTokenInvalid(null);
            finish();
            return;
        }

        User user = AccountManager.getUser();
        Observable<Result<User>> request = QumanfenApi.getUserInfo(user.getId(), user.getUserTag()).compose(RxTransformers.doApi(this));
        ObservableTransformer<Result<User>, Result<User>> loadingTransformer;
        if (showLoading) {
            loadingTransformer = RxTransformers.loading(this);
        } else {
            loadingTransformer = RxTransformers.empty();
        }
        // Failures are only printed, so the fields keep whatever text they showed before.
        request.compose(loadingTransformer)
                .subscribe(this::showUserInfo, Throwable::printStackTrace);
    }

    private void showUserInfo(Result<User> result) {
        // Only status 0 fills the fields, and any other status leaves them unchanged; the bank
        // card row becomes clickable only after such a successful result.
        if (result.getStatus() == 0) {
            User user = result.getData();
            mTvName.setText(user.getName());
            mTvIdCard.setText(user.getIdNumber());
            mTvMobile.setText(user.getMobile());

            RxUtils.clicks(mTvBankCard, this, this::openBankCard);
        }
    }

    private void openBankCard(Object o) {
        SingleActivity.load(this, ApiUrls.bankCard);
    }
}
