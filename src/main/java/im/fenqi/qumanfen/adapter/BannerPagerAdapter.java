/*
 * Feeds a ViewPager with banner images; with more than one banner it reports a very long run of
 * pages and folds each position back onto the list, so swiping seems to loop. Each page is an
 * ImageView loaded through Glide, and tapping it opens the banner's direct URL when one is set.
 */
package im.fenqi.qumanfen.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.model.BannerInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private final int maxCount = 100000;
    private final int startPosition = 40000;
    private List<BannerInfo> banners = new ArrayList<BannerInfo>();

    public void updateData(List<BannerInfo> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two or more banners give 100000 pages, one banner gives a single page and an empty list
        // gives none, so instantiateItem is not reached with an empty list and the modulo never
        // divides by zero.
        return banners.size() > 1 ? maxCount : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, page 7 shows banner 7 % 3 = 1.
        position = getRealPosition(position);
        // The layout's root view must be an ImageView, since it is cast to one for Glide.
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_home_ad_viewpager_item, container, false);
        final BannerInfo item = banners.get(position);
        Glide.with(container.getContext()).load(item.getBannerUrl()).into((ImageView) view);
        view.setOnClickListener((v) -> openBanner(item, container, v));
        container.addView(view);
        return view;
    }

    private static void openBanner(BannerInfo item, ViewGroup container, View v) {
        if (!TextUtils.isEmpty(item.getDirectUrl())) {
            SingleActivity.load(container.getContext(), item.getDirectUrl());
        }
    }

    private int getRealPosition(int position) {
        return position % banners.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
