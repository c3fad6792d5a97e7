/*
 * Drives the my tab of MainActivity under Robolectric against a backend started once for the
 * class, and checks how the page answers each account state. Each test logs in a fresh number,
 * opens the main screen on the me tab and keeps that page View. It then changes the account
 * through QumanfenApi and calls revisit, so the same View shows the new state. The helpers read
 * texts and visibilities by id, tell which tab the pager shows, and tap entries to see what was
 * pushed, started or toasted. They all read the main field, which only openMyPage sets, so
 * openMyPage must run first in every test.
 */
package im.fenqi.qumanfen.ui.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.MyPagesDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.fragment.MainFragment;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.fragment.dialog.CommonDialogFragment;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.model.WxUserInfo;
import im.fenqi.qumanfen.ui.setting.SettingActivity;
import im.fenqi.qumanfen.ui.setting.UserInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Null until openMyPage runs. Every helper that finds fragments, switches tabs or reads
     * started activities goes through it.
     */
    private MainActivity main;

    @BeforeClass
    public static void startBackend() {
        // Runs once, before any test logs in, because every test reaches the backend through
        // SessionSteps and QumanfenApi.
        AppDriver.backend();
    }

    /** The session lives in a static of the app: it is ended so that later tests start logged out. */
    @After
    public void logOut() {
        AccountManager.logout();
    }

    private View openMyPage() {
        main = MyPagesDriver.openMain();
        MyPagesDriver.tapTab(main, "me");
        // Returns the fragment's root view. The tests keep using this same reference after revisit
        // and tab switches.
        return MyPagesDriver.find(main, MyFragment.class).getView();
    }

    /** Leaves the my tab and comes back, which reloads the page. */
    private void revisit() {
        // The my tab is left first so that showing it again reloads it; cash comes before me for
        // that reason.
        MyPagesDriver.tapTab(main, "cash");
        MyPagesDriver.tapTab(main, "me");
        AppDriver.idle(500);
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int shown(View page, int id) {
        return page.findViewById(id).getVisibility();
    }

    private String tabShown() {
        MainFragment tabs = MyPagesDriver.find(main, MainFragment.class);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        // Index 0 counts as the cash tab and any other index as me, so this tells only those two
        // tabs apart.
        return pager.getCurrentItem() == 0 ? "cash" : "me";
    }

    /** Taps the entry and returns the path of the page pushed on the main stack, then goes back. */
    private String pushedPage(View entry) {
        MyPagesDriver.tap(entry);
        Object page = MyPagesDriver.currentPage(main);
        // A pushed SalesPageFragment gives its stack URL, such as /h5/views/coupon.html. Any other
        // page gives its toString, so an unexpected page shows up in the failed assertion instead
        // of throwing.
        String url = page instanceof SalesPageFragment ? ((SalesPageFragment) page).getStackInfo().getUrl() : String.valueOf(page);
        // Going back pops the pushed page, so the next tap on the same page view reaches the my
        // tab again.
        main.onBackPressed();
        AppDriver.idle(800);
        return url;
    }

    private CommonDialogFragment creditDialog() {
        // The credit dialog is looked up under the tag cash in the my fragment's parent manager.
        // It is null until a bill or withdrawal tap has shown it.
        return (CommonDialogFragment) MyPagesDriver.find(main, MyFragment.class).getParentFragmentManager().findFragmentByTag("cash");
    }

    private String toastAfterTap(View entry) {
        // The toast record is reset first so a toast from an earlier tap cannot be read as this
        // one's. If the tap shows no toast, the result is null.
        ShadowToast.reset();
        MyPagesDriver.tap(entry);
        return ShadowToast.getTextOfLatestToast();
    }

    // a new user's page: name, balance, level, service line, the not-opened panel, and every entry opens its page
    @Test
    public void showsTheNewUserAndOpensEachEntry() throws Exception {
        SessionSteps.logIn("13700137101");
        View page = openMyPage();
        List<String> texts = AppDriver.texts(page);
        // The logged-in number is shown masked: 13700137101 keeps its first three and last four
        // digits, giving 137****7101.
        assertTrue(texts.toString(), texts.contains("137****7101"));
        assertTrue(texts.toString(), texts.contains("账户余额：0.0元"));
        assertTrue(texts.toString(), texts.contains("Lv0") && texts.contains("新手"));
        assertTrue(texts.toString(), texts.contains("400-000-0000") && texts.contains("工作日 9:00-18:00")
                && texts.contains("在线客服 9:00-21:00"));
        // status "0": the not-opened panel with the highest credit and the open button
        assertEquals(View.VISIBLE, shown(page, R.id.layout_account3));
        assertEquals(View.GONE, shown(page, R.id.layout_account1));
        assertEquals(View.VISIBLE, shown(page, R.id.text_open_account));
        assertEquals(View.GONE, shown(page, R.id.text_under_review));
        assertEquals("50000", text(page, R.id.text_highest_limit));
        // level 0 is below the invite threshold
        assertEquals(View.GONE, shown(page, R.id.layout_invite_friends));

        // not opened: the bill offers the credit, its button leads to the cash tab
        MyPagesDriver.tap(page.findViewById(R.id.layout_bill));
        // The bill tap has just shown this dialog. Its title names the same 50000 that
        // text_highest_limit shows above.
        CommonDialogFragment dialog = creditDialog();
        assertEquals("您最高可获得50000元额度，马上去提现？", text(dialog.getView(), R.id.title));
        MyPagesDriver.tap(dialog.getView().findViewById(R.id.btn_yes));
        assertEquals("cash", tabShown());
        // Both the yes button and the open button leave the app on cash, so the test returns to me
        // before each next tap.
        MyPagesDriver.tapTab(main, "me");
        MyPagesDriver.tap(page.findViewById(R.id.text_withdrawal_record));
        // The withdrawal record entry raises the same dialog. It is then dismissed with cancel
        // before the open button is tried.
        assertTrue(creditDialog().isVisible());
        MyPagesDriver.tap(creditDialog().getView().findViewById(R.id.btn_cancel));
        MyPagesDriver.tap(page.findViewById(R.id.text_open_account));
        assertEquals("cash", tabShown());
        MyPagesDriver.tapTab(main, "me");

        // Each pushedPage call goes back afterwards, so the three entries are checked one after
        // another on the same view.
        assertEquals("/h5/views/message-center.html", pushedPage(page.findViewById(R.id.btn_message)));
        assertEquals("/h5/views/increase.html", pushedPage(page.findViewById(R.id.text_increase)));
        assertEquals("/h5/views/coupon.html", pushedPage(page.findViewById(R.id.layout_coupon)));

        MyPagesDriver.tap(page.findViewById(R.id.text_help_center));
        // Help is not pushed on the main stack. It is started as a SingleActivity that carries a
        // StackInfo extra named data.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("/h5/views/help.html", ((StackInfo) help.getParcelableExtra("data")).getUrl());
        MyPagesDriver.tap(page.findViewById(R.id.btn_setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MyPagesDriver.tap(page.findViewById(R.id.image_avatar));
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MyPagesDriver.tap(page.findViewById(R.id.layout_contact_us));
        // ACTION_DIAL only fills in the dialer, so the test checks the tel: URI and no call is
        // placed.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        // the feedback service stand-in is out of reach: the app's error callback tells the user
        assertEquals("ErrMsg is: feedback service unavailable", toastAfterTap(page.findViewById(R.id.tv_feedback)));
    }

    // under review ("10", "20") and opened ("30"): each shows its panel; bill and withdrawal wait, then open their pages
    @Test
    public void applicationUnderReviewThenOpenedShowsEachPanel() throws Exception {
        User user = SessionSteps.logIn("13700137102");
        View page = openMyPage();
        // The new application answers status 0. The page shows nothing of it until revisit reloads
        // it.
        assertEquals(0, QumanfenApi.createOpenCardApply(user.getId(), 20000).blockingFirst().getStatus());
        revisit();
        assertEquals(View.VISIBLE, shown(page, R.id.layout_account3));
        assertEquals(View.GONE, shown(page, R.id.text_open_account));
        assertEquals("开通申请审核中", text(page, R.id.text_under_review));
        assertEquals("开通申请审核中，请耐心等待", toastAfterTap(page.findViewById(R.id.layout_bill)));
        assertEquals("开通申请审核中，请耐心等待", toastAfterTap(page.findViewById(R.id.text_withdrawal_record)));
        // the application raised the level past the invite threshold
        assertEquals(View.VISIBLE, shown(page, R.id.layout_invite_friends));
        assertEquals("/h5/views/invite-friends.html", pushedPage(page.findViewById(R.id.layout_invite_friends)));

        // Uploading the WeChat info with the last flag false leaves the panel under review. The
        // refused test passes true here instead.
        QumanfenApi.uploadWechatInfo(WxUserInfo.create("wx", user.getId(), null, false)).blockingFirst();
        revisit();
        assertEquals(View.VISIBLE, shown(page, R.id.text_under_review));
        assertEquals("开通申请审核中，请耐心等待", toastAfterTap(page.findViewById(R.id.layout_bill)));

        // After this 2200 ms wait, the review has finished and the opened panel replaces the
        // not-opened one.
        AppDriver.idle(2200);
        revisit();
        assertEquals(View.VISIBLE, shown(page, R.id.layout_account1));
        assertEquals(View.GONE, shown(page, R.id.layout_account3));
        assertEquals("总额度(元)", text(page, R.id.text_balance_1));
        // The 20000 applied for above becomes the total credit, both credit values and the
        // balance. In the balance line it is written as 20000.0.
        assertEquals("20000", text(page, R.id.text_balance_1_value));
        assertEquals("20000", text(page, R.id.text_balance_2_value));
        assertEquals("账户余额：20000.0元", text(page, R.id.text_account_balance));
        // Once the account is opened, bill and withdrawal record push their pages instead of
        // showing the waiting toast.
        assertEquals("/h5/views/bill.html", pushedPage(page.findViewById(R.id.layout_bill)));
        assertEquals("/h5/views/withdrawal.html", pushedPage(page.findViewById(R.id.text_withdrawal_record)));
    }

    // a refused application ("40") shows the unapproved panel; bill and withdrawal tell the refusal
    @Test
    public void refusedApplicationShowsTheUnapprovedPanel() throws Exception {
        User user = SessionSteps.logIn("13700137103");
        View page = openMyPage();
        // This is the same application as in the previous test. Here the WeChat upload passes
        // true, which after the wait leads to refusal.
        QumanfenApi.createOpenCardApply(user.getId(), 20000).blockingFirst();
        QumanfenApi.uploadWechatInfo(WxUserInfo.create("wx", user.getId(), null, true)).blockingFirst();
        AppDriver.idle(2200);
        revisit();
        assertEquals(View.VISIBLE, shown(page, R.id.layout_account3));
        assertEquals(View.GONE, shown(page, R.id.layout_account1));
        // A refused user is not offered the open button again. The under-review text shows the
        // refusal instead.
        assertEquals(View.GONE, shown(page, R.id.text_open_account));
        assertEquals("开通申请未通过", text(page, R.id.text_under_review));
        assertEquals("很抱歉，您的开通申请未通过", toastAfterTap(page.findViewById(R.id.layout_bill)));
        assertEquals("很抱歉，您的开通申请未通过", toastAfterTap(page.findViewById(R.id.text_withdrawal_record)));
    }
}
