/*
 * Looks up the views of a MyFragment layout by resource id and stores them in the fragment's
 * fields, then nulls them all again on unbind. The constructor takes the fragment and the root
 * view to search, so it can only run once that view has been inflated. The instance holds the
 * fragment only between construction and unbind, and unbind is meant to run once. Every field
 * assigned in the constructor is cleared in unbind, so a field added to one list must also be
 * added to the other.
 */
package im.fenqi.qumanfen.ui.mypage;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind and is null afterwards, which is how a second unbind is
   * detected.
   */
  private MyFragment fragment;

  public MyFragment_ViewBinding(MyFragment fragment, View source) {
    this.fragment = fragment;
    // Each lookup is required: if the id is missing from source, or the view is not of the
    // requested class, Utils throws an IllegalStateException whose message includes the quoted
    // field description. A layout change that drops or retypes one of these views therefore fails
    // here, when the fragment's view is bound, rather than later with a NullPointerException.
    fragment.mLayoutSwipe = Utils.findRequiredViewAsType(source, R.id.layout_swipe, "field 'mLayoutSwipe'", SwipeRefreshLayout.class);
    fragment.mBtnMessage = Utils.findRequiredViewAsType(source, R.id.btn_message, "field 'mBtnMessage'", ImageButton.class);
    fragment.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'mBtnSetting'", ImageButton.class);
    fragment.mImageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'mImageAvatar'", ImageView.class);
    fragment.mTvName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'mTvName'", TextView.class);
    fragment.mTvBalance = Utils.findRequiredViewAsType(source, R.id.text_account_balance, "field 'mTvBalance'", TextView.class);
    // These containers are stored as plain View, so findRequiredView only checks that the id
    // exists and applies no type check.
    fragment.mLayoutAccount1 = Utils.findRequiredView(source, R.id.layout_account1, "field 'mLayoutAccount1'");
    fragment.mLayoutAccount3 = Utils.findRequiredView(source, R.id.layout_account3, "field 'mLayoutAccount3'");
    fragment.mTvBalance1 = Utils.findRequiredViewAsType(source, R.id.text_balance_1, "field 'mTvBalance1'", TextView.class);
    fragment.mTvBalance1Value = Utils.findRequiredViewAsType(source, R.id.text_balance_1_value, "field 'mTvBalance1Value'", TextView.class);
    fragment.mTvBalance2 = Utils.findRequiredViewAsType(source, R.id.text_balance_2, "field 'mTvBalance2'", TextView.class);
    fragment.mTvBalance2Value = Utils.findRequiredViewAsType(source, R.id.text_balance_2_value, "field 'mTvBalance2Value'", TextView.class);
    fragment.mTvOpenAccount = Utils.findRequiredViewAsType(source, R.id.text_open_account, "field 'mTvOpenAccount'", TextView.class);
    fragment.mTvHighestLimit = Utils.findRequiredViewAsType(source, R.id.text_highest_limit, "field 'mTvHighestLimit'", TextView.class);
    fragment.mTvUnderReview = Utils.findRequiredViewAsType(source, R.id.text_under_review, "field 'mTvUnderReview'", TextView.class);
    fragment.mTvUnpaid = Utils.findRequiredViewAsType(source, R.id.text_unpaid, "field 'mTvUnpaid'", TextView.class);
    fragment.mTvOverDue = Utils.findRequiredViewAsType(source, R.id.text_overdue, "field 'mTvOverDue'", TextView.class);
    fragment.mLayoutBill = Utils.findRequiredView(source, R.id.layout_bill, "field 'mLayoutBill'");
    fragment.mTvWithDrawal = Utils.findRequiredViewAsType(source, R.id.text_withdrawal_record, "field 'mTvWithDrawal'", TextView.class);
    fragment.mTvIncrease = Utils.findRequiredViewAsType(source, R.id.text_increase, "field 'mTvIncrease'", TextView.class);
    fragment.mLayoutCoupon = Utils.findRequiredView(source, R.id.layout_coupon, "field 'mLayoutCoupon'");
    fragment.mTvHelpCenter = Utils.findRequiredViewAsType(source, R.id.text_help_center, "field 'mTvHelpCenter'", TextView.class);
    fragment.mLayoutContactUsOnline = Utils.findRequiredView(source, R.id.layout_contact_us_online, "field 'mLayoutContactUsOnline'");
    fragment.mTvServiceOnlineTime = Utils.findRequiredViewAsType(source, R.id.text_service_online_time, "field 'mTvServiceOnlineTime'", TextView.class);
    fragment.mLayoutContactUs = Utils.findRequiredView(source, R.id.layout_contact_us, "field 'mLayoutContactUs'");
    fragment.mTvServicePhone = Utils.findRequiredViewAsType(source, R.id.text_service_phone, "field 'mTvServicePhone'", TextView.class);
    fragment.mTvServiceTime = Utils.findRequiredViewAsType(source, R.id.text_service_time, "field 'mTvServiceTime'", TextView.class);
    fragment.mTvInviteFriends = Utils.findRequiredViewAsType(source, R.id.tv_invite_friends, "field 'mTvInviteFriends'", TextView.class);
    // mLayoutInviteFriends and mLlUserLevel are requested as LinearLayout, so changing their
    // element in the layout to another kind of view group would fail the type check.
    fragment.mLayoutInviteFriends = Utils.findRequiredViewAsType(source, R.id.layout_invite_friends, "field 'mLayoutInviteFriends'", LinearLayout.class);
    fragment.mTvFeedback = Utils.findRequiredViewAsType(source, R.id.tv_feedback, "field 'mTvFeedback'", TextView.class);
    fragment.mTvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'mTvLevel'", TextView.class);
    fragment.mTvLevelName = Utils.findRequiredViewAsType(source, R.id.tv_level_name, "field 'mTvLevelName'", TextView.class);
    fragment.mLlUserLevel = Utils.findRequiredViewAsType(source, R.id.ll_user_level, "field 'mLlUserLevel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The field is copied into a local and nulled before the views are cleared, so a second call
    // sees null and throws instead of silently clearing again.
    MyFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    // Dropping each view reference lets the view hierarchy be collected while the fragment
    // instance lives on, and any fragment code that reads these fields after unbind gets null.
    fragment.mLayoutSwipe = null;
    fragment.mBtnMessage = null;
    fragment.mBtnSetting = null;
    fragment.mImageAvatar = null;
    fragment.mTvName = null;
    fragment.mTvBalance = null;
    fragment.mLayoutAccount1 = null;
    fragment.mLayoutAccount3 = null;
    fragment.mTvBalance1 = null;
    fragment.mTvBalance1Value = null;
    fragment.mTvBalance2 = null;
    fragment.mTvBalance2Value = null;
    fragment.mTvOpenAccount = null;
    fragment.mTvHighestLimit = null;
    fragment.mTvUnderReview = null;
    fragment.mTvUnpaid = null;
    fragment.mTvOverDue = null;
    fragment.mLayoutBill = null;
    fragment.mTvWithDrawal = null;
    fragment.mTvIncrease = null;
    fragment.mLayoutCoupon = null;
    fragment.mTvHelpCenter = null;
    fragment.mLayoutContactUsOnline = null;
    fragment.mTvServiceOnlineTime = null;
    fragment.mLayoutContactUs = null;
    fragment.mTvServicePhone = null;
    fragment.mTvServiceTime = null;
    fragment.mTvInviteFriends = null;
    fragment.mLayoutInviteFriends = null;
    fragment.mTvFeedback = null;
    fragment.mTvLevel = null;
    fragment.mTvLevelName = null;
    fragment.mLlUserLevel = null;
  }
}
