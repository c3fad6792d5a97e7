package im.fenqi.qumanfen.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import lender.backend.LenderBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    private LoginActivity open(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_account)).setText(phone);
        activity.findViewById(R.id.text_getvc).performClick();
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
        AppDriver.idle(1500);

        assertTrue(AccountManager.isLogin());
        assertTrue(backend.recorded("device").size() > 0);
        ActivityController<? extends Activity> main = AppDriver.follow(activity);
        assertNotNull(main);
        assertEquals(MainActivity.class, main.get().getClass());
        AppDriver.idle(2000);
        assertTrue(AppDriver.texts(main.get().getWindow().getDecorView()).contains("趣满分现金卡"));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        LoginActivity activity = open("13900139000");
        String code = AppDriver.backend().codeFor("13900139000");
        ((EditText) activity.findViewById(R.id.edit_vc)).setText("000000".equals(code) ? "111111" : "000000");
        ((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
        activity.findViewById(R.id.btn_login).performClick();
        AppDriver.idle(1000);

        assertTrue(!AccountManager.isLogin());
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
    }
}
