/*
 * Hosts the app's page stack in a ViewPager whose StackPagerAdapter owns the pages, and delegates
 * the JsStackHost navigation calls (push, pop, reset) to that adapter. On a fresh start it pushes
 * either the main page or the privacy page, then routes the launch intent's URI through UriRouter,
 * and later intents arriving in onNewIntent take the same route. Account and re-login events from
 * the app event bus all end in adapter.onReLogin, while lifecycle callbacks forward page start,
 * end and event notices to the adapter. It also hides the soft keyboard when a touch lands outside
 * a focused EditText, and passes a payment result from onActivityResult to a stored emitter.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.KeyboardUtils;
import im.fenqi.module.js.JsStackHost;
import im.fenqi.module.js.model.ImagesChooserInfo;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.module.js.model.UploadImagesInfo;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.adapter.StackPagerAdapter;
import im.fenqi.qumanfen.core.OnlineConfigManager;
import im.fenqi.qumanfen.core.UpdateChecker2;
import im.fenqi.qumanfen.event.AccountEvent;
import im.fenqi.qumanfen.event.DebugEvent;
import im.fenqi.qumanfen.event.ReLoginEvent;
import im.fenqi.qumanfen.fragment.BaseFragment;
import im.fenqi.qumanfen.fragment.MainFragment;
import im.fenqi.qumanfen.fragment.PrivacyFragment;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.h5.UriRouter;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.util.DeviceInfoUploader;
import im.fenqi.qumanfen.view.FixedViewPager;
import im.fenqi.qumanfen.view.PageTransformer;
import im.fenqi.qumanfen.view.ViewPagerHelper;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements JsStackHost {

    /**
     * Pager whose pages are the stack; looked up once in initViewPager.
     */
    private FixedViewPager viewPager;

    /**
     * Owns the page stack; every push, pop and reset goes through it, so it must exist before any
     * JsStackHost call arrives.
     */
    private StackPagerAdapter adapter;

    /**
     * Created in onCreate, asked for an update check on every resume, and cancelled and torn down
     * in onDestroy.
     */
    private UpdateChecker2 updateChecker;

    /**
     * Set by enableGesture with key "backKey"; while true, onBackPressed ignores the back key.
     */
    private boolean backKeyDisabled = false;

    /**
     * Set through setJdPayEmitter; onActivityResult emits the payment result string to it once and
     * then completes it.
     */
    private ObservableEmitter<String> jdPayEmitter;

    /**
     * Arguments handed to re-login; set by OAuthAccount or created lazily by checkAccount.
     */
    private LoginArgs loginArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_main);
        initViewPager();
        // Registration here is paired with the unregister in onDestroy; subscribed handlers use
        // the adapter created just above.
        App.getEventBus().register(this);

        updateChecker = new UpdateChecker2(this);
        // Must run after initViewPager(), which creates viewPager and adapter; pushStack
        // and setTouchEventEnable here use both.
        showInitialPage(savedInstanceState);

        DeviceInfoUploader.start(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    /**
     * The data URI may be null, e.g. for getNewIntent() without a URI; UriRouter decides what to
     * open from it.
     */
    private void handleIntent(Intent intent) {
        UriRouter.getInstance().parseUri(this, intent.getData());
    }

    /**
     * Sends page event 2 with no payload to every BaseFragment held by the fragment manager before
     * super saves the state, so the fragments see the event before their state is written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        List<Fragment> pages = getSupportFragmentManager().getFragments();
        if (pages != null && pages.size() > 0) {
            for (Fragment page : pages) {
                if (page instanceof BaseFragment) {
                    BaseFragment basePage = (BaseFragment) page;
                    basePage.onPageEvent(2, null);
                }
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getEventBus().unregister(this);

        if (updateChecker != null) {
            updateChecker.cancelCheckUpdate();
            updateChecker.destroyComponent();
        }
    }

    private void showInitialPage(Bundle savedInstanceState) {
        // On restore nothing is pushed and the launch intent is not routed again, so the restored
        // pages are not duplicated.
        if (savedInstanceState == null) {
            String privacyKey = OnlineConfigManager.get().getPrivacyKey();
            // An empty privacy key, or the flag PrivacyFragment stored (store type 1) on consent,
            // opens the main page. Otherwise the privacy page shows first.
            if (TextUtils.isEmpty(privacyKey)
                    || PrefsManager.getInstance().getBooleanValue(PrefsManager.class, privacyKey, 1)) {
                pushStack(MainFragment.PageBundle());
            } else {
                pushStack(PrivacyFragment.pageBundle());
            }
            // Touch paging is switched on only after the first page has been pushed.
            viewPager.setTouchEventEnable(true);
            handleIntent(getIntent());
        }
    }

    /**
     * Creates the pager and adapter only while either is missing; if the pager already carries an
     * adapter, that one is reused, so repeated calls keep a single adapter.
     */
    private void initViewPager() {
        if (viewPager == null || adapter == null) {
            viewPager = findViewById(R.id.root);
            viewPager.setPageTransformer(false, new PageTransformer());
            if (viewPager.getAdapter() == null) {
                // 初始化 adapter
                adapter = new StackPagerAdapter(this, viewPager);
                // The custom scroller is installed only together with a new adapter.
                new ViewPagerHelper(this).resetViewPagerScroller(viewPager);
            } else {
                adapter = (StackPagerAdapter) viewPager.getAdapter();
            }
        }
    }

    /**
     * When the event has no account or no user is stored, the login args are forced to re-login
     * without refresh (created with true if absent); otherwise the current loginArgs, which may be
     * null, pass through unchanged. Either way the args are dispatched to onReLogin.
     */
    @Subscribe
    public void checkAccount(AccountEvent event) {
        User user = AccountManager.getUser();
        if (event.getAccount() == null || user == null) {
            if (loginArgs == null) {
                loginArgs = new LoginArgs(true);
            }
            loginArgs.setRefresh(false);
            loginArgs.setRelogin(true);
        }
        onReLogin(new ReLoginEvent(loginArgs));
    }

    /**
     * Forwards re-login to the adapter; when the adapter is missing it only logs an error.
     */
    @Subscribe
    public void onReLogin(ReLoginEvent event) {
        if (adapter != null) {
            adapter.onReLogin(event.getArgs());
        } else {
            AppLogger.error("mAdapter is null!");
        }
    }

    @Subscribe
    public void onDebug(DebugEvent event) {
        openDebugTool(this);
    }

    /**
     * Each resume starts an update check; if the user is no longer logged in, the token-invalid
     * handler runs and this activity finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateChecker.checkUpdate();
        if (!AccountManager.isLogin()) {
            onTokenInvalid(null);
            finish();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (adapter != null) {
            // Page event 1 goes to the adapter before onPageStart; onPause sends the matching
            // onPageEnd.
            adapter.onPageEvent(1);
            adapter.onPageStart();
        } else {
            AppLogger.error("mAdapter is null!");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onPageEnd();
        }
    }

    /**
     * Returns null, with an error log, while the adapter is missing.
     */
    public Object getCurrentPage() {
        if (adapter != null) {
            return adapter.getCurrentPage();
        }
        AppLogger.error("mAdapter is null!");
        return null;
    }

    @Override
    public int getPagesCount() {
        return adapter.getPagesCount();
    }

    /**
     * "slideToClose" returns true and changes nothing; "backKey" stores the inverse of enabled and
     * returns false; any other key just returns false. Example: enableGesture(false, "backKey")
     * sets backKeyDisabled to true, so the back key is ignored.
     */
    @Override
    public boolean enableGesture(boolean enabled, String key) {
        AppLogger.debug("enableGesture enable:" + enabled + " type:" + key);
        if (key.equals("slideToClose")) {
            return true;
        } else {
            if (key.equals("backKey")) {
                backKeyDisabled = !enabled;
            }
            return false;
        }
    }

    @Override
    public void pushStack(Bundle bundle, boolean replace) {
        adapter.push(bundle, replace);
    }

    /**
     * Same as pushStack(bundle, false): the page is added on top rather than replacing.
     */
    @Override
    public void pushStack(Bundle pageBundle) {
        adapter.push(pageBundle, false);
    }

    @Override
    public void popStack(String groupId, boolean refresh) {
        adapter.pop(groupId, refresh);
    }

    /**
     * The first StackInfo picks a tab on page 0, which is cast to MainFragment; if no tab matches
     * its group (setCurrentTab returns -1), it is stored under "index" in the main page's bundle.
     * With an empty adapter the main page is pushed instead. The remaining entries become
     * SalesPageFragment bundles for adapter.resetStacks. Example: three entries select the tab
     * from entry 0 and build two sales pages from entries 1 and 2.
     */
    @Override
    public void resetStacks(ArrayList<StackInfo> stackList) {
        if (adapter != null && stackList != null && stackList.size() > 0) {
            if (adapter.getCount() > 0) {
                MainFragment mainFragment = (MainFragment) adapter.getPage(0);
                int index = mainFragment.setCurrentTab(stackList.get(0).getGroupId());
                if (index == -1) {
                    Bundle bundle = adapter.getMainFragmentBundle();
                    bundle.putParcelable("index", stackList.get(0));
                }
            } else {
                pushStack(MainFragment.PageBundle());
            }
            // Counts the entries after the first; a single entry yields an empty array.
            int length = stackList.size() - 1;
            if (length >= 0) {
                Bundle[] bundle = new Bundle[length];

                for (int i = 0; i < length; i++) {
                    bundle[i] = SalesPageFragment.PageBundle(stackList.get(i + 1));
                }
                adapter.resetStacks(bundle, false);
            }
        }
    }

    /**
     * Keeps the args so a later checkAccount re-login uses them, then runs token-invalid handling.
     */
    @Override
    public void OAuthAccount(LoginArgs args) {
        loginArgs = args;
        onTokenInvalid(null);
    }

    @Override
    public void openImagesChooser(ImagesChooserInfo paramsInfo, Fragment fragment) {

    }

    @Override
    public void uploadImages(UploadImagesInfo info, Fragment fragment) {

    }


    @Override
    public void onBackPressed() {
        // Back pops the top page (groupId null, no refresh) instead of the default finish, unless
        // JS disabled the back key.
        if (!backKeyDisabled) {
            popStack(null, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppLogger.debug("MainActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        /**
         * 支付结果回调
         */
        if (null != intent && 1024 == resultCode) {
            if (jdPayEmitter != null) {
                String payResult = intent.getStringExtra("jdpay_Result");
                jdPayEmitter.onNext(payResult);
                jdPayEmitter.onComplete();
            }
        }
    }

    public static Intent getNewIntent() {
        return getNewIntent(null);
    }

    public static Intent getNewIntent(Uri uri) {
        Intent intent = new Intent(App.getInstance(), MainActivity.class);
        intent.setData(uri);
        // CLEAR_TOP with SINGLE_TOP makes a running instance receive the intent in onNewIntent
        // instead of a new instance being stacked; the URI may be null.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * 根据 EditText 所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击 EditText 时不能隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获取手指事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 得到当前页面的焦点，ps:有输入框的页面焦点一般会被输入框占据，如果没有则说明没有占焦点
            View v = getCurrentFocus();
            // 如果不是落在 EditText 区域，则需要关闭输入法
            if (clearFocusOutside(v, ev)) {
                KeyboardUtils.hiddenIMM(MainActivity.this);
            }
            // Down events take the normal dispatch path after the keyboard check.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有 TouchEvent 了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other events go straight to the window and fall back to onTouchEvent when no view
        // consumes them.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the event's x/y lies outside its
     * window bounds, with strict comparisons. Example: an EditText at (0,200) sized 300x100 keeps
     * the keyboard for a touch at (150,250) but hides it for (150,350), and a touch exactly on
     * y=200 counts as outside.
     */
    private boolean clearFocusOutside(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            // 获取输入框当前的 location 位置
            v.getLocationInWindow(location);

            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 判断手指是否落在 EditText 区域，如果是则不隐藏
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                // Turning focusable off drops focus; focusable-in-touch-mode true makes it
                // focusable again, so a later tap can refocus it.
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        return false;
    }

    public void setJdPayEmitter(ObservableEmitter<String> emitter) {
        this.jdPayEmitter = emitter;
    }
}
