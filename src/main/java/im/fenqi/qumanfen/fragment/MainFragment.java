/*
 * Home fragment that hosts the tab pager and runs the side tasks of the home screen. onCreateView
 * binds the views, builds the pager and tabs from the MainTabs singleton, selects any tab parked
 * in the arguments, registers on the event bus, and starts the red-dot refresh, the promotion load
 * and the resource preload. onDestroyView unregisters from the bus and unbinds the views. Page
 * lifecycle, re-login and page events are forwarded to MainPagerAdapter. A tab can be selected by
 * a direct call, by a TabEvent on the bus, or by a StackInfo stored under "index".
 */
package im.fenqi.qumanfen.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.bugly.Bugly;

import im.fenqi.common.utils.LogUtils;
import im.fenqi.common.view.NoScrollViewPager;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.cache.ResourceCache;
import im.fenqi.qumanfen.event.RedDotStatusEvent;
import im.fenqi.qumanfen.event.TabEvent;
import im.fenqi.qumanfen.fragment.dialog.PromotionDialog;
import im.fenqi.qumanfen.model.PromotionInfo;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.rx.EmptyOnError;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.server.LocationTracker;
import im.fenqi.qumanfen.ui.main.MainPagerAdapter;
import im.fenqi.qumanfen.ui.main.MainTabs;
import im.fenqi.qumanfen.util.CommonUtils;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.util.RedDotUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainFragment extends BaseFragment {
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    private MainTabs tabConfig;
    /**
     * Null until onCreateView runs; the forwarding methods check it and log instead of throwing.
     */
    private MainPagerAdapter pagerAdapter;

    @BindView(R.id.viewpager)
    NoScrollViewPager mViewPager;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Must be assigned before setupViewPager and setupTabs, which both read its size.
        tabConfig = MainTabs.getInstance();
        setupViewPager();
        setupTabs();
        // A link routed before the tabs existed parked its tab here (MainActivity.resetStacks).
        if (getArguments() != null) {
            selectParkedTab(getArguments());
        }

        // Paired with the unregister call in onDestroyView, so TabEvent and RedDotStatusEvent
        // arrive only while the view exists.
        App.getEventBus().register(this);

        RedDotUtils.redDotStatusChanged();

        loadPromotion();
        updateResources();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the location permission through PermissionUtils on every resume and handles each
        // emitted result in onLocationPermissionResult.
        PermissionUtils.handle(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .subscribe(this::onLocationPermissionResult);
    }

    private void onLocationPermissionResult(Integer result) {
        // Tracking starts only when permission is granted and no last known location exists; an
        // existing location is only logged.
        if (result == PackageManager.PERMISSION_GRANTED) {
            Location location = LocationTracker.getInstance().getLastKnownLocation();
            if (location == null) {
                LocationTracker.getInstance().startTrackLocation(getActivity());
            } else {
                LogUtils.d("MainFragment", "location: " + location.toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracking is stopped only when a last known location is present at pause time.
        Location location = LocationTracker.getInstance().getLastKnownLocation();
        if (location != null) {
            LogUtils.d("MainFragment", "location: " + location.toString());
            LocationTracker.getInstance().stopTrackLocation();
        }
    }

    private void setupViewPager() {
        // The tab layout is linked to the pager first; setupTabs later clears any existing tabs
        // and adds custom views.
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps every tab page alive: with 4 tabs the limit is 3, so all pages stay in memory.
        // With one tab the value is 0, which ViewPager raises to its minimum of 1.
        mViewPager.setOffscreenPageLimit(tabConfig.size() - 1);
        pagerAdapter = new MainPagerAdapter(getContext(), tabConfig, mViewPager, getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // The adapter serves both as the pager's data source and as its page change listener.
        mViewPager.addOnPageChangeListener(pagerAdapter);
    }

    private void setupTabs() {
        this.mTabLayout.removeAllTabs();
        // The tab strip is shown only when there is more than one tab; a single page hides it and
        // adds no tabs.
        if (tabConfig.size() > 1) {
            mTabLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < tabConfig.size(); i++) {
                mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabConfig.getTabItemView(getContext(), i)));
            }
        } else {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once after the activity is created and again after each re-login through onReLogin.
        refreshLoginState();
    }

    @Override
    public void onReLogin(LoginArgs loginArgs) {
        if (pagerAdapter != null) {
            pagerAdapter.onReLogin(loginArgs);
            refreshLoginState();
        } else {
            LogUtils.e("mAdapter is null!");
        }
    }

    /**
     * Refreshes the red-dot state and, when logged in, sets the Bugly user id to the current
     * account id.
     */
    private void refreshLoginState() {
        RedDotUtils.redDotStatusChanged();
        if (AccountManager.isLogin()) {
            Bugly.setUserId(getContext(), AccountManager.getUserId());
        }
    }

    public void refreshTabPages() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshPageFragments();
        } else {
            LogUtils.e("mAdapter is null!");
        }
    }

    @Override
    public void onPageEvent(int what, @Nullable Bundle bundle) {
        super.onPageEvent(what, bundle);
        LogUtils.d("MainFragment", "onPageEvent");
        // A what == 1 event with a bundle may carry a parked tab, which is selected before the
        // adapter sees the event.
        if (what == 1 && bundle != null) {
            selectParkedTab(bundle);
        }
        if (pagerAdapter != null) {
            pagerAdapter.onPageEvent(what, bundle);
        } else {
            LogUtils.e("mAdapter is null!");
        }
    }

    private void selectParkedTab(Bundle bundle) {
        // "index" holds a StackInfo whose group id names the tab; the key is removed after use so
        // the same bundle cannot select it again.
        StackInfo stackInfo = bundle.getParcelable("index");
        if (stackInfo != null) {
            setCurrentTab(stackInfo.getGroupId());
            bundle.remove("index");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d("onSaveInstanceState");
    }

    /**
     * Returns the adapter's result for the tab id, or -1 when the pager has not been built yet.
     */
    public int setCurrentTab(String id) {
        if (pagerAdapter != null) {
            return pagerAdapter.setCurrentTab(id);
        } else {
            LogUtils.e("mAdapter is null!");
            return -1;
        }

    }

    /**
     * Bundle that names this class under "fragment", in the form PrivacyFragment passes to
     * pushStack to open this page.
     */
    public static Bundle PageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("fragment", MainFragment.class.getName());
        return bundle;
    }

    /**
     * Bus subscriber that lets other components switch tabs by posting a TabEvent.
     */
    @Subscribe
    public void setCurrentTab(TabEvent event) {
        setCurrentTab(event.tabId);
    }

    /**
     * The red-dot event is received but ignored here.
     */
    @Subscribe
    public void onRedDotStatusChangedEvent(RedDotStatusEvent event) {
    }

    /**
     * After the base class has reported and set pageVisible, tells the adapter that the main page
     * has started.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        if (pagerAdapter != null) {
            pagerAdapter.onMainPageStart();
        }
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        if (pagerAdapter != null) {
            pagerAdapter.onMainPageEnd();
        }
    }

    public void updateResources() {
        // Fetches the web manifest through doApiQuiet, preloads each entry on success, and
        // swallows errors with EmptyOnError.
        QumanfenApi.getWebManifest()
                .compose(RxTransformers.<JsonObject>doApiQuiet(this))
                .subscribe((result) -> {
                    preloadResources(result);
                }, EmptyOnError.INSTANCE);
    }

    /**
     * Keys are ignored; each value is read with getAsString, so values must be string primitives,
     * and each URL is handed to ResourceCache.loadInexistence.
     */
    private static void preloadResources(JsonObject resources) {
        Iterator<Map.Entry<String, JsonElement>> ite = resources.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, JsonElement> entry = ite.next();
            String url = entry.getValue().getAsString();
            ResourceCache.getInstance().loadInexistence(url);
        }
    }

    private void loadPromotion() {
        // Skipped for logged-out users; requestPromotionInfo checks login again after the delay.
        if (!AccountManager.isLogin()) {
            return;
        }
        // Waits 1500 ms on the computation scheduler before requesting, and only results that pass
        // isPromotionAvailable reach showPromotionDialog.
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .flatMap((aLong) -> {
                    return requestPromotionInfo(aLong);
                })
                .compose(RxTransformers.<Result>doApiQuiet(this))
                .filter((result) -> isPromotionAvailable(result))
                .subscribe((result) -> {
                    showPromotionDialog(result);
                }, Throwable::printStackTrace);
    }

    /**
     * If the user logged out during the delay, a local Result with status 1 and no data is emitted
     * instead of calling the API.
     */
    private static ObservableSource<? extends Result> requestPromotionInfo(Long aLong) {
        if (AccountManager.isLogin()) {
            return QumanfenApi.getHomePromotionInfo(AccountManager.getUserId());
        } else {
            Result<List<PromotionInfo>> result = new Result<>();
            result.setStatus(1);
            return Observable.just(result);
        }
    }

    /**
     * Requires both a successful result and a non-empty data collection; the raw cast treats the
     * data as a Collection.
     */
    private static boolean isPromotionAvailable(Result result) {
        return result.isSuccess() && !CommonUtils.isCollectionEmpty((Collection) result.getData());
    }

    private void showPromotionDialog(Result result) {
        // Only the first promotion in the list is used; isPromotionAvailable has already ensured
        // the list is not empty.
        final PromotionInfo promotionInfo = ((List<PromotionInfo>) result.getData()).get(0);
        final String alertUrl = promotionInfo.getAlertUrl();
        if (TextUtils.isEmpty(alertUrl)) {
            return;
        }
        Glide.with(this)
                .load(alertUrl)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Visibility is checked when the image arrives, not when it was requested,
                        // so no dialog appears if the page ended during the load.
                        if (isPageVisible()) {
                            new PromotionDialog.PromotionBuilder()
                                    .setDrawable(resource)
                                    .setDirectUrl(promotionInfo.getDirectUrl())
                                    .create()
                                    .show(MainFragment.this, "PromotionDialog");
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; unbind then nulls the bound views.
        App.getEventBus().unregister(this);
        unbinder.unbind();
    }
}
