/*
 * Holds one advertisement record (id, title, link type, image string, goods id and sort value)
 * through plain getters and setters with no checks.
 */
package com.cylenor.data;

public class getADdata {

    int ID;
    String ADTitle;
    int LinkType;
    String Image;
    int GoodsID;
    /**
     * Sort is only stored here; nothing in this class orders records by it.
     */
    int Sort;

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getADTitle() {
        return ADTitle;
    }

    public void setADTitle(String aDTitle) {
        ADTitle = aDTitle;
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

    public int getGoodsID() {
        return GoodsID;
    }

    public void setGoodsID(int goodsID) {
        GoodsID = goodsID;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

}
