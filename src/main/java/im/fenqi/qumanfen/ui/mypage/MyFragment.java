/*
 * Shows the signed-in user's "my" page. load() asks the API for a home-page summary and for the
 * user's level. A successful summary is kept in homePage, copied into the stored user and drawn by
 * showHomePage. showHomePage then sets the credit-account state, binds the call-us click and
 * checks whether to show the invite entry. homePage is saved in instance state, so a rebuilt view
 * can draw it again without a request. bindClicks sets the default click actions, and
 * updateOpenAccountState binds bill and withdrawal again for each account status. An event-bus
 * registration, held from onCreate to onDestroy, delivers red-dot updates for the message button.
 */
package im.fenqi.qumanfen.ui.mypage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.api.ApiConfig;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.event.RedDotEvent;
import im.fenqi.qumanfen.fragment.BaseFragment;
import im.fenqi.qumanfen.fragment.MainFragment;
import im.fenqi.qumanfen.fragment.dialog.CommonDialogFragment;
import im.fenqi.qumanfen.fragment.marker.FragmentMarker;
import im.fenqi.qumanfen.model.HomePage;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.model.UserLevelInfo;
import im.fenqi.qumanfen.rx.EmptyOnError;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.rx.RxUtils;
import im.fenqi.qumanfen.ui.setting.SettingActivity;
import im.fenqi.qumanfen.ui.setting.UserInfoActivity;
import im.fenqi.qumanfen.util.PhoneUtils;
import im.fenqi.qumanfen.util.ToastUtils;

import io.reactivex.ObservableTransformer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements FragmentMarker {

    /**
     * Bundle key under which homePage is saved and read back. It is built from the class name.
     */
    public static final String STATE_KEY = MyFragment.class.getName();

    @BindView(R.id.layout_account1)
    View mLayoutAccount1;
    @BindView(R.id.layout_account3)
    View mLayoutAccount3;
    @BindView(R.id.layout_swipe)
    SwipeRefreshLayout mLayoutSwipe;
    @BindView(R.id.btn_message)
    ImageButton mBtnMessage;
    @BindView(R.id.btn_setting)
    ImageButton mBtnSetting;
    @BindView(R.id.image_avatar)
    ImageView mImageAvatar;
    @BindView(R.id.text_name)
    TextView mTvName;
    @BindView(R.id.text_account_balance)
    TextView mTvBalance;
    @BindView(R.id.text_unpaid)
    TextView mTvUnpaid;
    @BindView(R.id.text_overdue)
    TextView mTvOverDue;
    @BindView(R.id.layout_bill)
    View mLayoutBill;
    @BindView(R.id.layout_coupon)
    View mLayoutCoupon;
    @BindView(R.id.layout_invite_friends)
    LinearLayout mLayoutInviteFriends;
    @BindView(R.id.text_help_center)
    TextView mTvHelpCenter;
    @BindView(R.id.tv_feedback)
    TextView mTvFeedback;
    @BindView(R.id.text_service_time)
    TextView mTvServiceTime;
    @BindView(R.id.text_service_phone)
    TextView mTvServicePhone;
    @BindView(R.id.layout_contact_us)
    View mLayoutContactUs;
    @BindView(R.id.text_open_account)
    TextView mTvOpenAccount;
    @BindView(R.id.text_under_review)
    TextView mTvUnderReview;
    @BindView(R.id.text_highest_limit)
    TextView mTvHighestLimit;
    @BindView(R.id.text_balance_1)
    TextView mTvBalance1;
    @BindView(R.id.text_balance_2)
    TextView mTvBalance2;
    @BindView(R.id.text_balance_1_value)
    TextView mTvBalance1Value;
    @BindView(R.id.text_balance_2_value)
    TextView mTvBalance2Value;
    @BindView(R.id.text_service_online_time)
    TextView mTvServiceOnlineTime;
    @BindView(R.id.text_increase)
    TextView mTvIncrease;
    @BindView(R.id.text_withdrawal_record)
    TextView mTvWithDrawal;
    @BindView(R.id.ll_user_level)
    LinearLayout mLlUserLevel;
    @BindView(R.id.tv_level)
    TextView mTvLevel;
    @BindView(R.id.tv_level_name)
    TextView mTvLevelName;
    @BindView(R.id.layout_contact_us_online)
    View mLayoutContactUsOnline;
    @BindView(R.id.tv_invite_friends)
    TextView mTvInviteFriends;
    /**
     * Comes from ButterKnife.bind in onCreateView and is released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Last successful home-page summary. It stays null until a load succeeds or saved state
     * restores it.
     */
    private HomePage homePage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events can arrive while no view exists. That is
        // why redDot checks the button for null.
        App.getEventBus().register(this);
        if (savedInstanceState != null) {
            // Lets onViewCreated draw the saved summary at once instead of fetching it first.
            homePage = savedInstanceState.getParcelable(STATE_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores homePage even when it is still null, and onCreate reads it back under the same
        // key.
        outState.putParcelable(STATE_KEY, homePage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        unbinder = ButterKnife.bind(this, view);
        LinearLayout linearLayout = view.findViewById(R.id.layout_navi);
        // Only the negative margin depends on the version. The status-bar padding below is applied
        // on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //4.4以下，用负的上边距抵消状态栏高度的内边距
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            params.setMargins(0, -StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        // Pads the navigation bar by the status-bar height so its content sits below the status
        // bar.
        linearLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);

        mLayoutSwipe.setColorSchemeResources(R.color.global_color);
        // Pull-to-refresh goes through refresh, which passes true, so the loading transformer is
        // applied.
        mLayoutSwipe.setOnRefreshListener(this::refresh);

        bindClicks();
        return view;
    }

    /**
     * Takes no arguments so it fits the refresh listener as a method reference.
     */
    private void refresh() {
        load(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showWithdrawalEntry();
        // With no saved or loaded data a request is made. Otherwise the cached summary is drawn,
        // and onPageStart still reloads quietly.
        if (homePage == null) {
            load(true);
        } else {
            showHomePage(homePage);
        }
    }

    /**
     * Default click targets. Bill and withdrawal are bound again in updateOpenAccountState
     * according to account status.
     */
    private void bindClicks() {
        RxUtils.clicks(mBtnMessage, this, this::openMessageCenter);
        RxUtils.clicks(mBtnSetting, this, this::openSettings);
        RxUtils.clicks(mImageAvatar, this, this::openAvatarUserInfo);
        RxUtils.clicks(mTvName, this, this::openNameUserInfo);
        RxUtils.clicks(mLayoutBill, this, this::openBill);
        RxUtils.clicks(mTvWithDrawal, this, this::openWithdrawal);
        RxUtils.clicks(mTvIncrease, this, this::openIncrease);
        RxUtils.clicks(mLayoutCoupon, this, this::openCoupon);
        RxUtils.clicks(mLayoutInviteFriends, this, this::openInviteFriends);
        RxUtils.clicks(mTvHelpCenter, this, this::openHelpCenter);
        RxUtils.clicks(mTvFeedback, this, MyFragment::openFeedback);
    }

    /**
     * The Object argument of each click handler is the click value and is ignored.
     */
    private void openMessageCenter(Object arg) {
        pushStack("/h5/views/message-center.html");
    }

    private void openSettings(Object arg) {
        startActivity(new Intent(getContext(), SettingActivity.class));
    }

    private void openAvatarUserInfo(Object arg) {
        startActivity(new Intent(getContext(), UserInfoActivity.class));
    }

    private void openNameUserInfo(Object arg) {
        startActivity(new Intent(getContext(), UserInfoActivity.class));
    }

    private void openBill(Object arg) {
        pushStack(ApiConfig.ApiUrls.BILL);
    }

    private void openWithdrawal(Object arg) {
        pushStack(ApiConfig.ApiUrls.WITHDRAWAL);
    }

    private void openIncrease(Object arg) {
        pushStack(ApiConfig.ApiUrls.INCREASE);
    }

    private void openCoupon(Object arg) {
        pushStack(ApiConfig.ApiUrls.COUPON);
    }

    private void openInviteFriends(Object arg) {
        pushStack(ApiConfig.ApiUrls.INVITE_FRIENDS);
    }

    private void openHelpCenter(Object arg) {
        // Help opens through SingleActivity, while the other web pages go through pushStack.
        SingleActivity.load(getContext(), "/h5/views/help.html");
    }

    /**
     * Sets the user's mobile number as the default contact and the user id as extra info, then
     * opens the feedback screen. If put throws, the info is passed without userId.
     */
    private static void openFeedback(Object arg) {
        FeedbackAPI.setDefaultUserContactInfo(AccountManager.getUser().getMobile());
        JSONObject extInfo = new JSONObject();
        try {
            extInfo.put("userId", AccountManager.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FeedbackAPI.setAppExtInfo(extInfo);
        FeedbackAPI.openFeedbackActivity();
    }

    /**
     * Makes no request when no one is logged in. It starts two independent requests. Home-page
     * errors go to EmptyOnError, and level errors hide the level row. showLoading chooses the
     * loading transformer or the empty one: refresh and the first load pass true, onPageStart
     * passes false.
     */
    public void load(boolean showLoading) {
        if (!AccountManager.isLogin()) return;
        // One user object is read here and captured by the result handler, so the handler updates
        // and stores this same object.
        User user = AccountManager.getUser();
        ObservableTransformer<Result<HomePage>, Result<HomePage>> loading = showLoading ? RxTransformers.loading(this) : RxTransformers.empty();
        QumanfenApi.getHomePage(user.getId(), user.getUserTag())
                .compose(RxTransformers.doApi(this))
                .compose(loading)
                .subscribe(result -> {
                    handleHomePageResult(user, result);
                }, EmptyOnError.INSTANCE);

        //加载用户等级数据
        QumanfenApi.getUserLevel(user.getId())
                .compose(RxTransformers.doApi(this))
                .subscribe(this::showUserLevel, this::showUserLevelError);
    }

    /**
     * Status 0 counts as success. The name and the direct-open flag are copied into the user, the
     * user is stored, and the service phone is cached for web pages under "servicePhoneNumber"
     * before drawing. Any other status only shows the message, leaving homePage and the views as
     * they were.
     */
    private void handleHomePageResult(User user, Result<HomePage> result) {
        if (result.getStatus() == 0) {
            homePage = result.getData();
            user.setName(homePage.getName());
            user.setDirectOpenAccountSucceed(homePage.isDirectOpenAccountSucceed());
            AccountManager.setUser(user);
            PrefsManager.getInstance().setCacheForH5("servicePhoneNumber", homePage.getServicePhoneNumber());
            showHomePage(homePage);
        } else {
            ToastUtils.show(result.getMsg());
        }
    }

    /**
     * Shows the level row only when the call succeeded with data. For example, level 3 with an
     * empty title shows "Lv3" and hides the name view.
     */
    private void showUserLevel(Result<UserLevelInfo> result) {
        if (result.isSuccess() && result.getData() != null) {
            UserLevelInfo userLevelInfo = result.getData();
            mLlUserLevel.setVisibility(View.VISIBLE);
            mTvLevel.setText(String.format("Lv%s", userLevelInfo.getCurrentLevel()));
            String levelName = userLevelInfo.getTitle();
            mTvLevelName.setVisibility(TextUtils.isEmpty(levelName) ? View.GONE : View.VISIBLE);
            mTvLevelName.setText(levelName);
        } else {
            mLlUserLevel.setVisibility(View.GONE);
        }
    }

    private void showUserLevelError(Throwable e) {
        e.printStackTrace();
        mLlUserLevel.setVisibility(View.GONE);
    }

    /**
     * Overrides the base fragment's progress hooks with the swipe layout's spinner. Each hook
     * changes the state only when it differs.
     */
    @Override
    public void showProgress() {
        if (!mLayoutSwipe.isRefreshing()) {
            mLayoutSwipe.setRefreshing(true);
        }
    }

    @Override
    public void dismissProgress() {
        if (mLayoutSwipe.isRefreshing()) {
            mLayoutSwipe.setRefreshing(false);
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.me);
    }

    /**
     * Runs on every page start. It sets the status-bar style with false and reloads without a
     * spinner.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        StatusBarUtils.setLightStatusBar(getActivity(), false);
        load(false);
    }

    /**
     * Always visible; the bound handler decides what a tap does in each status.
     */
    private void showWithdrawalEntry() {
        mTvWithDrawal.setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to the phone number when the name is empty. When overdue, only the overdue label
     * shows. Otherwise the unpaid label shows only for a positive total, so a total of 0 hides it.
     */
    private void showHomePage(HomePage homePage) {
        mTvName.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(homePage.getName())) {
            mTvName.setText(homePage.getPhoneNumber());
        } else {
            mTvName.setText(homePage.getName());
        }
        mTvBalance.setText(getString(R.string.my_account_balance, homePage.getAccountBalance()));
        if (homePage.isOverDue()) {
            mTvOverDue.setVisibility(View.VISIBLE);
            mTvUnpaid.setVisibility(View.GONE);
        } else {
            mTvOverDue.setVisibility(View.GONE);
            mTvUnpaid.setVisibility(View.VISIBLE);
            // This branch decides the final visibility and overrides the VISIBLE set just above.
            if (homePage.getTotalUnpayed() > 0) {
                mTvUnpaid.setVisibility(View.VISIBLE);
                mTvUnpaid.setText(getString(R.string.my_unpaid, homePage.getTotalUnpayed()));
            } else {
                mTvUnpaid.setVisibility(View.GONE);
            }
        }
        // An empty online-service time leaves the text that the view already had.
        if (!TextUtils.isEmpty(homePage.getOnlineServiceTime())) {
            mTvServiceOnlineTime.setText(homePage.getOnlineServiceTime());
        }
        mTvServicePhone.setText(homePage.getServicePhoneNumber());
        mTvServiceTime.setText(homePage.getServiceTime());
        updateOpenAccountState(homePage);

        //拨打客服电话
        RxUtils.clicks(mLayoutContactUs, this, o -> dialPhone(homePage, o));
        // The invite entry is checked after each draw rather than in load.
        checkInviteFriends();
    }

    private static void dialPhone(HomePage homePage, Object arg) {
        PhoneUtils.dial(homePage.getServicePhoneNumber());
    }

    /**
     * Uses the quiet API transformer. A failed call or a false result hides the invite entry.
     */
    private void checkInviteFriends() {
        if (!AccountManager.isLogin()) return;
        QumanfenApi.checkShowInviteFriends(AccountManager.getUserId())
                .compose(RxTransformers.doApiQuiet(this))
                .subscribe(this::showInviteFriends, this::hideInviteFriendsOnError);
    }

    private void showInviteFriends(Result<Boolean> result) {
        if (result.isSuccess() && result.getData()) {
            mLayoutInviteFriends.setVisibility(View.VISIBLE);
        } else {
            mLayoutInviteFriends.setVisibility(View.GONE);
        }
    }

    private void hideInviteFriendsOnError(Throwable error) {
        error.printStackTrace();
        mLayoutInviteFriends.setVisibility(View.GONE);
    }

    /**
     * An empty status returns at once, so views and bill and withdrawal bindings stay as they
     * were. The status is a string compared by value, and any value not listed hits default and
     * changes nothing.
     */
    private void updateOpenAccountState(HomePage homePage) {
        if (TextUtils.isEmpty(homePage.getOpenAccountStatus())) {
            return;
        }
        switch (homePage.getOpenAccountStatus()) {
            case "0":
                //未开通透支额度功能
                mLayoutAccount1.setVisibility(View.GONE);
                mLayoutAccount3.setVisibility(View.VISIBLE);
                mTvOpenAccount.setVisibility(View.VISIBLE);
                mTvUnderReview.setVisibility(View.GONE);
                mTvHighestLimit.setText(String.valueOf(homePage.getMaxCreditAmount()));
                // Before an account exists, tapping bill or withdrawal shows the credit dialog
                // instead of opening a page.
                RxUtils.clicks(mTvOpenAccount, this, this::openCashTab);
                RxUtils.clicks(mLayoutBill, this, o -> showCreditDialogFromBill(homePage, o));
                RxUtils.clicks(mTvWithDrawal, this, o -> showCreditDialogFromWithdrawal(homePage, o));
                break;
            // "10" has no break and falls through, so it is handled the same as "20": under-review
            // text plus waiting toasts.
            case "10":
                //开通申请审核中
            case "20":
                mLayoutAccount1.setVisibility(View.GONE);
                mLayoutAccount3.setVisibility(View.VISIBLE);
                mTvOpenAccount.setVisibility(View.GONE);
                mTvUnderReview.setVisibility(View.VISIBLE);
                mTvUnderReview.setText(R.string.my_under_review);
                mTvHighestLimit.setText(String.valueOf(homePage.getMaxCreditAmount()));
                RxUtils.clicks(mLayoutBill, this, MyFragment::showWaitingToast);
                RxUtils.clicks(mTvWithDrawal, this, MyFragment::showWaitingToastFromWithdrawal);
                break;
            case "30":
                //开通成功
                mLayoutAccount1.setVisibility(View.VISIBLE);
                mLayoutAccount3.setVisibility(View.GONE);
                mTvBalance1.setText(R.string.my_total_balance);
                mTvBalance2.setText(R.string.my_available_balance);
                // The int cast drops the fraction, so a credit of 5000.9 shows as "5000".
                mTvBalance1Value.setText(String.valueOf((int) homePage.getCreditInfo().getTotalCredit()));
                mTvBalance2Value.setText(String.valueOf((int) homePage.getCreditInfo().getResidueCredit()));
                // Once opened, bill and withdrawal open their pages again, whatever an earlier
                // status bound to them.
                RxUtils.clicks(mLayoutBill, this, this::openBill);
                RxUtils.clicks(mTvWithDrawal, this, this::openWithdrawal);
                break;
            case "40":
                //开通失败
                mLayoutAccount1.setVisibility(View.GONE);
                mLayoutAccount3.setVisibility(View.VISIBLE);
                mTvOpenAccount.setVisibility(View.GONE);
                mTvUnderReview.setVisibility(View.VISIBLE);
                mTvUnderReview.setText(R.string.my_unapproved);
                mTvHighestLimit.setText(String.valueOf(homePage.getMaxCreditAmount()));
                // After a failed opening, bill and withdrawal only show the failure toast.
                RxUtils.clicks(mLayoutBill, this, MyFragment::showFailToast);
                RxUtils.clicks(mTvWithDrawal, this, MyFragment::showFailToastFromWithdrawal);
                break;
            default:
                break;
        }
    }

    /**
     * Adapts the click callback to switchToCashTab and ignores the click value.
     */
    private void openCashTab(Object o) {
        switchToCashTab();
    }

    /**
     * This wrapper and the next one adapt clicks to showCreditDialog and ignore the click value.
     */
    private void showCreditDialogFromBill(HomePage homePage, Object arg) {
        showCreditDialog(homePage);
    }

    private void showCreditDialogFromWithdrawal(HomePage homePage, Object arg) {
        showCreditDialog(homePage);
    }

    /**
     * These four static handlers only show a toast; the FromWithdrawal ones show the same text as
     * their bill twins.
     */
    private static void showWaitingToast(Object o) {
        ToastUtils.show(R.string.my_waiting);
    }

    private static void showWaitingToastFromWithdrawal(Object o) {
        ToastUtils.show(R.string.my_waiting);
    }

    private static void showFailToast(Object o) {
        ToastUtils.show(R.string.my_fail);
    }

    private static void showFailToastFromWithdrawal(Object o) {
        ToastUtils.show(R.string.my_fail);
    }

    /**
     * Asks the parent main fragment to switch to the "cash" tab. It does nothing when there is no
     * parent fragment.
     */
    private void switchToCashTab() {
        MainFragment mainFragment = (MainFragment) getParentFragment();
        if (mainFragment != null) {
            mainFragment.setCurrentTab("cash");
        }
    }

    /**
     * The title is formatted with the maximum credit amount, and the positive button switches to
     * the cash tab. The dialog is shown with the tag "cash".
     */
    private void showCreditDialog(HomePage homePage) {
        new CommonDialogFragment.Builder()
                .setTitle(getString(R.string.my_jd_info, homePage.getMaxCreditAmount()))
                .setShowCancelBtn(true)
                .setPositiveButton("提现", this::switchToCashTab)
                .create()
                .show(this, "cash");
    }

    @Override
    public void onDestroy() {
        // Unregisters before super runs, matching the registration made in onCreate.
        App.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the bound views. Event callbacks that can arrive afterwards therefore
        // check their views for null.
        unbinder.unbind();
    }

    /**
     * Reacts only to events whose place is "msg". It shows the red icon when isShow is true and
     * the plain message icon otherwise.
     */
    @com.squareup.otto.Subscribe
    public void redDot(RedDotEvent e) {
        if ("msg".equals(e.getPlace())) {
            if (mBtnMessage != null) {
                mBtnMessage.setImageResource(e.isShow() ? R.drawable.ic_msg_red : R.mipmap.ic_message);
            }
        }
    }
}
