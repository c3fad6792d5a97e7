/*
 * Renders a BannerList as an auto-scrolling ad pager inside a multitype RecyclerView list. Each
 * holder sets up its pager adapter, scroller, carousel controller and indicator once, when it is
 * created. Binding pushes the banners into that adapter and opens the carousel with the banner
 * count, and recycling releases the carousel. The ProgressView given to the constructor is passed
 * to the carousel on every bind.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.adapter.BannerPagerAdapter;
import im.fenqi.qumanfen.model.BannerInfo;
import im.fenqi.qumanfen.rx.ProgressView;
import im.fenqi.qumanfen.util.ViewPagerCarousel;
import im.fenqi.qumanfen.view.SlidingBannerIndicator;
import im.fenqi.qumanfen.view.ViewPagerHelper;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class BannerViewBinder extends ItemViewBinder<BannerList, BannerViewBinder.ViewHolder> {

    private ProgressView progressView;

    public BannerViewBinder(ProgressView progressView) {
        this.progressView = progressView;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_ad_pager, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull BannerList list) {
        bindBanners(holder, list);
    }

    protected void bindBanners(@NonNull ViewHolder holder, BannerList list) {
        List<BannerInfo> banners = list.getBanners();
        // If the adapter is null, the whole bind is skipped and the pager keeps its previous data.
        BannerPagerAdapter adapter = (BannerPagerAdapter) holder.mVpAd.getAdapter();
        if (adapter != null) {
            adapter.updateData(banners);
            int size = banners.size();
            // The list size drives both the carousel and the indicator; for example, 3 banners
            // give a carousel over 3 pages and an indicator count of 3.
            holder.pagerController.open(holder.mVpAd, progressView, size);
            holder.mAdIndicator.setCount(size);
        }
    }

    @Override
    protected void onViewRecycled(@NonNull ViewHolder holder) {
        release(holder);
    }

    /**
     * Releases the carousel of a recycled holder. bindBanners opens it again when the holder is
     * reused.
     */
    protected void release(@NonNull ViewHolder holder) {
        holder.pagerController.release();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.vp_ad)
        ViewPager mVpAd;
        @BindView(R.id.ad_indicator)
        SlidingBannerIndicator mAdIndicator;
        @BindView(R.id.rl_ad_pager)
        RelativeLayout mRlAdPager;

        ViewPagerCarousel pagerController;

        ViewHolder(View itemView) {
            super(itemView);
            // The bind must run before the lines below, because they use the bound pager and
            // indicator.
            ButterKnife.bind(this, itemView);
            BannerPagerAdapter adapter = new BannerPagerAdapter();
            mVpAd.setAdapter(adapter);
            ViewPagerHelper helper = new ViewPagerHelper(mVpAd.getContext());
            // The duration is set on the helper before its scroller is installed into the pager.
            helper.setDuration(700);
            helper.resetViewPagerScroller(mVpAd);
            pagerController = new ViewPagerCarousel();
            mAdIndicator.setupWithViewPager(mVpAd);
        }

    }
}
