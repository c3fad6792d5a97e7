/*
 * Plain holder for a banner's image address, the address it opens when tapped, and a description;
 * it has only accessors.
 */
package im.fenqi.qumanfen.model;

public class BannerInfo {
    private String bannerUrl;// 图片地址
    private String directUrl;// 图片跳转地址

    private String desc; // banner 图片描述信息

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public void setDirectUrl(String directUrl) {
        this.directUrl = directUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
