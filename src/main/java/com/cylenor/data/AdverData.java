/*
 * Carries one advert entry: an id, an int link type, an image string, a goods id, a title and a
 * sort value, with plain accessors and no checks.
 */
package com.cylenor.data;

public class AdverData {
    String ID;
    int LinkType;
    String Image;
    String GoodsID;
    String ADTitle;
    /**
     * Sort is kept as a String, so ordering adverts by it compares text: "10" comes before "2"
     * unless the value is parsed to a number first.
     */
    String Sort;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getLinkType() {
        return LinkType;
    }

    public void setLinkType(int linkType) {
        LinkType = linkType;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getGoodsID() {
        return GoodsID;
    }

    public void setGoodsID(String goodsID) {
        GoodsID = goodsID;
    }

    public String getADTitle() {
        return ADTitle;
    }

    public void setADTitle(String ADTitle) {
        this.ADTitle = ADTitle;
    }

    public String getSort() {
        return Sort;
    }

    public void setSort(String sort) {
        Sort = sort;
    }
}
