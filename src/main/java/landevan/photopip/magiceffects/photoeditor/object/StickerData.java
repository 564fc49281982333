/*
 * Holds one sticker set as the catalogue lists it. Most fields are strings, including amount, size
 * and the is_ flags. small and thumb are lists of image names. baseurl is the prefix those names
 * are appended to, and type is read as the store grid's view type. The accessors are plain, with
 * no checks or conversions, and several fields have only a setter.
 */
package landevan.photopip.magiceffects.photoeditor.object;

import java.util.ArrayList;

public class StickerData {
    String id;
    String name;
    String desc;
    String recommend_image;
    String recommend_banner;
    String cover;
    String icon;
    String pageimg;
    ArrayList<String> small;
    ArrayList<String> thumb;
    String zipurl;
    String amount;
    String size;
    String is_free;
    String is_new;
    String is_hot;
    /**
     * The store grid loads baseurl + cover with nothing between them, so the separator must sit at
     * the end of baseurl.
     */
    String baseurl;
    /**
     * Read by DownloadStickerGridAdapter as a view type: 0 is a set cell, 1 the loading layout,
     * and other values the header. An entry whose type is never set keeps Java's default 0 and
     * shows as a set cell.
     */
    int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRecommend_image(String recommend_image) {
        this.recommend_image = recommend_image;
    }

    public void setRecommend_banner(String recommend_banner) {
        this.recommend_banner = recommend_banner;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPageimg() {
        return pageimg;
    }

    public void setPageimg(String pageimg) {
        this.pageimg = pageimg;
    }

    public ArrayList<String> getSmall() {
        return small;
    }

    public void setSmall(ArrayList<String> small) {
        this.small = small;
    }

    public void setThumb(ArrayList<String> thumb) {
        this.thumb = thumb;
    }

    public String getZipurl() {
        return zipurl;
    }

    public void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public void setBaseurl(String baseurl) {
        this.baseurl = baseurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
