/*
 * Binds a banner row's holder to its ad pager, indicator and container, each found by id.
 * findRequiredViewAsType throws if a view is missing or has a different type. unbind nulls those
 * fields and may run only once, because this.holder is cleared first and a second call throws
 * IllegalStateException.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.view.SlidingBannerIndicator;

public class BannerViewBinder$ViewHolder_ViewBinding implements Unbinder {
  private BannerViewBinder.ViewHolder holder;

  @UiThread
  public BannerViewBinder$ViewHolder_ViewBinding(BannerViewBinder.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.mVpAd = Utils.findRequiredViewAsType(source, R.id.vp_ad, "field 'mVpAd'", ViewPager.class);
    holder.mAdIndicator = Utils.findRequiredViewAsType(source, R.id.ad_indicator, "field 'mAdIndicator'", SlidingBannerIndicator.class);
    holder.mRlAdPager = Utils.findRequiredViewAsType(source, R.id.rl_ad_pager, "field 'mRlAdPager'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerViewBinder.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mVpAd = null;
    holder.mAdIndicator = null;
    holder.mRlAdPager = null;
  }
}
