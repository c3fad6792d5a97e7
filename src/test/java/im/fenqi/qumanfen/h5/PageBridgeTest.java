/*
 * Exercises the page-to-app bridge end to end: chrome settings, navigation stack, presented pages,
 * account, cache, app info and the password dialog. Pages are opened by path through open, which
 * first waits for the web host so the path resolves under it. Every bridge call goes through
 * H5Pages.run or call on a separate thread and is followed by an idle so the main-thread work it
 * posts takes effect before the asserts. The signed-in user and the HybridWebManager cache flag
 * live in static state, so the account is logged out after each test.
 */
package im.fenqi.qumanfen.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import im.fenqi.module.js.HybridWebManager;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.PresentActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.fragment.dialog.GridPasswordDialogFragment;
import im.fenqi.qumanfen.model.User;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /** The signed-in user is kept in a static field: leave the next test logged out. */
    @After
    public void logOut() {
        // Without this a login from one test would still be active in the next.
        AccountManager.logout();
    }

    /**
     * Takes a path, not a full URL, and passes the context string through unparsed. StackInfo is
     * built before the wait, but the wait must happen before the activity is built.
     */
    private static SingleActivity open(String url, String context) {
        StackInfo info = new StackInfo();
        H5Pages.awaitWebHost();
        info.setUrl(url);
        info.setContext(context);
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class, SingleActivity.getNewIntent(info)).setup().get();
        // The idle gives the fragment time to attach and start loading the page.
        AppDriver.idle(200);
        return activity;
    }

    private static Toolbar toolbar(SalesPageFragment page) {
        return page.getView().findViewById(R.id.toolbar);
    }

    // the page sets the chrome (title, menu, dialog, HUD, refresh, gestures) and moves through the stack
    @Test
    public void pageDrivesChromeAndNavigationThroughTheBridge() throws Exception {
        SingleActivity activity = open("/h5/views/withdrawal.html", "{\"from\":\"my\"}");
        SalesPageFragment page = H5Pages.top(activity);
        ShadowWebView web = H5Pages.shadow(page);
        XJsInterface js = H5Pages.bridge(page);
        // The page's WebView must not allow file URLs universal access.
        assertFalse(H5Pages.web(page).getSettings().getAllowUniversalAccessFromFileURLs());

        // getContext returns a JSON string holding the context given to open plus an "app" object
        // describing the application.
        JSONObject context = new JSONObject(H5Pages.call(js::getContext));
        assertEquals("my", context.getString("from"));
        assertEquals("qumanfen", context.getJSONObject("app").getString("appName"));

        H5Pages.run(() -> js.setTitle("提现"));
        H5Pages.run(() -> js.addRightButtons("[{\"label\":\"说明\",\"action\":\"onHelp\"}]"));
        AppDriver.idle(100);
        assertEquals("提现", H5Pages.title(page));
        Menu menu = toolbar(page).getMenu();
        assertEquals("说明", menu.getItem(0).getTitle().toString());
        // Tapping the item evaluates its "action" as a zero-argument call, here onHelp().
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        AppDriver.idle(100);
        assertEquals("onHelp()", web.getLastEvaluatedJavascript());

        H5Pages.run(() -> js.showDialog("{\"message\":\"确认提现?\",\"okAction\":\"onOk\",\"cancelAction\":\"onCancel\"}"));
        AppDriver.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认提现?", shadowOf(dialog).getMessage().toString());
        // The positive button runs okAction in the page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals("onOk()", web.getLastEvaluatedJavascript());

        H5Pages.run(() -> js.showHUD("{\"type\":\"success\",\"message\":\"已保存\"}"));
        // A "loading" HUD shows a ProgressDialog fragment, while a "success" HUD shows its message
        // inside the page view. An empty loading message is still accepted.
        H5Pages.run(() -> js.showHUD("{\"type\":\"loading\",\"message\":\"\"}"));
        AppDriver.idle(100);
        assertTrue(AppDriver.texts(page.getView()).contains("已保存"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
        H5Pages.run(() -> js.hideHUD());
        AppDriver.idle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));

        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.swipe_refresh_layout);
        // A baseline is taken because earlier steps may already have reloaded. startRefresh must
        // add exactly one reload and stopRefresh must leave the spinner off.
        int reloads = web.getReloadInvocations();
        H5Pages.run(() -> js.startRefresh());
        H5Pages.run(() -> js.stopRefresh());
        H5Pages.run(() -> js.setPullToRefreshStatus(true));
        AppDriver.idle(100);
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertFalse(refresh.isRefreshing());
        // setPullToRefreshStatus(true) leaves swipe-to-refresh enabled until disableGesture turns
        // it off.
        assertTrue(refresh.isEnabled());
        H5Pages.run(() -> js.disableGesture("pullToRefresh"));
        H5Pages.run(() -> js.disableGesture("backKey"));
        AppDriver.idle(100);
        assertFalse(refresh.isEnabled());
        // Disabling backKey hides the navigation icon, and the system back press then leaves the
        // activity running.
        assertNull(toolbar(page).getNavigationIcon());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        H5Pages.run(() -> js.enableGesture("backKey"));
        AppDriver.idle(100);
        assertNotNull(toolbar(page).getNavigationIcon());

        // pushStack, popStack of a group (the page below refreshes), present and dismiss
        H5Pages.run(() -> js.pushStack("{\"url\":\"/h5/views/coupon.html\",\"title\":\"优惠券\",\"groupId\":\"loan\"}"));
        AppDriver.idle(200);
        SalesPageFragment coupon = H5Pages.top(activity);
        assertEquals("https://web.example/h5/views/coupon.html", H5Pages.shadow(coupon).getLastLoadedUrl());
        assertEquals("优惠券", H5Pages.title(coupon));
        // popStack with no arguments removes only the top page, returning to the root.
        H5Pages.run(H5Pages.bridge(coupon)::popStack);
        AppDriver.idle(200);
        assertEquals(page, H5Pages.top(activity));
        H5Pages.run(() -> js.pushStack("{\"url\":\"/h5/views/coupon.html\",\"groupId\":\"loan\"}"));
        AppDriver.idle(200);
        XJsInterface second = H5Pages.bridge(H5Pages.top(activity));
        H5Pages.run(() -> second.pushStack("{\"url\":\"/h5/views/bill.html\",\"groupId\":\"loan\"}"));
        AppDriver.idle(200);
        // The baseline is retaken after both group pushes, so only the pop's reload is counted.
        reloads = web.getReloadInvocations();
        XJsInterface third = H5Pages.bridge(H5Pages.top(activity));
        // Popping group "loan" with true removes both pages pushed with that groupId and reloads
        // the root page left on top, adding exactly one reload.
        H5Pages.run(() -> third.popStack("loan", true));
        AppDriver.idle(200);
        assertEquals(page, H5Pages.top(activity));
        assertEquals(reloads + 1, web.getReloadInvocations());

        H5Pages.run(() -> js.present("{\"url\":\"/h5/views/invite-friends.html\"}"));
        AppDriver.idle(100);
        // present starts PresentActivity for a result, and Robolectric does not launch it, so it
        // is built by hand from the recorded intent.
        ShadowActivity.IntentForResult presented = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PresentActivity.class.getName(), presented.intent.getComponent().getClassName());
        PresentActivity present = Robolectric.buildActivity(PresentActivity.class, presented.intent).setup().get();
        AppDriver.idle(200);
        SalesPageFragment invite = H5Pages.top(present);
        assertEquals("https://web.example/h5/views/invite-friends.html", H5Pages.shadow(invite).getLastLoadedUrl());
        XJsInterface modal = H5Pages.bridge(invite);
        H5Pages.run(() -> modal.dismiss(true));
        AppDriver.idle(100);
        assertTrue(present.isFinishing());
        // dismiss(true) finishes the presented activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(present).getResultCode());
        reloads = web.getReloadInvocations();
        // Delivering that RESULT_OK back to the presenting activity makes its page reload once.
        shadowOf(activity).receiveResult(presented.intent, Activity.RESULT_OK, null);
        AppDriver.idle(100);
        assertEquals(reloads + 1, web.getReloadInvocations());

        // popping a group refreshes the page left on top, not the root
        H5Pages.run(() -> js.pushStack("{\"url\":\"/h5/views/coupon.html\"}"));
        AppDriver.idle(200);
        SalesPageFragment middle = H5Pages.top(activity);
        H5Pages.run(() -> H5Pages.bridge(middle).pushStack("{\"url\":\"/h5/views/bill.html\",\"groupId\":\"loan\"}"));
        AppDriver.idle(200);
        reloads = web.getReloadInvocations();
        int middleReloads = H5Pages.shadow(middle).getReloadInvocations();
        XJsInterface last = H5Pages.bridge(H5Pages.top(activity));
        H5Pages.run(() -> last.popStack("loan", true));
        AppDriver.idle(200);
        assertEquals(middle, H5Pages.top(activity));
        assertEquals(middleReloads + 1, H5Pages.shadow(middle).getReloadInvocations());
        // The root's count is unchanged, so the reload goes only to the page directly under the
        // popped group.
        assertEquals(reloads, web.getReloadInvocations());
    }

    // malformed calls from the page change nothing; an api_error dialog is a toast; popStack(true) at the root finishes with RESULT_OK
    @Test
    public void malformedCallsAreIgnoredAndPopAtTheRootFinishes() throws Exception {
        // A context that is not JSON still yields an "app" object from getContext, so opt calls
        // are used.
        SingleActivity activity = open("/h5/views/withdrawal.html", "not json");
        SalesPageFragment page = H5Pages.top(activity);
        XJsInterface js = H5Pages.bridge(page);
        assertEquals("qumanfen", new JSONObject(H5Pages.call(js::getContext)).optJSONObject("app").optString("appName"));

        // Each call below is malformed: unparseable JSON, a missing message, an object where an
        // array is expected, a missing field, an empty gesture name, or a broken images argument.
        H5Pages.run(() -> js.showDialog("not json"));
        H5Pages.run(() -> js.showDialog("{\"okAction\":\"onOk\"}"));
        H5Pages.run(() -> js.addRightButtons("{\"label\":\"说明\"}"));
        H5Pages.run(() -> js.showHUD("{\"type\":\"success\"}"));
        H5Pages.run(() -> js.pushStack("{url"));
        H5Pages.run(() -> js.present("[]"));
        H5Pages.run(() -> js.navigateTo("{}"));
        H5Pages.run(() -> js.enableGesture(""));
        H5Pages.run(() -> js.uploadImages("{images"));
        AppDriver.idle(200);
        // Together these checks show no dialog, no menu item, no success toast, no navigation and
        // no started activity came from the calls above.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, toolbar(page).getMenu().size());
        assertNull(page.getView().findViewById(R.id.toast_success));
        assertEquals(page, H5Pages.top(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A dialog of type api_error is shown as a fixed toast instead of an alert.
        H5Pages.run(() -> js.showDialog("{\"type\":\"api_error\",\"message\":\"TypeError\"}"));
        AppDriver.idle(100);
        assertEquals("接口调用失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // With nothing below the root, popStack(true) finishes the activity and sets RESULT_OK.
        H5Pages.run(() -> js.popStack(true));
        AppDriver.idle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // the page reads and updates the account, keeps its cache, shows app info and takes a password for its action
    @Test
    public void pageUsesAccountCacheAppInfoAndPasswordDialog() throws Exception {
        User user = SessionSteps.logIn("13600136019");
        SingleActivity activity = open("/h5/views/bill.html", null);
        SalesPageFragment page = H5Pages.top(activity);
        XJsInterface js = H5Pages.bridge(page);

        JSONObject account = new JSONObject(H5Pages.call(js::getAccount));
        // getAccount serialises the signed-in user, so its id and mobile match the login.
        assertEquals(user.getId(), account.getString("id"));
        assertEquals("13600136019", account.getString("mobile"));
        // setAccount changes only the fields given: the name updates while the access token stays.
        H5Pages.run(() -> js.setAccount("{\"name\":\"张三\"}"));
        assertEquals("张三", AccountManager.getUser().getName());
        assertEquals(user.getAccessToken(), new JSONObject(H5Pages.call(js::getAccount)).getString("accessToken"));

        H5Pages.run(() -> js.requestSocialAccount("{\"type\":\"wechat\"}"));
        AppDriver.idle(100);
        assertEquals("您还没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());

        // Cache data may be an object or a plain string, and each entry is stored under its "key".
        H5Pages.run(() -> js.setCache("{\"key\":\"profile\",\"data\":{\"step\":2}}"));
        H5Pages.run(() -> js.setCache("{\"key\":\"draft\",\"data\":\"abc\"}"));
        assertEquals(2, new JSONObject(H5Pages.call(() -> js.getCache("profile"))).getJSONObject("data").getInt("step"));
        assertEquals(2, (int) H5Pages.call(js::getCacheCount));
        // getCacheKeys returns a JSON array string of the stored keys.
        assertTrue(H5Pages.call(js::getCacheKeys).contains("\"draft\""));
        H5Pages.run(() -> js.removeCache("{\"key\":\"profile\"}"));
        assertNull(H5Pages.call(() -> js.getCache("profile")));
        assertEquals(new JSONArray("[\"draft\"]").toString(), new JSONArray(H5Pages.call(js::getCacheKeys)).toString());
        H5Pages.run(() -> js.clearCache());
        assertEquals(0, (int) H5Pages.call(js::getCacheCount));
        // After clearCache the keys call returns null, not an empty array, while the count is 0.
        assertNull(H5Pages.call(js::getCacheKeys));
        H5Pages.run(() -> js.enableCache(false));
        // The flag lives on the HybridWebManager singleton, so this test switches it back on
        // before ending.
        assertFalse(HybridWebManager.getInstance().isEnableCache());
        H5Pages.run(() -> js.enableCache(true));
        assertTrue(HybridWebManager.getInstance().isEnableCache());

        H5Pages.run(() -> js.showAppInfo());
        AppDriver.idle(100);
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message text is passed as the assert message so that a failure prints the full info.
        assertTrue(info, info.contains("appName: qumanfen") && info.contains("apiVersion: 1.1.18"));

        H5Pages.run(() -> js.showInputPwdDialog(1, "{\"length\":6,\"action\":\"onPassword\"}"));
        AppDriver.idle(200);
        // The dialog is added to the page's child fragment manager under its class name as tag.
        DialogFragment pwd = (DialogFragment) page.getChildFragmentManager()
                .findFragmentByTag(GridPasswordDialogFragment.class.getName());
        // A back press on the dialog must not close it: the fragment is still added afterwards.
        pwd.getDialog().onBackPressed();
        AppDriver.idle(100);
        assertTrue(pwd.isAdded());
        // The first child of the password view is the EditText that receives the digits.
        EditText grid = (EditText) ((ViewGroup) pwd.getView().findViewById(R.id.password)).getChildAt(0);
        grid.setText("123456");
        pwd.getView().findViewById(R.id.btn_action).performClick();
        AppDriver.idle(300);
        // The entered password is passed to the action as a double-quoted string argument.
        assertEquals("onPassword(\"123456\")", H5Pages.shadow(page).getLastEvaluatedJavascript());
    }

    // logged out the page gets no account; bad data stores nothing; a bad password request shows an error HUD
    @Test
    public void accountAndCacheRefuseBadInput() throws Exception {
        AccountManager.logout();
        SingleActivity activity = open("/h5/views/bill.html", null);
        SalesPageFragment page = H5Pages.top(activity);
        XJsInterface js = H5Pages.bridge(page);

        // With no user signed in, getAccount returns null.
        assertNull(H5Pages.call(js::getAccount));
        // Entries without a key, and arguments that are not JSON, store nothing, so the count
        // stays 0.
        H5Pages.run(() -> js.setCache("{\"data\":1}"));
        H5Pages.run(() -> js.setCache("oops"));
        H5Pages.run(() -> js.removeCache("oops"));
        assertEquals(0, (int) H5Pages.call(js::getCacheCount));

        H5Pages.run(() -> js.showInputPwdDialog(1, "{\"action\":\"onPassword\"}"));
        AppDriver.idle(200);
        // Without a "length" no password dialog opens; an error HUD is shown in the page instead.
        assertNull(page.getChildFragmentManager().findFragmentByTag(GridPasswordDialogFragment.class.getName()));
        assertNotNull(page.getView().findViewById(R.id.toast_error));
    }
}
