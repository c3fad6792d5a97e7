/*
 * Data for the VIP screen: the list of levels, each with its exp floor and reward list, and the
 * exp rules as plain strings. Rewards are adapter items, so a level's reward list can go straight
 * into HeaderFooterAdapter.
 */
package im.fenqi.qumanfen.model;

import im.fenqi.qumanfen.adapter.HeaderFooterAdapter;

import java.util.List;

/**
 * Every VIP level with its exp floor and rewards, and the rules for earning exp.
 */
public class VipLevelInfo {

    /**
     * Public and unguarded, so either list may be null when the answer lacks it.
     */
    public List<Level> levelConfigs;
    public List<String> expRules;

    public static class Level {
        private int level;
        private String title;
        /**
         * The lowest exp that belongs to this level.
         */
        private int expFloor;
        private List<Reward> rewards;

        public int getLevel() {
            return level;
        }

        public String getTitle() {
            return title;
        }

        public int getExpFloor() {
            return expFloor;
        }

        public List<Reward> getRewards() {
            return rewards;
        }
    }

    /**
     * Only Reward implements the adapter's Item, so Level objects cannot be placed in that adapter
     * as they are.
     */
    public static class Reward implements HeaderFooterAdapter.Item {
        private String name;
        private String logoUrl;

        public String getName() {
            return name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        /**
         * Every reward is an item of view type 2 to the header/footer adapter.
         */
        @Override
        public int getItemType() {
            return 2;
        }
    }
}
