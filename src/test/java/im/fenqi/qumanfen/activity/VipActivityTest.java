/*
 * Robolectric test for the VIP level page. The test builds up a known point total through the
 * backend, opens the main screen, clicks the level row and checks the level, the points, the card
 * pager and the level indicator. The card helper searches the pager's built pages by heading, and
 * logging out after each test keeps later tests logged out.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.MyPagesDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.model.WxUserInfo;
import im.fenqi.qumanfen.ui.cash.JdEntryFragment;
import im.fenqi.qumanfen.view.UserLevelIndicatorView;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /** The session lives in a static of the app: it is ended so that later tests start logged out. */
    @After
    public void logOut() {
        AccountManager.logout();
    }

    /** The card whose heading names the title, among the pages the pager has built. */
    private static View card(ViewPager pager, String title) {
        // Only pages the pager has built are its children, so a card outside the offscreen range
        // is not found and the helper throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            // Matches by contains, so a heading that only includes the group name still matches.
            if (((TextView) card.findViewById(R.id.tv_next_need)).getText().toString().contains(title)) {
                return card;
            }
        }
        throw new AssertionError("no card for " + title);
    }

    // the home level row opens the VIP page: the user's level, cards from their group on, points still needed, rewards, indicator
    @Test
    public void levelRowOpensCardsWithPointsNeededAndRewards() throws Exception {
        // login 10 + application 50 + WeChat 30, then 7000 withdrawn (70) = 160 points: level 8
        User user = SessionSteps.logIn("13600136201");
        // The opening application is what earns the 50 points in the total above.
        QumanfenApi.createOpenCardApply(user.getId(), 20000).blockingFirst();
        QumanfenApi.uploadWechatInfo(WxUserInfo.create("wx", user.getId(), null, false)).blockingFirst();
        AppDriver.idle(2200);
        // A check status of 0 on the 7000 withdrawal is required before the page shows the
        // expected 160 points.
        assertEquals(0, QumanfenApi.createWithdrawApply(user.getId(), 7000).blockingFirst().getData().getCheckStatus());
        MainActivity main = MyPagesDriver.openMain();
        AppDriver.idle(1000);

        View row = MyPagesDriver.find(main, JdEntryFragment.class).getView().findViewById(R.id.tv_level);
        assertEquals("Lv8 白银", ((TextView) row).getText().toString());
        // The click listener is on the list item, so the loop climbs from the text view to the
        // view whose parent is the RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppDriver.idle(300);
        VipActivity vip = (VipActivity) AppDriver.follow(main).get();
        AppDriver.idle(1500);

        // The phone number is masked to its first three and last four digits: 13600136201 becomes
        // 136****6201.
        assertEquals("136****6201", ((TextView) vip.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("160经验值", ((TextView) vip.findViewById(R.id.tv_level_value)).getText().toString());
        assertEquals("x1.1", ((TextView) vip.findViewById(R.id.tv_exp_multiplier)).getText().toString());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_exp_multiplier).getVisibility());

        // cards every 4 levels up to the next threshold (20); the pager opens at the user's group
        ViewPager pager = vip.findViewById(R.id.viewpager);
        // Cards for levels 0, 4, 8, 12, 16 and 20 make 6, and level 8 falls on index 8 / 4 = 2.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The user's own group card shows only the group name, with no points-needed line.
        assertEquals("白银", ((TextView) card(pager, "白银").findViewById(R.id.tv_next_need)).getText().toString());
        View next = card(pager, "黄金");
        // level 12's floor is 240 points, the user has 160
        assertEquals("升级到黄金还需80活力值", ((TextView) next.findViewById(R.id.tv_next_need)).getText().toString());
        List<String> rewards = AppDriver.texts(next.findViewById(R.id.rv_rewards));
        // Compared as a string, so the order of the rewards matters as well as their names.
        assertEquals("[新人礼包, 专属客服, 提额券, 免息券]", rewards.toString());
        assertTrue(((TextView) next.findViewById(R.id.tv_upgrade_tips)).getText().toString()
                .startsWith("· 每次登录 +10活力值\n· 提交开通申请 +50活力值"));

        UserLevelIndicatorView indicator = vip.findViewById(R.id.user_level_indicator);
        // A positive height shows the indicator was laid out, not just inflated.
        assertTrue(indicator.getHeight() > 0);
        assertEquals(8, indicator.getLevel());
        assertEquals(8, indicator.getSelectedNode());
        assertEquals(20, indicator.getMaxLevel());
    }
}
