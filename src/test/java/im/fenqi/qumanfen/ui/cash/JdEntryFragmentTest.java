/*
 * Tests the cash home list on the main screen: which rows the backend's answers produce and what
 * each button, product and banner opens. openHome opens the main screen, waits for the rows to
 * load and dismisses any promotion dialog. Rows are then found by their visible text with
 * MainScreenDriver.find. applicationTo sets a user's application to a given status.
 * Pull-to-refresh or a fresh openHome then shows the rows for that status, so tests change the
 * status before reloading.
 */
package im.fenqi.qumanfen.ui.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.MainScreenDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.model.WxUserInfo;

/** A tall screen, so the home list lays out all its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class JdEntryFragmentTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    private static MainActivity openHome() {
        MainActivity main = MainScreenDriver.open(null).get();
        // The long wait gives the home requests time to fill the list before the promotion dialog
        // is looked for.
        AppDriver.idle(2500);
        dismissPromotion(main);
        return main;
    }

    private static void dismissPromotion(MainActivity main) {
        DialogFragment promotion = (DialogFragment) MainScreenDriver.tagged(main, "PromotionDialog");
        // The promotion dialog may not be shown, and then the lookup returns null and nothing is
        // dismissed.
        if (promotion != null) {
            // dismissAllowingStateLoss still dismisses if the activity's state has already been
            // saved.
            promotion.dismissAllowingStateLoss();
            AppDriver.idle(100);
        }
    }

    private static View home(MainActivity main) {
        return main.findViewById(R.id.rv);
    }

    // the cash home shows the backend's cards, banners, products and privileges, and a pull reloads it (level row once approved)
    @Test
    public void homeShowsTheServedRowsAndPullToRefreshReloadsThem() throws Exception {
        User user = MainScreenDriver.login();
        MainActivity main = openHome();
        List<String> texts = AppDriver.texts(home(main));
        // The full text list is the assertion message, so a failure shows everything the list did
        // show.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("趣满分现金卡", "50000", "最高可借(元)",
                "立即开通", "最快3分钟放款", "为你推荐", "速借宝", "安心分期", "低息", "分期", "商城特权", "新人礼包")));
        ViewPager banners = main.findViewById(R.id.vp_ad);
        // More than one banner page is served, which the last test relies on to open two different
        // pages.
        assertTrue(banners.getAdapter().getCount() > 1);

        // Status 50 replaces the new-user rows with the approved ones: level, available credit,
        // withdraw button and privileges.
        MainScreenDriver.applicationTo(user, 50);
        MainScreenDriver.pullDown(main.findViewById(R.id.refreshLayout));
        AppDriver.idle(2500);
        texts = AppDriver.texts(home(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lv4 青铜", "距下一等级还需10经验值",
                "20000", "可用额度(元)", "立即提现", "免息券", "会员折扣")));
        assertFalse(texts.contains("新人礼包"));
        // once cash can be drawn the menu offers an increase; each card's button keeps its own colour
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("我要提额"));
        GradientDrawable button = (GradientDrawable) MainScreenDriver.find(home(main), "立即提现").getBackground();
        // The withdraw button's background colour is asserted per card, so cards sharing one
        // drawable would show up here.
        assertEquals(Color.parseColor("#FF6A3C"), button.getColor().getDefaultColor());
    }

    // a new user's card button files the open-card application, then opens the card's page
    @Test
    public void cardButtonAppliesForTheCardThenOpensItsPage() throws Exception {
        User user = MainScreenDriver.login();
        MainActivity main = openHome();
        MainScreenDriver.find(home(main), "立即开通").performClick();
        AppDriver.idle(1500);

        // Pressing the open button files the application, which the backend then reports as status
        // 10.
        assertEquals(10, QumanfenApi.getJdHomePageInfo(user.getId()).blockingFirst().getData().getStatus());
        assertEquals("/h5/views/cash.html", MainScreenDriver.topPageUrl(main));
    }

    // the other answers: "alert" shows a dialog, a toast type shows a toast, "url" past status 0 opens the page without applying
    @Test
    public void cardButtonShowsDialogToastOrPageAsTheBackendAnswers() throws Exception {
        User user = MainScreenDriver.login();
        // Status 10 makes the card button read "审核中", and pressing it answers with an alert dialog
        // rather than a page.
        MainScreenDriver.applicationTo(user, 10);
        MainActivity main = openHome();
        MainScreenDriver.find(home(main), "审核中").performClick();
        AppDriver.idle(1000);
        DialogFragment alert = (DialogFragment) MainScreenDriver.tagged(main, "alert");
        assertTrue(AppDriver.texts(alert.getView()).contains("您的开通申请已提交，请完成资料填写"));
        alert.dismissAllowingStateLoss();

        QumanfenApi.uploadWechatInfo(WxUserInfo.create("wx", user.getId(), null, true)).blockingFirst();
        // This is a real-time pause, taken before the refresh after the upload.
        Thread.sleep(2100);
        MainScreenDriver.pullDown(main.findViewById(R.id.refreshLayout));
        AppDriver.idle(1500);
        // After the upload and refresh the button reads "暂不可用", and pressing it shows a toast and
        // opens no page.
        MainScreenDriver.find(home(main), "暂不可用").performClick();
        AppDriver.idle(1000);
        assertEquals("很抱歉，您暂时不符合开通条件", ShadowToast.getTextOfLatestToast());
        assertNull(MainScreenDriver.topPageUrl(main));

        // A second login gives a fresh user whose status 50 makes the button open the withdrawal
        // page without applying.
        User approved = MainScreenDriver.login();
        MainScreenDriver.applicationTo(approved, 50);
        main = openHome();
        MainScreenDriver.find(home(main), "立即提现").performClick();
        AppDriver.idle(1500);
        assertEquals("/h5/views/withdrawal.html", MainScreenDriver.topPageUrl(main));
    }

    // a recommended product opens its page only once the box is ticked; a banner tap opens the banner's page
    @Test
    public void recommendedProductNeedsTheBoxAndBannerOpensItsPage() throws Exception {
        MainScreenDriver.login();
        MainActivity main = openHome();
        // The started record is cleared, so a null startedUrl later proves that nothing was
        // opened.
        MainScreenDriver.clearStarted();
        // The product's start button sits in the row two parents above the product's name text.
        View product = MainScreenDriver.find(home(main), "速借宝");
        ((View) product.getParent().getParent()).findViewById(R.id.tv_start).performClick();
        AppDriver.idle(500);
        DialogFragment dialog = (DialogFragment) MainScreenDriver.tagged(main, "recommend");
        // Pressing yes with the box unticked must keep the dialog open and start nothing.
        dialog.getView().findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(300);
        assertTrue(dialog.isAdded());
        assertNull(MainScreenDriver.startedUrl());
        ((CheckBox) dialog.getView().findViewById(R.id.check_box)).setChecked(true);
        dialog.getView().findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(300);
        assertEquals("/h5/views/product.html?id=1", MainScreenDriver.startedUrl());

        ViewPager banners = main.findViewById(R.id.vp_ad);
        Set<String> opened = new HashSet<>();
        // Only the banner pages the ViewPager has attached are clicked, and a set is compared so
        // that order and repeats do not matter.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            opened.add(MainScreenDriver.startedUrl());
        }
        assertEquals(new HashSet<>(Arrays.asList("/h5/views/cash.html", "/h5/views/invite-friends.html")), opened);
    }
}
