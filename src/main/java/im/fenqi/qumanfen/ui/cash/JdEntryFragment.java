/*
 * Builds a native home screen as one RecyclerView list filled from server results. Loading starts
 * when the page becomes visible. If no activity is attached yet, the load waits until the view
 * exists. It fetches the page info first, then, depending on that page's main status, also banners
 * and the user level, and flattens them into a list of mixed item types shown by a
 * MultiTypeAdapter. The main status kept from the last render also decides what a card click does.
 * Pull-to-refresh is allowed only while the list sits at its top.
 */
package im.fenqi.qumanfen.ui.cash;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.api.ApiConfig.ApiUrls;
import im.fenqi.qumanfen.fragment.BaseFragment;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.fragment.dialog.CommonDialogFragment;
import im.fenqi.qumanfen.fragment.marker.FragmentMarker;
import im.fenqi.qumanfen.model.BannerInfo;
import im.fenqi.qumanfen.model.CashCardInfo;
import im.fenqi.qumanfen.model.CashPageBtnAction;
import im.fenqi.qumanfen.model.CashPageInfo;
import im.fenqi.qumanfen.model.JdEntryListInfo;
import im.fenqi.qumanfen.model.PrivilegeInfo;
import im.fenqi.qumanfen.model.RecommendProduct;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.model.UserLevelInfo;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.server.UbtReporter;
import im.fenqi.qumanfen.util.ToastUtils;
import im.fenqi.qumanfen.view.ScrollWatcher;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 原生首页
 */
public class JdEntryFragment extends BaseFragment implements FragmentMarker {
    /**
     * Cleared in onDestroyView, which nulls the bound view fields below.
     */
    private Unbinder unbinder;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.vs_full_failure)
    ViewStub mVsFullFailure;
    @BindView(R.id.vs_recommend_another)
    ViewStub mVsRecommendAnother;
    @BindView(R.id.rv)
    RecyclerView mRv;

    /**
     * Added hidden in initViews; renderHome shows it only when the main status is 2.
     */
    private MenuItem amountMenuItem;

    /**
     * Created once in the constructor so the same list object outlives view re-creation; each new
     * adapter is pointed at it, and renderContent clears and refills it.
     */
    private Items items;
    private MultiTypeAdapter adapter;

    /**
     * Load deferred by onPageStart when no activity is attached; onViewCreated runs it once and
     * clears it.
     */
    private Runnable pendingAction;

    /**
     * Main status of the last rendered page, -1 until the first successful load; handleBtnAction
     * reads it to decide whether a url action first files an open-card application.
     */
    private int mainStatus = -1;

    public JdEntryFragment() {
        items = new Items();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jd_entry, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.d("JdEntryFragment", "onViewCreated");
        // Views and adapter must exist before the deferred load runs, because its result renders
        // into them.
        initViews();
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();

        // With no activity the status bar cannot be set, so the load is deferred; that deferred
        // load shows a progress dialog, while the direct path does not.
        if (getActivity() != null) {
            StatusBarUtils.setLightStatusBar(getActivity(), true);
            loadHomePage(false);
        } else {
            pendingAction = this::reloadWithProgress;
        }
    }

    private void reloadWithProgress() {
        loadHomePage(true);
    }

    @SuppressLint({"AlwaysShowAction", "ClickableViewAccessibility"})
    private void initViews() {
        mTitle.setText(R.string.jd_entry);

        // The item is added each time views are built and stays hidden until a status-2 page is
        // rendered.
        amountMenuItem = mToolbar.getMenu().add(getString(R.string.wanna_increase_amount));
        amountMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        amountMenuItem.setOnMenuItemClickListener(this::onMenuItemClick);
        amountMenuItem.setVisible(false);

        // A pull reloads without a progress dialog; hideLoading ends the refresh animation when
        // the load finishes.
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        mRv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MultiTypeAdapter();
        adapter.register(UserLevelInfo.class, new UserLevelViewBinder());
        adapter.register(CashCardInfo.class, new HomeCardViewBinder(this::onCardClick));
        adapter.register(BannerList.class, new BannerViewBinder(this));
        adapter.register(String.class, new BottomListTitleViewBinder());
        adapter.register(RecommendProduct.class, new RecommendViewBinder(getFragmentManager()));
        adapter.register(PrivilegeInfo.class, new PrivilegeViewBinder());
        adapter.setItems(items);
        mRv.setAdapter(adapter);

        // Hands the snap routine and the list to ScrollWatcher.
        ScrollWatcher watcher = new ScrollWatcher(JdEntryFragment::snapScrollToTop, mRv);
        watcher.watch();

        // Both the list and the inflated recommend stub turn pull-to-refresh on or off by whether
        // they can still scroll up.
        mRv.setOnTouchListener(this::onListTouch);
        mVsRecommendAnother.setOnInflateListener(this::onAnotherInflated);
    }

    private boolean onMenuItemClick(MenuItem item) {
        pushStack(ApiUrls.INCREASE_AMOUNT_PAGE);
        return true;
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadHomePage(false);
    }

    /**
     * Reports the card title, then asks the server for this card's action behind a loading dialog;
     * failed or empty results are dropped by the filter without any message.
     */
    private void onCardClick(CashCardInfo info) {
        UbtReporter.getInstance().onClickEvent(info.getCardTitle());

        QumanfenApi.getJdHomePageBtnAction(AccountManager.getUserId(), info.getId())
                .compose(RxTransformers.doApi(this))
                .compose(RxTransformers.loading(this))
                .filter(JdEntryFragment::isSuccessfulResult)
                .subscribe(this::handleBtnAction, JdEntryFragment::logError);
    }

    private static boolean isSuccessfulResult(Result result) {
        return result.isSuccess() && result.getData() != null;
    }

    /**
     * A "url" action opens the page, but when mainStatus is 0 it first files an open-card
     * application with card id 0 and opens the page only if that succeeds. An "alert" shows a
     * dialog titled with the value and one button. Any other type shows the value as a toast.
     */
    private void handleBtnAction(Result<CashPageBtnAction> result) {
        CashPageBtnAction action = result.getData();
        String value = action.getValue();

        if ("url".equals(action.getType())) {
            if (mainStatus == 0) {
                applyOpenCard(0, value);
            } else {
                openPage(value);
            }
        } else if ("alert".equals(action.getType())) {
            new CommonDialogFragment.Builder()
                    .setTitle(value)
                    .setPositiveButton(R.string.get_it, null)
                    .create()
                    .show(this, "alert");
        } else {
            ToastUtils.show(value);
        }
    }

    private static void logError(Throwable throwable) {
        AppLogger.e("JdEntryFragment", throwable);
    }

    /**
     * Snaps to the bottom edge of the first child when the list is scrolled more than half of that
     * child's height but not all of it. For example, with a 200px child, a scroll offset of 130
     * animates from 130 to 200 over 300 ms; an offset of 90 or 200 is left as it is.
     */
    private static void snapScrollToTop(RecyclerView rv) {
        View firstChild = rv.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        int height = firstChild.getHeight();
        if (height == 0) return;

        int y = rv.computeVerticalScrollOffset();
        if (y > height / 2 && y < height) {
            ValueAnimator animator = ValueAnimator
                        .ofInt(y, height)
                        .setDuration(300);
            animator.addUpdateListener(animation -> applyScrollAnimation(rv, animation));
            animator.start();
        }
    }

    /**
     * scrollBy is relative, so each frame scrolls by the gap between the animated target and the
     * current offset; an animated 160 with offset 130 scrolls 30, landing exactly on the target.
     */
    private static void applyScrollAnimation(RecyclerView rv, ValueAnimator animation) {
        rv.scrollBy(0, (Integer) animation.getAnimatedValue() - rv.computeVerticalScrollOffset());
    }

    /**
     * canScrollVertically(-1) is false only at the top, so refresh is enabled only there;
     * returning false leaves the touch to the list itself.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        if (mSwipeRefreshLayout != null) {
            boolean enable = !v.canScrollVertically(-1);
            mSwipeRefreshLayout.setEnableRefresh(enable);
        }
        return false;
    }

    private void onAnotherInflated(ViewStub stub, View view) {
        view.setOnTouchListener(this::onAnotherTouch);
    }

    /**
     * Same gating for the inflated recommend view.
     */
    private boolean onAnotherTouch(View v, MotionEvent event) {
        boolean enable = !v.canScrollVertically(-1);
        mSwipeRefreshLayout.setEnableRefresh(enable);
        return false;
    }

    /**
     * Returns silently when not logged in. The page info drives which extra requests run. The
     * filter drops the result when the first response failed. doFinally hides the dialog and ends
     * the refresh on success, error or a filtered-out result. Errors are only printed.
     */
    private void loadHomePage(boolean showProgress) {
        if (!AccountManager.isLogin()) {
            return;
        }
        User user = AccountManager.getUser();
        QumanfenApi.getJdHomePageInfo(user.getId())
                .flatMap(result -> JdEntryFragment.fetchHomeData(user, result))
                .compose(RxTransformers.doApi(this))
                .filter(JdEntryFragment::hasValidData)
                .doOnSubscribe(d -> onLoadSubscribed(showProgress, d))
                .doFinally(this::hideLoading)
                .subscribe(results -> this.renderHome(user, results), Throwable::printStackTrace);
    }

    /**
     * Statuses 0, 1, 3 and 4 return [page, banners]; status 2 returns [page, banners, user level];
     * any other status, or a failed page result, returns just [page]. Zip waits for every request,
     * so one failing extra request fails the whole load.
     */
    private static ObservableSource<? extends Result[]> fetchHomeData(User user, Result<CashPageInfo> result) {
        CashPageInfo info = result.getData();
        if (!result.isSuccess() || info == null) {
            return Observable.just(new Result[]{result});
        }
        switch (info.getMainStatus()) {
            case 0:
            case 1:
            case 3:
            case 4:
                return Observable.zip(
                        Observable.just(result),
                        QumanfenApi.getHomeBannerInfo(user.getId()),
                        JdEntryFragment::pairResults);
            case 2:
                return Observable.zip(
                        Observable.just(result),
                        QumanfenApi.getHomeBannerInfo(user.getId()),
                        QumanfenApi.getUserLevel(user.getId()),
                        JdEntryFragment::tripleResults);
            default:
                return Observable.just(new Result[]{result});
        }
    }

    private static Result[] pairResults(Result a, Result b) {
        return new Result[]{a, b};
    }

    private static Result[] tripleResults(Result a, Result b, Result c) {
        return new Result[]{a, b, c};
    }

    /**
     * Only the first result is checked; banner and user-level results pass even if they failed.
     */
    private static boolean hasValidData(Result[] results) {
        if (results.length < 1) {
            return false;
        }
        return results[0].isSuccess() && results[0].getData() != null;
    }

    private void onLoadSubscribed(boolean showProgress, Disposable d) {
        if (showProgress) {
            showProgress();
        }
    }

    /**
     * Saves the page's app id on the user. mainStatus is stored before the switch, so a status
     * outside 0–4 is recorded but renders nothing and leaves the menu as it was. For status 2 with
     * three results, the menu item shows and the user-level row comes first.
     */
    private void renderHome(User user, Result[] results) {
        CashPageInfo info = (CashPageInfo) results[0].getData();
        List<BannerInfo> banners = results.length > 1 ? (List<BannerInfo>) results[1].getData() : null;

        user.setAppId(info.getAppId());
        AccountManager.setUser(user);

        mainStatus = info.getMainStatus();
        switch (mainStatus) {
            case 0:
            case 1:
            case 3:
            case 4:
                amountMenuItem.setVisible(false);
                renderContent(info, banners, null);
                UbtReporter.getInstance().onPageEvent("原生-首页-意向金", getPageName());
                break;
            case 2:
                amountMenuItem.setVisible(true);
                renderContent(info, banners, results.length > 2 ? (UserLevelInfo) results[2].getData() : null);
                UbtReporter.getInstance().onPageEvent("原生-首页-提现", getPageName());
                break;
        }


    }

    /**
     * Does nothing when logged out; the url is opened only when the application result reports
     * success.
     */
    private void applyOpenCard(int cardId, String url) {
        if (!AccountManager.isLogin()) {
            return;
        }
        QumanfenApi
                .createOpenCardApply(AccountManager.getUserId(), cardId)
                .compose(RxTransformers.doApi(this))
                .compose(RxTransformers.loading(this))
                .subscribe(result -> openUrlIfSuccess(url, result), e -> onLoadError(e));
    }

    private void openUrlIfSuccess(String url, Result apiModelResult) {
        if (apiModelResult.isSuccess()) {
            openPage(url);
        }
    }

    /**
     * Hides the loading state on the error path so the dialog and refresh indicator do not stay
     * up.
     */
    private void onLoadError(Throwable throwable) {
        throwable.printStackTrace();
        hideLoading();
    }

    /**
     * Visibility is set before the null check, so a null info still shows the list with its old
     * items. Rows are rebuilt in this order: user level, cards, banners, recommend sections,
     * privilege sections; the full refresh redraws every row.
     */
    private void renderContent(CashPageInfo info, List<BannerInfo> banners, UserLevelInfo userLevelInfo) {
        mRv.setVisibility(View.VISIBLE);
        mVsFullFailure.setVisibility(View.GONE);
        mVsRecommendAnother.setVisibility(View.GONE);

        if (info == null) {
            return;
        }

        items.clear();
        if (userLevelInfo != null) {
            items.add(userLevelInfo);
        }
        if (!ActivityUtils.isCollectionEmpty(info.getCards())) {
            items.addAll(info.getCards());
        }
        addSections(banners, info.getRecommend(), info.getPrivilege());
        adapter.notifyDataSetChanged();
    }

    /**
     * Each section adds its title string, drawn by the String binder, followed by its items. Null
     * or empty sections are skipped so no title appears without rows. Recommends [A with 2
     * products, B empty] add A's title and its 2 products only.
     */
    private void addSections(
            List<BannerInfo> banners,
            List<JdEntryListInfo<RecommendProduct>> recommends,
            List<JdEntryListInfo<PrivilegeInfo>> privileges) {
        if (!ActivityUtils.isCollectionEmpty(banners)) {
            items.add(new BannerList(banners));
        }

        if (!ActivityUtils.isCollectionEmpty(recommends)) {
            for (JdEntryListInfo<RecommendProduct> s : recommends) {
                if (s == null || s.getContent() == null || s.getContent().isEmpty()) {
                    continue;
                }
                items.add(s.getTitle());
                items.addAll(s.getContent());
            }
        }

        if (!ActivityUtils.isCollectionEmpty(privileges)) {
            for (JdEntryListInfo<PrivilegeInfo> s : privileges) {
                if (s == null || s.getContent() == null || s.getContent().isEmpty()) {
                    continue;
                }
                items.add(s.getTitle());
                items.addAll(s.getContent());
            }
        }
    }

    /**
     * Shared by doFinally and the error paths; it clears both the dialog and the pull-to-refresh
     * indicator.
     */
    private void hideLoading() {
        dismissProgress();
        mSwipeRefreshLayout.finishRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Null or empty urls are ignored; pages are pushed under a fixed group id.
     */
    private void openPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        StackInfo stackInfo = new StackInfo();
        stackInfo.setUrl(url);
        stackInfo.setGroupId("common-group-id");

        pushStack(SalesPageFragment.PageBundle(stackInfo));
    }

    /**
     * The fragment reads no arguments, so an empty bundle is enough.
     */
    public static Bundle build() {
        return new Bundle();
    }

    @Override
    protected String getPageName() {
        return "示例应用-原生首页";
    }
}
