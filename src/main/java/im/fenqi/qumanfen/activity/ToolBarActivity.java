/*
 * Gives subclasses a shared custom toolbar above their own layout. The int setContentView wraps
 * the subclass layout in a vertical, window-fitting CustomInsetsLinearLayout below the inflated
 * custom_actionbar. It then makes that toolbar the support action bar, with a back arrow and a
 * title taken from initTitle. Both setTitle overloads and getPageName use the title view, so they
 * work only after setContentView(int) has run.
 */
package im.fenqi.qumanfen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import im.fenqi.common.utils.KeyboardUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.view.CustomInsetsLinearLayout;

public abstract class ToolBarActivity extends BaseActivity {

    private static final String TAG = "ToolBarActivity";

    /**
     * Assigned in initToolbar, so it stays null until setContentView(int) has been called.
     */
    private TextView titleView;
    protected Toolbar toolbar;

    @Override
    public void setContentView(int layoutResId) {
        CustomInsetsLinearLayout root = new CustomInsetsLinearLayout(this);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);

        // 添加自定义toolbar
        View actionBarView = getLayoutInflater().inflate(R.layout.custom_actionbar, root, false);
        root.addView(actionBarView);
        // 添加具体内容
        root.addView(getLayoutInflater().inflate(layoutResId, root, false));
        // This passes a View, so the View overload runs, not this int override.
        // initToolbar must follow it, because findViewById only finds the toolbar once
        // the root is the content.
        setContentView(root);
        initToolbar();
    }

    /**
     * 初始化toolbar和标题
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        // With the default initTitle the value is an empty string, which clears any text the
        // layout gave the title view.
        setTitle(initTitle());

        // 设置ActionBar
        // 用ToolBar作为ActionBar
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // 去掉App的title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void onNavigationClick(View view) {
        KeyboardUtils.hiddenIMM(ToolBarActivity.this);
        onBackPressed();
    }

    public void setTitle(String value) {
        // 文字一样，拒绝重新布局
        String oldTitle = this.titleView.getText().toString();
        // Null leaves the current title as it is.
        if (value != null && !value.equals(oldTitle)) {
            this.titleView.setText(value);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        // Ids of zero or below are ignored, so setTitle(0) keeps the title instead of failing in
        // getString.
        if (titleResId > 0) {
            setTitle(getString(titleResId));
        }
    }

    /**
     * 页面名字，用于ubt分析
     *
     * 默认用页面的标题
     *
     * @return 页面名字
     */
    @Override
    protected String getPageName() {
        // Trimmed so that a whitespace-only title counts as empty; a title of " " falls back to
        // super.getPageName().
        String title = titleView.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return super.getPageName();
    }

    /**
     * Override to supply the first title; it is read once, during setContentView(int).
     */
    protected String initTitle() {
        return "";
    }
}
