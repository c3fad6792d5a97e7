/*
 * Checks what the doApi and doApiQuiet transformers deliver and show for Result statuses, HTTP
 * errors and network errors. It also checks that a status-5 answer logs the user out. shown
 * composes a call with doApi and subscribes with one list that collects both items and errors. It
 * waits until that list grows, then returns the latest toast, so each call adds exactly one entry
 * and the assertions can index the list. Every test ends logged out, because session state
 * outlives a test.
 */
package im.fenqi.qumanfen.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.VipActivity;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.ui.login.LoginActivity;
import im.fenqi.qumanfen.ui.setting.SettingActivity;
import io.reactivex.Observable;
import lender.backend.LenderBackend;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RxTransformersTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @After
    public void endLoggedOut() {
        SessionSteps.loggedOut();
    }

    // an answer with status 5 (the server no longer knows the session) wipes the account and opens login
    @Test
    public void status5AnswerWipesTheAccountAndOpensLogin() throws Exception {
        SessionSteps.logIn("13700137004");
        // A freshly started backend has no record of the session created by logIn, which is what
        // produces the status 5 answer. The finally block restores the shared backend for later
        // tests.
        LenderBackend restarted = LenderBackend.start().install();
        try {
            Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
            AppDriver.idle(800);
            assertFalse(AccountManager.isLogin());
            assertEquals(LoginActivity.class, AppDriver.follow(vip).get().getClass());
        } finally {
            restarted.stop();
            AppDriver.backend().install();
        }
    }

    /**
     * The toast is reset first, so a null return means this call showed nothing. Polling stops at
     * the first delivered item or after 50 steps of 100 ms. The extra idle afterwards lets a toast
     * posted after delivery appear.
     */
    private static <T> String shown(Observable<T> call, ProgressView view, List<Object> delivered) {
        ShadowToast.reset();
        int before = delivered.size();
        call.compose(RxTransformers.<T>doApi(view)).subscribe(delivered::add, delivered::add);
        for (int i = 0; i < 50 && delivered.size() == before; i++) {
            AppDriver.idle(100);
        }
        AppDriver.idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Result<?> result(int status, String msg) {
        // The message is put into the JSON unescaped, so it must not contain double quotes or
        // backslashes.
        return new Gson().fromJson("{\"status\":" + status + ",\"msg\":\"" + msg + "\"}", Result.class);
    }

    // Result status 0/2 pass silently, listed error codes show the message, other codes the message and code; HTTP and network errors toast their kind
    @Test
    public void answersAndErrorsShowWhatTheUserMustSee() throws Exception {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        List<Object> delivered = new ArrayList<>();

        assertNull(shown(Observable.just(result(0, "成功")), screen, delivered));
        assertNull(shown(Observable.just(result(2, "暂无数据")), screen, delivered));
        // A two-digit phone number is answered with a message that doApi shows as it stands.
        assertEquals("请输入正确的手机号码", shown(QumanfenApi.getValidationCode("12", "", ""), screen, delivered));
        assertEquals("额度不足", shown(Observable.just(result(3, "额度不足")), screen, delivered));
        assertEquals("系统繁忙(9)", shown(Observable.just(result(9, "系统繁忙")), screen, delivered));
        // Each of the five calls delivered exactly one item to onNext, and the last one is still
        // the status 9 Result. Error statuses therefore reach the subscriber as data rather than
        // as errors.
        assertEquals(5, delivered.size());
        assertTrue(delivered.get(4) instanceof Result);

        // The 404 from downloading a missing path goes to onError as an HttpException, so it is
        // the sixth entry.
        assertEquals("网络连接异常，请稍后重试(HTTP 404)",
                shown(QumanfenApi.downloadFile(AppDriver.backend().baseUrl() + "/none"), screen, delivered));
        assertTrue(delivered.get(5) instanceof HttpException);
        assertEquals("网络连接异常，请稍后重试(TIMEOUT)",
                shown(Observable.error(new SocketTimeoutException()), screen, delivered));
        // Response.error builds a 462 response, which doApi maps to its own carrier-network
        // message instead of the generic network one.
        HttpException area = new HttpException(Response.error(462, ResponseBody.create(null, "")));
        assertEquals("无法在当前的运营商网络下提供服务，可更换为中国大陆地区移动、联通或电信等网络后再次尝试(HTTP 462)",
                shown(Observable.error(area), screen, delivered));

        ShadowToast.reset();
        // doApiQuiet passes the error through to the subscriber, making nine entries in all, but
        // shows no toast and starts no activity.
        Observable.error(new SocketTimeoutException()).compose(RxTransformers.doApiQuiet(screen))
                .subscribe(delivered::add, delivered::add);
        AppDriver.idle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(9, delivered.size());
        assertTrue(AppDriver.follow(screen) == null);
    }
}
