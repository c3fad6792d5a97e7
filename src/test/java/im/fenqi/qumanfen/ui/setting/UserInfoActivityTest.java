/*
 * Checks the user info screen in both session states. With a session the screen fills itself from
 * the backend, so the test waits before reading the mobile number. It then follows the bank card
 * row to a SingleActivity whose StackInfo names the page. Without a session the screen must finish
 * straight away and start LoginActivity, which is read from the shadow's queue of started intents.
 */
package im.fenqi.qumanfen.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.MyPagesDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /** The session lives in a static of the app: it is ended so that later tests start logged out. */
    @After
    public void logOut() {
        AccountManager.logout();
    }

    // the user's info comes from the backend and the bank card row opens the bank card page
    @Test
    public void showsTheUsersInfoAndOpensTheBankCardPage() {
        SessionSteps.logIn("13500135301");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // This wait is longer than elsewhere because the mobile number appears only after the
        // backend answers.
        AppDriver.idle(1000);
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).contains("个人信息"));
        // The number is shown in full here, unlike the masked form on the my tab.
        assertEquals("13500135301", ((TextView) activity.findViewById(R.id.text_mobile)).getText().toString());

        MyPagesDriver.tap(activity.findViewById(R.id.text_bankcard));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/h5/views/bank-card.html", ((StackInfo) page.getParcelableExtra("data")).getUrl());
    }

    // with no session the screen closes and the login screen opens
    @Test
    public void loggedOutUserIsSentToLogin() {
        // Logged out explicitly so this test does not depend on which test ran before it.
        AccountManager.logout();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        AppDriver.idle(300);
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
