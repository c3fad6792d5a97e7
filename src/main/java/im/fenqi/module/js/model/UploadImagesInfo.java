/*
 * Holds the image array of a page's upload request; images stays null until it is set.
 */
package im.fenqi.module.js.model;

/**
 * 页面上传图片的参数：{"images":[...]}，由fastjson解析
 */
public class UploadImagesInfo {
    private String[] images;

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
