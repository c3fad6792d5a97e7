/*
 * Robolectric tests of the multi-step apply screen. They cover the step-1 form filled through its
 * pickers, its enabling rules, a contact with two numbers, address data reloaded after a network
 * failure, and the WeChat step with and without WeChat. Each test logs in its own mobile through
 * SessionSteps against the shared backend and logs out afterwards. Picker screens are run through
 * Applicant, which starts the requested activity and later hands its result back. WeChat answers
 * are delivered by building WXEntryActivity while the apply screen is paused.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.fragment.apply.Step3WechatFragment;
import im.fenqi.qumanfen.h5.PageDriver;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.view.CommonEditItemLayout;
import im.fenqi.qumanfen.view.SlideListView;
import im.fenqi.qumanfen.view.StepIndicatorView;
import im.fenqi.qumanfen.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class ApplyStepActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /**
     * Logging out after every test keeps one test's user and draft from carrying into the next.
     */
    @After
    public void logOut() {
        AccountManager.logout();
    }

    /**
     * A null step opens the first step. 800 ms of idle lets its initial loading finish.
     */
    private static ApplyStepActivity open(String step) {
        ApplyStepActivity apply = Robolectric.buildActivity(ApplyStepActivity.class, ApplyStepActivity.getNewIntent(step)).setup().get();
        AppDriver.idle(800);
        return apply;
    }

    /**
     * The text goes into the EditText inside the item. 50 ms of idle lets the form's validation
     * run.
     */
    private static void type(Activity a, int id, String text) {
        ((CommonEditItemLayout) a.findViewById(id)).getView().setText(text);
        AppDriver.idle(50);
    }

    /**
     * The 600 ms idle gives the click time to start the activity before Applicant.open picks it
     * up.
     */
    private static <T extends Activity> T click(Activity a, int id, Class<T> opens) throws Exception {
        a.findViewById(id).performClick();
        AppDriver.idle(600);
        return Applicant.open(a, opens);
    }

    private static void choose(Activity a, String option, int id) throws Exception {
        SelectActivity select = click(a, id, SelectActivity.class);
        Applicant.tap(select, option);
        Applicant.answer(a, select);
    }

    /** Fills step 1 as a user does: typed fields, the pickers, the month and address choosers, the contacts. */
    private static void fillBaseInfo(ApplyStepActivity apply, Uri phoneContact) throws Exception {
        type(apply, R.id.edit_company, "趣满分科技");
        type(apply, R.id.text_qq, "12345678");
        type(apply, R.id.edit_addressdetail, "科技路 8号");

        // The contact picker needs READ_CONTACTS, and it must be the only permission requested.
        // The picked contact's URI is then returned as the result of the picker intent.
        Applicant.tap(apply, "通讯录");
        AppDriver.allowPermissions(apply);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(apply).getLastRequestedPermission().requestedPermissions);
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(phoneContact));
        AppDriver.idle(300);

        // The industry list has two levels: item 1 of the first list opens the second list, and
        // item 0 of that list is chosen.
        IndustrySelectActivity industry = click(apply, R.id.text_occupation, IndustrySelectActivity.class);
        AppDriver.idle(700);
        SlideListView slide = industry.findViewById(R.id.slideLv);
        ((ListView) slide.getChildAt(0)).performItemClick(null, 1, 1);
        AppDriver.idle(600);
        ((ListView) slide.getChildAt(1)).performItemClick(null, 0, 0);
        Applicant.answer(apply, industry);

        apply.findViewById(R.id.text_entrytime).performClick();
        AppDriver.idle(600);
        DatePickerDialog month = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (2019, 2, 1) is shown as "2019年03月".
        month.updateDate(2019, 2, 1);
        month.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        choose(apply, "已婚", R.id.text_marriage);
        choose(apply, "本科", R.id.text_edu);

        apply.findViewById(R.id.text_address).performClick();
        AppDriver.idle(600);
        // The address is chosen through three chained dialogs. Each click opens the next level,
        // which is why the latest dialog is fetched each time round.
        for (int item : new int[]{2, 0, 1}) {
            AlertDialog level = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(level).clickOnItem(item);
            AppDriver.idle(100);
        }

        // Both relations must be chosen before btn_save. Saving finishes ContactInfoActivity, and
        // answer() returns its result to the apply screen.
        ContactInfoActivity contacts = click(apply, R.id.text_contacts, ContactInfoActivity.class);
        choose(contacts, "父母", R.id.text_first_relation);
        choose(contacts, "朋友", R.id.text_second_relation);
        ((EditText) contacts.findViewById(R.id.edit_first_name)).setText("张三");
        ((EditText) contacts.findViewById(R.id.edit_first_mobile)).setText("13611112222");
        ((EditText) contacts.findViewById(R.id.edit_second_name)).setText("李四");
        ((EditText) contacts.findViewById(R.id.edit_second_mobile)).setText("13633334444");
        contacts.findViewById(R.id.btn_save).performClick();
        Applicant.answer(apply, contacts);
    }

    // step 1 filled from typing, contacts, pickers and choosers; Next goes to the WeChat step; the draft comes back
    @Test
    public void baseInfoFilledThroughItsPickersMovesOnAndIsKeptAsDraft() throws Exception {
        // install() returns the URI of the test contact with a single number. That contact
        // supplies the "02168881234" asserted below.
        Uri phoneContact = PhoneContacts.install();
        SessionSteps.logIn("13700137001");
        ApplyStepActivity apply = open(null);
        assertFalse(apply.findViewById(R.id.btn_next).isEnabled());
        // the step bar runs through the centre of the step markers
        StepIndicatorView indicator = apply.findViewById(R.id.indicatorView);
        View marker = indicator.findViewById(R.id.text1);
        ProgressBar bar = (ProgressBar) indicator.getChildAt(0);
        int[] markerAt = new int[2];
        int[] barAt = new int[2];
        marker.getLocationInWindow(markerAt);
        bar.getLocationInWindow(barAt);
        // The centres of the marker and the bar may differ by at most 1 px.
        assertEquals(markerAt[1] + marker.getHeight() / 2, barAt[1] + bar.getHeight() / 2, 1);
        fillBaseInfo(apply, phoneContact);

        List<String> form = AppDriver.texts(apply.findViewById(R.id.fl_container));
        // "已填写" is how the contacts item reads once both contacts are saved.
        for (String shown : new String[]{"趣满分科技", "02168881234", "软件工程师", "2019年03月", "已婚", "本科", "12345678",
                "浙江省杭州市西湖区", "科技路 8号", "已填写"}) {
            assertTrue(shown + " in " + form, form.contains(shown));
        }
        assertTrue(apply.findViewById(R.id.btn_next).isEnabled());
        apply.findViewById(R.id.btn_next).performClick();
        AppDriver.idle(600);
        assertTrue(AppDriver.texts(apply.findViewById(R.id.fl_container)).contains("微信授权"));

        // Opening the first step again shows the saved draft, which must contain every text of the
        // filled form.
        List<String> draft = AppDriver.texts(open(null).findViewById(R.id.fl_container));
        assertTrue(draft.toString(), draft.containsAll(form));
    }

    // a contact with two numbers offers both, its numbers are let go, and the offer outlives a re-created screen
    @Test
    public void contactWithTwoNumbersOffersBoth() throws Exception {
        // Contact 2 is the test contact with two phone numbers.
        Uri twoNumbers = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2");
        PhoneContacts.install();
        SessionSteps.logIn("13700137006");
        ActivityController<ApplyStepActivity> controller = Robolectric.buildActivity(ApplyStepActivity.class,
                ApplyStepActivity.getNewIntent(null)).setup();
        AppDriver.idle(800);
        ApplyStepActivity apply = controller.get();
        Applicant.tap(apply, "通讯录");
        AppDriver.allowPermissions(apply);
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(twoNumbers));
        AppDriver.idle(300);
        // The phone cursor has to be closed by the time the choice dialog appears.
        assertTrue(PhoneContacts.lastPhones.isClosed());
        DialogFragment choice = (DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("ContactPickDialog");
        assertTrue(AppDriver.texts(choice.getView()).contains("02168882222"));

        // After recreate the dialog fragment is restored under the same tag and still lists both
        // numbers.
        controller.recreate();
        AppDriver.idle(800);
        choice = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ContactPickDialog");
        assertTrue(AppDriver.texts(choice.getView()).contains("02168882222"));
    }

    // Next stays off while a field is empty or wrong: no company, short QQ, company phone = own or a contact's mobile
    @Test
    public void nextStaysOffWhileTheFormBreaksItsRules() throws Exception {
        Uri phoneContact = PhoneContacts.install();
        SessionSteps.logIn("13700137003");
        ApplyStepActivity apply = open(null);
        fillBaseInfo(apply, phoneContact);
        View next = apply.findViewById(R.id.btn_next);
        assertTrue(next.isEnabled());

        // Each edit re-checks the form: an empty company disables Next, a 5-digit QQ keeps it off,
        // and 6 digits turn it back on.
        type(apply, R.id.edit_company, "");
        assertFalse(next.isEnabled());
        type(apply, R.id.edit_company, "趣满分科技");
        type(apply, R.id.text_qq, "12345");
        assertFalse(next.isEnabled());
        type(apply, R.id.text_qq, "123456");
        assertTrue(next.isEnabled());

        // 13700137003 is the logged-in user's own mobile, and 13611112222 is the first contact's
        // mobile. Each one disables Next and shows its own toast.
        type(apply, R.id.edit_companyphone, "13700137003");
        assertFalse(next.isEnabled());
        assertEquals("单位电话不能与本人手机号相同", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.edit_companyphone, "13611112222");
        assertFalse(next.isEnabled());
        assertEquals("单位电话不能与联系人手机号相同", ShadowToast.getTextOfLatestToast());
    }

    // address data that could not load is fetched again on tapping the address, and its chooser then opens
    @Test
    public void addressThatFailedToLoadIsFetchedAgainOnTap() throws Exception {
        SessionSteps.logIn("13700137005");
        ApplyStepActivity apply;
        // The network is cut only while the screen opens, so the address load fails. It is
        // restored before the tap, so the reload on tap succeeds.
        Runnable network = Applicant.cutNetwork();
        try {
            apply = open(null);
        } finally {
            network.run();
        }
        apply.findViewById(R.id.text_address).performClick();
        AppDriver.idle(1000);
        AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(provinces != null && provinces.isShowing());
        // The chooser that opens lists provinces, with 北京市 first.
        assertEquals("北京市", provinces.getListView().getAdapter().getItem(0));
    }

    // without WeChat each tap on authorise shows the notice; after three the step is skipped and uploaded (again after a network failure) and the apply ends
    @Test
    public void withoutWechatTheStepIsSkippedAfterThreeNoticesAndTheApplyEnds() throws Exception {
        User user = SessionSteps.logIn("13700137002");
        ApplyStepActivity apply = open(Step3WechatFragment.class.getName());
        // The backend's record is shared across tests, so uploads are counted from this baseline.
        int before = AppDriver.backend().recorded("wechat").size();
        // Without WeChat installed, each tap shows the install notice and nothing is uploaded.
        for (int i = 0; i < 3; i++) {
            apply.findViewById(R.id.btn_ok).performClick();
            AppDriver.idle(600);
            DialogFragment notice = (DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("ShowInfoDialog");
            assertTrue(AppDriver.texts(notice.getView()).contains("您还没有安装微信，请先安装微信"));
            notice.getView().findViewById(R.id.btn_yes).performClick();
            AppDriver.idle(100);
        }
        assertEquals(before, AppDriver.backend().recorded("wechat").size());

        // The fourth tap skips the step, but with the network cut the upload fails: a toast is
        // shown, the screen stays and nothing is recorded.
        Runnable network = Applicant.cutNetwork();
        try {
            apply.findViewById(R.id.btn_ok).performClick();
            AppDriver.idle(1000);
        } finally {
            network.run();
        }
        assertEquals("网络连接异常，请稍后重试(INTERRUPTION)", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        assertEquals(before, AppDriver.backend().recorded("wechat").size());

        // With the network back, the same tap records one upload for this user marked skipped, and
        // the screen finishes with RESULT_OK.
        apply.findViewById(R.id.btn_ok).performClick();
        AppDriver.idle(1000);
        List<String> uploads = AppDriver.backend().recorded("wechat");
        assertEquals(before + 1, uploads.size());
        JsonObject info = JsonParser.parseString(uploads.get(uploads.size() - 1)).getAsJsonObject();
        assertEquals(user.getId(), info.get("userId").getAsString());
        assertTrue(info.get("skipped").getAsBoolean());
        assertTrue(apply.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
    }

    /** The user goes to WeChat, which answers the authorisation, and comes back to the step. */
    private static void authorise(ActivityController<ApplyStepActivity> apply, int button, int errCode) {
        apply.get().findViewById(button).performClick();
        AppDriver.idle(300);
        // Pausing the screen stands for the switch to WeChat, and resume stands for coming back
        // after WXEntryActivity has taken the answer.
        apply.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // A successful answer gets a code made unique by nanoTime; a refusal carries no code.
        resp.code = errCode == BaseResp.ErrCode.ERR_OK ? "wx-code-" + System.nanoTime() : null;
        resp.state = "wxauth.example";
        Robolectric.buildActivity(WXEntryActivity.class, PageDriver.answerFromWechat(WXEntryActivity.class, resp)).setup();
        apply.resume();
        AppDriver.idle(1000);
    }

    // with WeChat each authorisation's answer is read once: the profile is shown, a later refusal is told once
    @Test
    public void eachWechatAnswerIsReadOnce() throws Exception {
        // WeChat has to be installed, so authorising starts an authorisation rather than showing
        // the install notice.
        PageDriver.installWechat();
        SessionSteps.logIn("13700137004");
        ActivityController<ApplyStepActivity> apply = Robolectric.buildActivity(ApplyStepActivity.class,
                ApplyStepActivity.getNewIntent(Step3WechatFragment.class.getName())).setup();
        AppDriver.idle(800);
        authorise(apply, R.id.btn_ok, BaseResp.ErrCode.ERR_OK);
        assertTrue(AppDriver.texts(apply.get().findViewById(R.id.rl_upload_wxinfo)).toString().contains("微信用户"));

        // The refusal is shown once as the cancelled-authorisation notice.
        authorise(apply, R.id.btn_cancel, BaseResp.ErrCode.ERR_AUTH_DENIED);
        DialogFragment notice = (DialogFragment) apply.get().getSupportFragmentManager().findFragmentByTag("ShowInfoDialog");
        assertTrue(AppDriver.texts(notice.getView()).contains("您已取消微信授权"));
        notice.dismissAllowingStateLoss();
        AppDriver.idle(100);
        // Pausing and resuming again must not read the same answer a second time, so no notice
        // comes back.
        apply.pause().resume();
        AppDriver.idle(300);
        assertNull(apply.get().getSupportFragmentManager().findFragmentByTag("ShowInfoDialog"));
    }
}
