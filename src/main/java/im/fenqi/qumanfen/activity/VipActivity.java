/*
 * Shows the signed-in user's VIP level screen: onCreate builds the toolbar, binds the views,
 * requests the level configuration and reports a page event. The user's own level data comes from
 * the intent extra that getNewIntent stores, and the server supplies the list of level configs.
 * bindLevelInfo combines both to fill the avatar progress, name, experience text, a pager of level
 * pages and a level indicator tied to that pager. Page changes are reported with the first level
 * of the selected page.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.adapter.VipLevelPagerAdapter;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.UserLevelInfo;
import im.fenqi.qumanfen.model.VipLevelInfo;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.server.UbtReporter;
import im.fenqi.qumanfen.util.CommonUtils;
import im.fenqi.qumanfen.view.AvatarProgressView;
import im.fenqi.qumanfen.view.UserLevelIndicatorView;

import java.util.List;

public class VipActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.user_level_indicator)
    UserLevelIndicatorView mUserLevelIndicator;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.avatar_pv)
    AvatarProgressView mAvatarPv;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_exp_multiplier)
    TextView mTvExpMutiplier;
    @BindView(R.id.tv_level_value)
    TextView mTvLevelValue;

    /**
     * This screen's own toolbar title, also the source of getPageName.
     */
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // Must run before the page event below, since getPageName reads the title this sets;
        // ButterKnife.bind must run before bindLevelInfo, which uses the bound views.
        initToolbar();
        ButterKnife.bind(this);
        loadLevelInfo();
        UbtReporter.getInstance().onPageEvent(getPageName(), "趣满分-我的等级");
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatusBarUtils.setLightStatusBar(this, false);
    }

    private void loadLevelInfo() {
        // Logged-out users send no request, so the views keep their layout contents.
        if (!AccountManager.isLogin()) {
            return;
        }
        // Responses that failed or carry no data are dropped by isResultValid, so bindLevelInfo
        // never sees them and nothing here reacts; errors only print the trace and call
        // dismissProgress.
        QumanfenApi.getVipLevelInfo(AccountManager.getUserId())
                .compose(RxTransformers.doApi(this))
                .compose(RxTransformers.loading(this))
                .filter(VipActivity::isResultValid)
                .subscribe(this::onLevelInfoResult, this::onLevelInfoError);
    }

    private static boolean isResultValid(Result r) {
        return r.isSuccess() && r.getData() != null;
    }

    private void onLevelInfoResult(Result result) {
        // The cast relies on the level-info request carrying a VipLevelInfo as its data.
        bindLevelInfo((VipLevelInfo) result.getData());
    }

    private void onLevelInfoError(Throwable throwable) {
        throwable.printStackTrace();
        dismissProgress();
    }

    /**
     * Rounds curLevel up to the next multiple of 20 strictly above it, capped at maxLevel. With
     * maxLevel 59 the loop tries 20 and 40: level 25 gives 40, level 20 also gives 40, and level
     * 45 passes both and gets 59. A maxLevel under 20 skips the loop and returns maxLevel.
     */
    private int nextLevelThreshold(int maxLevel, int curLevel) {
        int maxThreshold = maxLevel / 20;
        for (int i = 1; i <= maxThreshold; i++) {
            int nextMax = i * 20;
            if (curLevel < nextMax) return nextMax;
        }
        return maxLevel;
    }

    private void bindLevelInfo(VipLevelInfo vipLevelInfo) {
        Intent intent = getIntent();
        UserLevelInfo userLevelInfo = intent.getParcelableExtra("entry_data");
        // Both the intent extra and the server data are needed; if either is missing, nothing is
        // bound.
        if (userLevelInfo == null || vipLevelInfo == null) return;
        int curLevel = userLevelInfo.getCurrentLevel();
        // Progress counts levels within the current group of four; level 6 gives 2.
        mAvatarPv.setProgress(curLevel % 4);

        String avatarUrl = userLevelInfo.getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Failed loads and cleared resources are ignored, so the view keeps whatever avatar
            // bitmap it already had.
            Glide.with(this).asBitmap().load(avatarUrl).into(new CustomViewTarget<AvatarProgressView, Bitmap>(mAvatarPv) {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    this.getView().setAvatar(bitmap);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {

                }

                @Override
                protected void onResourceCleared(Drawable drawable) {

                }
            });
        } else {
            mAvatarPv.setAvatar(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_avatar));
        }
        mTvName.setText(userLevelInfo.getUserName());

        String expMutiplier = userLevelInfo.getExpMultiplier();
        // A multiplier of one is hidden whether it is sent as "1" or "1.0"; "1.5" is shown as
        // x1.5.
        if (!TextUtils.isEmpty(expMutiplier) && !"1".equals(expMutiplier) && !"1.0".equals(expMutiplier)) {
            mTvExpMutiplier.setVisibility(View.VISIBLE);
            mTvExpMutiplier.setText(String.format("x%s", expMutiplier));
        } else {
            mTvExpMutiplier.setVisibility(View.GONE);
        }

        String expVal = getString(R.string.current_level_exp_value, userLevelInfo.getCurrentExp());

        SpannableString spannableString = new SpannableString(expVal);
        CharacterStyle bigSize = new RelativeSizeSpan(1.5f);
        CharacterStyle bold = new StyleSpan(Typeface.BOLD);
        // Enlarges and bolds all but the last three characters, so the formatted string must be at
        // least three characters long.
        spannableString.setSpan(bigSize, 0, expVal.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(bold, 0, expVal.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvLevelValue.setText(spannableString);

        List<VipLevelInfo.Level> levelConfigs = vipLevelInfo.levelConfigs;
        // The last list index is passed as maxLevel: with 61 configs, maxLevel is 60, and level 25
        // gives a threshold of 40.
        int nextThreshold = nextLevelThreshold(vipLevelInfo.levelConfigs.size() - 1, curLevel);
        // Removes positions after nextThreshold from the server list itself, so the adapter and
        // title map see only positions 0 to 40 in that example, 41 entries. When the threshold is
        // the last index, the range is empty and nothing is removed.
        levelConfigs.subList(nextThreshold + 1, vipLevelInfo.levelConfigs.size()).clear();

        // Each page covers four levels, matching the grouping by four used for progress, titles
        // and page events.
        VipLevelPagerAdapter adapter = new VipLevelPagerAdapter(vipLevelInfo, userLevelInfo, 4);
        mViewpager.setAdapter(adapter);
        mViewpager.setPageMargin(DensityUtils.dp2px(5.0f));
        mViewpager.addOnPageChangeListener(this);

        SparseArray<String> levelTitleMap = new SparseArray<>();
        for (VipLevelInfo.Level level : vipLevelInfo.levelConfigs) {
            if (level.getLevel() % 4 == 0) {
                levelTitleMap.put(level.getLevel(), level.getTitle());
            }
        }
        mUserLevelIndicator.initConfigs(0, nextThreshold, curLevel, 4,
                levelTitleMap);
        mUserLevelIndicator.setupWithViewPager(mViewpager);

    }

    private void initToolbar() {
        // 用ToolBar作为ActionBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        titleView.setText("我的等级");
        setSupportActionBar(toolbar);
        // Tints the back arrow white for this screen's own toolbar.
        toolbar.setNavigationIcon(CommonUtils.getTintDrawable(R.mipmap.ic_arrow_back,
                ColorStateList.valueOf(Color.WHITE)));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // 去掉App的title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * 页面名字，用于ubt分析
     * <p>
     * 默认用页面的标题
     *
     * @return 页面名字
     */
    @Override
    protected String getPageName() {
        // Normally returns the fixed title set in initToolbar.
        String title = titleView.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return super.getPageName();
    }

    /**
     * Stores the user level data under the key that bindLevelInfo reads; the intent is built with
     * the application context.
     */
    public static Intent getNewIntent(UserLevelInfo userLevelInfo) {
        Intent intent = new Intent(App.getInstance(), VipActivity.class);
        intent.putExtra("entry_data", userLevelInfo);
        return intent;
    }

    /**
     * An empty callback that ViewPager.OnPageChangeListener requires.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Page pos starts at level pos*4, so page 2 reports Level:8.
        UbtReporter.getInstance().onViewEvent("用户等级介绍", "scroll", "Level:" + pos * 4);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
