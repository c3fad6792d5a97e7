/*
 * Runs the WeChat binding step. A click starts an OAuth request through WechatShareHelper, and
 * when the fragment resumes afterwards, the stored result code and authorization code are read
 * from PrefsManager. An allowed result starts an access-token request chained into a user-info
 * request, whose nickname and avatar replace the request panel with a confirm panel. Confirm
 * uploads the bound info and advances the flow on status 0 or 2, while repeated install or bind
 * failures upload with a forced skip instead. The two request flags and the two error counters are
 * the state shared between the click handlers and onResume.
 */
package im.fenqi.qumanfen.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

import im.fenqi.common.glide.BitmapTransform;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.KeyboardUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.WxBindResp;
import im.fenqi.qumanfen.model.WxTokenResp;
import im.fenqi.qumanfen.model.WxUserInfo;
import im.fenqi.qumanfen.rx.EmptyOnError;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.rx.RxUtils;
import im.fenqi.qumanfen.wechat.WechatShareHelper;

import io.reactivex.ObservableSource;

public class Step3WechatFragment extends BaseApplyFragment {
    private static final String TAG = "Step3WechatFragment";

    @BindView(R.id.btn_ok)
    Button mBtnOk;
    @BindView(R.id.rl_req_wxcode)
    LinearLayout mRlReqWxcode;
    @BindView(R.id.iv_portrait)
    ImageView mIvPortrait;
    @BindView(R.id.tv_alias)
    TextView mTvAlias;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.rl_upload_wxinfo)
    LinearLayout mRlUploadWxinfo;

    private Unbinder unbinder;
    private WechatShareHelper oAuthHelper;

    /**
     * Set only after requestOAuth returns a code other than 1, and never cleared, so repeated
     * resumes are held back by tokenRequested alone.
     */
    private boolean oauthRequested = false;
    private boolean tokenRequested = false;

    private WxBindResp bindResp;

    // 授权需要限制弹窗3次
    private int installErrorCount = 0;
    /**
     * Incremented for results 2, 3 and 5 in isBindAllowed. Once it reaches 3, the next OAuth click
     * skips the step.
     */
    private int bindErrorCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a login, no helper is created and no clicks are bound, so the buttons do nothing
        // and the step indicator is not set.
        if (!AccountManager.isLogin()) {
            return;
        }

        oAuthHelper = new WechatShareHelper(activity);
        bindClicks();

        setStep(1);
    }

    private void bindClicks() {
        RxUtils.clicks(mBtnOk, this, this::onOkClick);
        RxUtils.clicks(mBtnConfirm, this, this::onConfirmClick);
        RxUtils.clicks(mBtnCancel, this, this::onCancelClick);
    }

    private void onOkClick(Object o) {
        requestWxOAuth();
    }

    private void onConfirmClick(Object o) {
        uploadWechatInfo(false);
    }

    /**
     * Cancel on the confirm panel starts a fresh authorization rather than leaving the step.
     */
    private void onCancelClick(Object o) {
        requestWxOAuth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed because the progress shown by requestWxOAuth stays up, on every code except 1,
        // until the fragment resumes.
        dismissProgress();
        KeyboardUtils.hiddenIMM(getActivity());
        // The stored result of an authorization is read once, at the first resume after it.
        if (oauthRequested && !tokenRequested) {
            // Marked before the check, so a rejected result is counted only once even if the
            // fragment resumes again.
            tokenRequested = true;
            if (isBindAllowed()) {
                fetchWxToken();
            }
        }
    }

    // 请求微信授权
    private void requestWxOAuth() {
        AppLogger.debug(TAG, "reqWxOAuth: errorCoutBind=%s, errorCountInstall=%s",
                bindErrorCount, installErrorCount);
        if (bindErrorCount >= 3) {  // 绑定失败达到三次，跳过这步
            uploadWechatInfo(true);
            return;
        }

        showProgress();
        int code = oAuthHelper.requestOAuth();
        if (code == 1) {   // 没有安装微信
            dismissProgress();
            installErrorCount++;
            // Every click counts toward this. Counts 1 to 3 show the not-installed dialog, and the
            // fourth failure uploads with forceSkip instead.
            if (installErrorCount > 3) {
                uploadWechatInfo(true);
            } else {
                showMessageDialog(getStringSafe(R.string.error_wx_un_install));
            }
        } else {
            oauthRequested = true;
            // Clearing this re-arms onResume for the new request.
            tokenRequested = false;
        }
    }

    private void fetchWxToken() {
        // The authorization code is read from the helper's own class-scoped preferences.
        String wxCode = PrefsManager.getInstance().getStringValue(
                WechatShareHelper.class, "wx_code");
        // flatMap chains the token exchange into the user-info call, so one loading indicator
        // covers both requests. Errors are swallowed by EmptyOnError and leave the request panel
        // in place.
        QumanfenApi.getWxAccessToken(
                PrefsManager.getInstance().getBuildConfigValue("wx_id"),
                PrefsManager.getInstance().getBuildConfigValue("wx_secret"),
                wxCode, "authorization_code")
                .flatMap(Step3WechatFragment::fetchUserInfo)
                .compose(RxTransformers.doApi(this))
                .compose(RxTransformers.loading(this))
                .subscribe(this::setBindResult, EmptyOnError.INSTANCE);
    }

    private static ObservableSource<WxBindResp> fetchUserInfo(WxTokenResp resp) {
        return QumanfenApi.getWxUserInfo(resp.getAccess_token(), resp.getOpenid());
    }

    private void setBindResult(WxBindResp resp) {
        // A null response leaves bindResp unchanged and the confirm panel hidden.
        if (resp != null) {
            bindResp = resp;
            showWxInfo();
        }
    }

    // 判断当前微信授权状态是否满足认证条件
    private boolean isBindAllowed() {
        // A value of -1, or any code not listed below, falls to the default branch: not allowed,
        // no dialog and no count.
        int code = PrefsManager.getInstance().getIntValue(WechatShareHelper.class,
                "data", -1);
        boolean bindAllowed = false;
        switch (code) {
            case 0:
                bindAllowed = true;
                break;
            case 3:
            case 5:
                bindErrorCount++;
                showMessageDialog(getStringSafe(R.string.error_wechat_bind_network));
                break;
            case 2:
                bindErrorCount++;
                showMessageDialog(getStringSafe(R.string.error_wechat_bind_user_cancel));
                break;
            default:
                break;
        }
        return bindAllowed;
    }

    private void showWxInfo() {
        mRlReqWxcode.setVisibility(View.GONE);
        mRlUploadWxinfo.setVisibility(View.VISIBLE);
        mTvAlias.setText(bindResp.getNickname());
        Glide.with(this)
                .load(bindResp.getHeadimgurl())
                .placeholder(R.mipmap.wx_bind1)
                .error(R.mipmap.wx_bind1)
                .transform(new BitmapTransform())
                .into(mIvPortrait);
    }

    /**
     * When forced, bindResp may still be null because no authorization succeeded. It is passed to
     * WxUserInfo.create as it is.
     */
    private void uploadWechatInfo(boolean forceSkip) {
        if (!AccountManager.isLogin()) {
            return;
        }
        AppLogger.debug(TAG, "uploadWechatInfo: " + forceSkip);
        WxUserInfo info = WxUserInfo.create(AccountManager.getUser().getAppId(),
                AccountManager.getUserId(), bindResp, forceSkip);
        QumanfenApi.uploadWechatInfo(info)
                .compose(RxTransformers.<Result>doApi(this))
                .compose(RxTransformers.<Result>loading(this))
                .subscribe(this::onUploadResult, EmptyOnError.INSTANCE);
    }

    private void onUploadResult(Result result) {
        int status = result.getStatus();
        // Any other status keeps the user on this step, and nothing further happens here.
        if (status == 0 || status == 2) {
            next(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view fields bound in onCreateView.
        unbinder.unbind();
    }

    @Override
    public boolean handleBackKey() {
        // Never consumes the back key.
        return false;
    }
}
