/*
 * Tests the SMS-code login screen: a correct code logs in and opens the main screen with the
 * served cards, and a wrong code shows the server's message. It also checks that the agreement and
 * privacy links open their pages in SingleActivity and that input mistakes are refused before any
 * request is sent. open fills in a phone number and asks for a code, then waits until the backend
 * has one for that number. Tests read that code back from the backend instead of an SMS.
 */
package im.fenqi.qumanfen.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import lender.backend.LenderBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    private LoginActivity open(String phone) {
        // READ_PHONE_STATE is granted before the screen is built so that no permission prompt
        // blocks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_account)).setText(phone);
        activity.findViewById(R.id.text_getvc).performClick();
        // Polls up to 50 steps of 100 ms and returns even if no code arrived, so a missing code
        // shows up later as a failed login.
        for (int i = 0; i < 50 && AppDriver.backend().codeFor(phone) == null; i++) {
            AppDriver.idle(100);
        }
        return activity;
    }

    @Test
    public void logsInWithTheSmsCodeAndShowsTheServedCards() throws Exception {
        LoginActivity activity = open("13800138000");
        LenderBackend backend = AppDriver.backend();
        ((EditText) activity.findViewById(R.id.edit_vc)).setText(backend.codeFor("13800138000"));
        ((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
        activity.findViewById(R.id.btn_login).performClick();
        // The wait covers the login request and the device report that follows it.
        AppDriver.idle(1500);

        assertTrue(AccountManager.isLogin());
        // A successful login is expected to have sent at least one device record to the backend.
        assertTrue(backend.recorded("device").size() > 0);
        // follow yields the controller of the activity the login screen started, which must be the
        // main screen.
        ActivityController<? extends Activity> main = AppDriver.follow(activity);
        assertNotNull(main);
        assertEquals(MainActivity.class, main.get().getClass());
        AppDriver.idle(2000);
        assertTrue(AppDriver.texts(main.get().getWindow().getDecorView()).contains("趣满分现金卡"));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        LoginActivity activity = open("13900139000");
        // The entered code is chosen to differ from the real one whatever the backend issued.
        String code = AppDriver.backend().codeFor("13900139000");
        ((EditText) activity.findViewById(R.id.edit_vc)).setText("000000".equals(code) ? "111111" : "000000");
        ((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
        activity.findViewById(R.id.btn_login).performClick();
        AppDriver.idle(1000);

        assertTrue(!AccountManager.isLogin());
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    // the agreement and privacy links open their pages in SingleActivity
    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] pages = {"agreement", "privacy"};
        // pages and ids are parallel arrays: each link id is paired with the path its page URL
        // must end with.
        int[] ids = {R.id.tv_user_agreement, R.id.tv_privacy_policy};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            ActivityController<? extends Activity> page = AppDriver.follow(activity);
            assertEquals(SingleActivity.class, page.get().getClass());
            AppDriver.idle(300);
            SalesPageFragment fragment = (SalesPageFragment) ((SingleActivity) page.get())
                    .getSupportFragmentManager().findFragmentById(R.id.container);
            // The page's platform WebView is reached through the fragment's web view and two
            // getView calls, and its shadow records the last URL loaded.
            String url = shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) fragment.getWebView().getView()).getView()).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/mobile/" + pages[i]));
        }
    }

    // the harmless mistakes are caught before any request: bad phone, bad code length, agreement not ticked
    @Test
    public void inputMistakesShowTheirMessagesAndSendNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.edit_account);
        EditText code = activity.findViewById(R.id.edit_vc);
        CheckBox agree = activity.findViewById(R.id.check_box);
        String[][] cases = {
                // phone, code, ticked, button, expected message
                {"", "", "1", "getvc", "请输入正确的手机号"},
                {"1380013", "", "1", "getvc", "请输入正确的手机号"},
                {"", "123456", "1", "login", "请输入正确的手机号"},
                {"13600136000", "12345", "1", "login", "请输入正确的验证码"},
                {"13600136000", "123456", "0", "login", "请先阅读并同意用户协议和隐私政策"},
        };
        for (String[] c : cases) {
            phone.setText(c[0]);
            code.setText(c[1]);
            agree.setChecked("1".equals(c[2]));
            // The toast is reset per case, so each assertion reads only the message from that
            // case's click.
            ShadowToast.reset();
            activity.findViewById("getvc".equals(c[3]) ? R.id.text_getvc : R.id.btn_login).performClick();
            AppDriver.idle(600);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No code was ever issued for the one valid number, which shows that the refused clicks
        // sent no code request. No activity was started either.
        assertNull(AppDriver.backend().codeFor("13600136000"));
        assertNull(AppDriver.follow(activity));
    }
}
