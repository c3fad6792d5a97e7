/*
 * Constants only, with no logic; the nested ApiUrls class groups the paths of the secondary pages.
 */
package im.fenqi.qumanfen.api;

/**
 * Paths of the H5 pages on the web host ("host_web").
 */
public class ApiConfig {

    // 现金页
    public static final String CASH = "/h5/views/cash.html";

    public static class ApiUrls {
        // 账单
        public static final String BILL = "/h5/views/bill.html";
        // 提现
        public static final String WITHDRAWAL = "/h5/views/withdrawal.html";
        // 提额
        public static final String INCREASE = "/h5/views/increase.html";
        /**
         * Another name for INCREASE, so both always point at the same page.
         */
        public static final String INCREASE_AMOUNT_PAGE = INCREASE;
        // 优惠券
        public static final String COUPON = "/h5/views/coupon.html";
        // 邀请好友
        public static final String INVITE_FRIENDS = "/h5/views/invite-friends.html";
        // 银行卡
        public static final String bankCard = "/h5/views/bank-card.html";
    }
}
