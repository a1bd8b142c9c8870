/*
 * Describes one product: its ids, name, short description, standard, market and sale prices,
 * freight, stock and sold counts, and reply count and rate. Images are held both as an ImageList
 * string and as a PhotoList of strings. All fields are private and reached only through plain
 * getters and setters, none of which validates.
 */
package com.cylenor.data;

import java.util.List;

public class CommodityData {
    private int ID;
    private int GoodsTypeID;
    private String shortDescribe;
    private String GoodsName;
    private String Standard;
    /**
     * MarketPrice, Price and Freight are binary floats: 12345.67 is held as 12345.669921875, so
     * sums of several prices can drift from the exact decimal total in the last digits.
     */
    private float MarketPrice;
    private float Price;
    private float Freight;
    private int GoodsNum;
    private int GoodsSaleNum;
    /**
     * ImageList and PhotoList are separate fields; setting one leaves the other unchanged.
     */
    private String ImageList;
    private int ReplyNum;
    private double GoodsReplyRate;
private List<String> PhotoList;

    public List<String> getPhotoList() {
        return PhotoList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getPhotoList.
     */
    public void setPhotoList(List<String> photoList) {
        PhotoList = photoList;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getGoodsTypeID() {
        return GoodsTypeID;
    }

    public void setGoodsTypeID(int goodsTypeID) {
        GoodsTypeID = goodsTypeID;
    }

    public String getShortDescribe() {
        return shortDescribe;
    }

    public void setShortDescribe(String shortDescribe) {
        this.shortDescribe = shortDescribe;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public String getStandard() {
        return Standard;
    }

    public void setStandard(String standard) {
        Standard = standard;
    }

    public float getMarketPrice() {
        return MarketPrice;
    }

    public void setMarketPrice(float marketPrice) {
        MarketPrice = marketPrice;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    public float getFreight() {
        return Freight;
    }

    public void setFreight(float freight) {
        Freight = freight;
    }

    public int getGoodsNum() {
        return GoodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        GoodsNum = goodsNum;
    }

    public int getGoodsSaleNum() {
        return GoodsSaleNum;
    }

    public void setGoodsSaleNum(int goodsSaleNum) {
        GoodsSaleNum = goodsSaleNum;
    }

    public String getImageList() {
        return ImageList;
    }

    public void setImageList(String imageList) {
        ImageList = imageList;
    }

    public int getReplyNum() {
        return ReplyNum;
    }

    public void setReplyNum(int replyNum) {
        ReplyNum = replyNum;
    }

    public double getGoodsReplyRate() {
        return GoodsReplyRate;
    }

    public void setGoodsReplyRate(double goodsReplyRate) {
        GoodsReplyRate = goodsReplyRate;
    }
}
