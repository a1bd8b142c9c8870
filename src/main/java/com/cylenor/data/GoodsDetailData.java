/*
 * Holds the full detail of one goods item: its id and type, name, standard, storage mode, market
 * and sale prices, freight, short and long descriptions, and Remak. It also has two video strings,
 * stock and sold counts, IntegraNum, an int sale type, an int IsCollect flag, an image list
 * string, reply count and rate, and a SaleArea string. Every field is private with a plain getter
 * and setter, and none validates, derives or links values.
 */
package com.cylenor.data;

public class GoodsDetailData {
    private int ID;
    private String GoodsName;
    private String Standard;
    private String StorageMode;
    /**
     * MarketPrice, Price and Freight are floats, so 12345.67 is kept as 12345.669921875, and sums
     * of several prices can differ from the exact decimal total in the last digits.
     */
    private float MarketPrice;
    private float Price;
    private float Freight;
    private String shortDescribe;
    private String GoodsDescribe;
    private String Remak;
    private String Video1;
    private String Video2;
    private int GoodsNum;
    private int GoodsSaleNum;
    private int IntegraNum;
    /**
     * GoodsSaleType is an int here, while GetShoppingCartListData keeps its sale type as String id
     * and name, so values moving between the two need conversion.
     */
    private int GoodsSaleType;
    /**
     * IsCollect is an int that starts at 0 until set, and nothing here limits it to 0 or 1.
     */
    private int IsCollect;
    private int GoodsTypeID;
    /**
     * ImageList holds all images in one String, unlike the PhotoList list in CommodityData, and no
     * method here splits it.
     */
    private String ImageList;
    private int ReplyNum;
    /**
     * GoodsReplyRate is a double that starts at 0.0 and is stored exactly as given, with no range
     * check.
     */
    private double GoodsReplyRate;
    /**
     * SaleArea is a plain String, while GoodsNewData carries area rows separately in AreaDetail,
     * and nothing here keeps the two in step.
     */
    private String SaleArea;


    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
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

    public String getStorageMode() {
        return StorageMode;
    }

    public void setStorageMode(String storageMode) {
        StorageMode = storageMode;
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

    public String getShortDescribe() {
        return shortDescribe;
    }

    public void setShortDescribe(String shortDescribe) {
        this.shortDescribe = shortDescribe;
    }

    public String getGoodsDescribe() {
        return GoodsDescribe;
    }

    public void setGoodsDescribe(String goodsDescribe) {
        GoodsDescribe = goodsDescribe;
    }

    public String getRemak() {
        return Remak;
    }

    public void setRemak(String remak) {
        Remak = remak;
    }

    public String getVideo1() {
        return Video1;
    }

    public void setVideo1(String video1) {
        Video1 = video1;
    }

    public String getVideo2() {
        return Video2;
    }

    public void setVideo2(String video2) {
        Video2 = video2;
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

    public int getIntegraNum() {
        return IntegraNum;
    }

    public void setIntegraNum(int integraNum) {
        IntegraNum = integraNum;
    }

    public int getGoodsSaleType() {
        return GoodsSaleType;
    }

    public void setGoodsSaleType(int goodsSaleType) {
        GoodsSaleType = goodsSaleType;
    }

    public int getIsCollect() {
        return IsCollect;
    }

    public void setIsCollect(int isCollect) {
        IsCollect = isCollect;
    }

    public int getGoodsTypeID() {
        return GoodsTypeID;
    }

    public void setGoodsTypeID(int goodsTypeID) {
        GoodsTypeID = goodsTypeID;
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

    public String getSaleArea() {
        return SaleArea;
    }

    public void setSaleArea(String saleArea) {
        SaleArea = saleArea;
    }
}
