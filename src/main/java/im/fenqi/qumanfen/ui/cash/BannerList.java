/*
 * Holds a mutable list of banner entries, set at construction and replaceable later through the
 * setter.
 */
package im.fenqi.qumanfen.ui.cash;

import im.fenqi.qumanfen.model.BannerInfo;

import java.util.List;

public class BannerList {
    private List<BannerInfo> banners;

    public BannerList(List<BannerInfo> banners) {
        this.banners = banners;
    }

    public List<BannerInfo> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerInfo> banners) {
        this.banners = banners;
    }

}
