/*
 * Builds one swipeable card for each kept membership level. A card shows the level title, or, for
 * a level above the user's current one, how much experience is still needed. It also shows a
 * three-column grid of the level's rewards and the shared experience rules text. The constructor
 * filters the levels and joins the rules once. instantiateItem then builds a new card view for
 * each position and returns the view itself as the page key, which isViewFromObject and
 * destroyItem rely on.
 */
package im.fenqi.qumanfen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.UserLevelInfo;
import im.fenqi.qumanfen.model.VipLevelInfo;
import im.fenqi.qumanfen.view.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class VipLevelPagerAdapter extends PagerAdapter {

    private List<VipLevelInfo.Level> levels = new ArrayList<>();

    private UserLevelInfo userLevel;

    private String expDescription;

    /**
     * Keeps only levels whose number is a multiple of interval; for example, interval 5 keeps
     * levels 0, 5 and 10. interval must be non-zero, and levelInfo non-null.
     */
    public VipLevelPagerAdapter(VipLevelInfo levelInfo, UserLevelInfo userLevel, int interval) {
        if (levelInfo.levelConfigs != null) {
            levels.clear();
            for (VipLevelInfo.Level currLevel : levelInfo.levelConfigs) {
                if (currLevel.getLevel() % interval == 0) {
                    levels.add(currLevel);
                }
            }
        }

        if (levelInfo.expRules != null) {
            // Joins the rules as bullet lines with no trailing newline; for example, rules "a" and
            // "b" give "· a" and "· b" on two lines. Null rules leave expDescription null, so the
            // tips text shows empty.
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < levelInfo.expRules.size(); index++) {
                sb.append("· ").append(levelInfo.expRules.get(index));
                if (index != levelInfo.expRules.size() -1 ) {
                    sb.append("\n");
                }
            }
            expDescription = sb.toString();
        }
        // userLevel must be non-null, because every card reads the user's current level and
        // experience.
        this.userLevel = userLevel;
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View viewRoot = LayoutInflater.from(context).inflate(R.layout.layout_vip_level_card, container, false);
        TextView nextNeed = viewRoot.findViewById(R.id.tv_next_need);
        RecyclerView rewards = viewRoot.findViewById(R.id.rv_rewards);
        TextView upgradeTips = viewRoot.findViewById(R.id.tv_upgrade_tips);
        VipLevelInfo.Level level = levels.get(position);
        int currentLevel = userLevel.getCurrentLevel();
        if (currentLevel < level.getLevel()) {
            // The needed amount is the level's experience floor minus the user's current
            // experience, followed by a unit suffix; for example, floor 500 and current 320 give
            // 180 followed by the suffix.
            String neededVipValue = (level.getExpFloor() - userLevel.getCurrentExp())  + "活力值";
            String nextNeedStr = context.getString(R.string.next_level_need, level.getTitle(), neededVipValue);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            SpannableStringBuilder builder = new SpannableStringBuilder(nextNeedStr);
            // Colors as many trailing characters of the formatted text as the amount text has, so
            // the amount is grey only if the format string puts it at the end.
            builder.setSpan(colorSpan, nextNeedStr.length() - neededVipValue.length(), nextNeedStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            nextNeed.setText(builder);
        } else {
            nextNeed.setText(level.getTitle());
        }

        // Each card gets a fresh grid and rewards adapter, because the card is rebuilt every time
        // it is instantiated.
        rewards.setHasFixedSize(true);
        rewards.setLayoutManager(new GridLayoutManager(context, 3));
        rewards.addItemDecoration(new SpacingItemDecoration(context, 0, 20));
        rewards.setItemAnimator(new  DefaultItemAnimator());
        rewards.setAdapter(new RewardAdapter(context, rewards, level.getRewards()));
        upgradeTips.setText(expDescription);
        container.addView(viewRoot);
        return viewRoot;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        VipLevelInfo.Level level = levels.get(position);
        return level.getTitle();
    }
}
