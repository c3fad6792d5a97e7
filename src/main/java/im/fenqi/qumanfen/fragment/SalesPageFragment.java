/*
 * Shows a web page in a WebView driven by MallWebClient, inside a swipe-to-refresh layout under a
 * custom action bar. The page comes from the StackInfo that PageBundle stores under "data" in the
 * arguments. onActivityCreated starts the first load. The web side then calls back into setTitle,
 * showProgress, enableGesture and stopRefresh to update the bar, the progress bar and the
 * gestures. The fragment listens on the app event bus from onViewCreated to onDestroyView, and a
 * RefreshEvent reloads through the same onRefresh the swipe gesture calls.
 */
package im.fenqi.qumanfen.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;
import com.tencent.smtt.sdk.WebView;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.module.js.IWebView;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.event.DebugEvent;
import im.fenqi.qumanfen.event.RefreshEvent;
import im.fenqi.qumanfen.h5.MallWebClient;
import im.fenqi.qumanfen.view.CenterTitleActionBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SalesPageFragment extends BasePageFragment implements MenuItem.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout rootView;
    private CenterTitleActionBar actionBar;
    private ProgressBar progressBar;
    private Space topSpace;
    /**
     * Starts true so the toolbar's left button shows; only enableGesture with "backKey" changes
     * it.
     */
    private boolean backKeyEnabled = true;
    /**
     * Fades from half to zero opacity over 250 ms and is attached to the progress bar when loading
     * reaches 100.
     */
    private Animation fadeAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_sales_page, container,
                false);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.global_color);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setNestedScrollingEnabled(true);
        // Pull-to-refresh stays off until enableGesture, enablePullToRefresh,
        // setPullToRefreshStatus or the "pullToRefresh" argument in onPageFinished turns it on.
        refreshLayout.setEnabled(false);
        View webView = rootView.findViewById(R.id.webView);
        fadeAnimation = new AlphaAnimation(0.5f, 0);
        fadeAnimation.setDuration(250);
        progressBar = rootView.findViewById(R.id.pb);
        // The layout's webView must be the SDK WebView type for this cast; MallWebClient gets this
        // fragment as its host.
        setWebView(new MallWebClient((WebView) webView, this));
        actionBar = rootView.findViewById(R.id.custom_actionbar);
        topSpace = rootView.findViewById(R.id.top_space);
        // The action bar's height is known only after layout. This one-shot listener then gives
        // topSpace that height, and it removes itself first so later layouts don't resize the
        // space again.
        actionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                actionBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = topSpace.getLayoutParams();
                layoutParams.height = actionBar.getHeight();
                topSpace.setLayoutParams(layoutParams);
            }
        });
        if (!"prod".equals("prod")) {
            actionBar.getToolbar().setOnLongClickListener(SalesPageFragment::onToolbarLongClick);
        }
        // The toolbar is registered before the left button's visibility is set from
        // backKeyEnabled.
        setToolbar(actionBar.getToolbar());
        setLeftButtonVisible(backKeyEnabled);

        return rootView;
    }

    /**
     * Posts DebugEvent(1) on the app bus; returning true consumes the long click.
     */
    private static boolean onToolbarLongClick(View v) {
        App.getEventBus().post(new DebugEvent(1));
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The subscriber uses refreshLayout, which exists only between view creation and
        // onDestroyView, so registration spans exactly that range.
        App.getEventBus().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        App.getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveRefreshMsg(RefreshEvent event) {
        // Events whose isRefresh is false are ignored; otherwise the layout is shown and the same
        // onRefresh as a swipe runs.
        if (event.isRefresh()) {
            AppLogger.debug("SalesPageFragment", "onReceiveRefreshMsg");
            startRefresh();
            onRefresh();
        }
    }

    protected void setLeftButtonVisible(boolean visible) {
        setLeftButton(1, null, visible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs once the activity exists, with the refresh layout made visible
        // beforehand.
        startRefresh();
        loadPage(true);
    }

    @Override
    public StackInfo getStackInfo() {
        // Reads the StackInfo stored under "data" by PageBundle, so the fragment must be created
        // with those arguments.
        return getArguments().getParcelable("data");
    }

    @Override
    public RelativeLayout getRootView() {
        return rootView;
    }

    @Override
    public void setTitle(String title) {
        // Empty titles are dropped, as are titles that wholly match Patterns.WEB_URL, such as a
        // page whose title is only its address; the bar keeps its previous title.
        if (TextUtils.isEmpty(title)) return;
        final Pattern webUrl = Patterns.WEB_URL;
        final Matcher matcher = webUrl.matcher(title);
        if (matcher.matches()) return; // if title is a link

        // While loadFailed is set, page titles no longer replace what the bar shows.
        if (!loadFailed) {
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void handleNativeMenuClick(String action) {
        super.handleNativeMenuClick(action);
    }

    @Override
    public void enablePullToRefresh(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    @Override
    public void startRefresh() {
        // Only makes the layout visible; the spinner state is left to the SwipeRefreshLayout and
        // is ended in stopRefresh.
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // Cases are tried in order: 100 fades out and hides the bar; 95 dims it to half; 40
            // while hidden shows it again at full opacity; 40 while visible only updates the
            // value.
            if (progress == 100) {
                progressBar.setAnimation(fadeAnimation);
                progressBar.setVisibility(View.GONE);
            } else if (progress > 90) {
                progressBar.setAlpha(0.5f);
            } else if (View.GONE == progressBar.getVisibility()) {
                progressBar.setAlpha(1f);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageFinished(IWebView webView, String url) {
        super.onPageFinished(webView, url);
        // After each page finishes, slide-to-close is turned off and pull-to-refresh follows the
        // "pullToRefresh" argument, which defaults to false.
        manageGesture(false, "slideToClose");
        Bundle bundle = getArguments();
        if (bundle != null) {
            manageGesture(bundle.getBoolean("pullToRefresh", false), "pullToRefresh");
        }
    }

    @Override
    public void stopRefresh() {
        hideHUD();
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean enableGesture(boolean enable, String action) {
        AppLogger.debug("enableGesture enable:" + enable + " type:" + action);
        // Returns true only for "pullToRefresh". "backKey" updates the field and the button but
        // still returns false, and any other action changes nothing. The action must not be null.
        if (action.equals("pullToRefresh")) {
            refreshLayout.setEnabled(enable);
            return true;
        } else if (action.equals("backKey")) {
            backKeyEnabled = enable;
            setLeftButtonVisible(enable);
        }
        return false;
    }

    /**
     * Wraps the fields into a StackInfo. The bundle holds the class name under "fragment" and the
     * StackInfo under "data", the key getStackInfo reads.
     */
    public static Bundle PageBundle(String url, String title, String options) {
        StackInfo s = new StackInfo();
        s.setUrl(url);
        s.setTitle(title);
        s.setContext(options);
        return PageBundle(s);
    }

    public static Bundle PageBundle(StackInfo s) {
        Bundle bundle = new Bundle();
        bundle.putString("fragment", SalesPageFragment.class.getName());
        bundle.putParcelable("data", s);
        return bundle;
    }

    @Override
    public void setPullToRefreshStatus(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    @Override
    public void setWebViewStyle(boolean hide) {
        // Hiding makes the space GONE so it takes no room; otherwise it is INVISIBLE and keeps the
        // height copied from the action bar as a blank gap.
        topSpace.setVisibility(hide? View.GONE: View.INVISIBLE);
    }
}
