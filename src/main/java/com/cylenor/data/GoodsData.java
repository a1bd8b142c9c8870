/*
 * Holds one goods entry: ids, name, short description, standard, prices, freight, one image, and
 * stock and sold counts. It also holds an IntegraNum value, an int IsHomepage flag and two
 * separate home images, HomePageImage and HomeImage. Fields have package access and plain
 * accessors, none of which checks or derives a value.
 */
package com.cylenor.data;

public class GoodsData {
    int ID;
    int GoodsTypeID;
    String shortDescribe;
    String GoodsName;
    String Standard;
    /**
     * Prices and freight are binary floats: 12345.67 is stored as 12345.669921875, so sums of
     * several prices can drift from the exact decimal total in the last digits.
     */
    float MarketPrice;
    float Price;
    float Freight;
    String Image1;
    int GoodsNum;
    int GoodsSaleNum;
    int IntegraNum;
    /**
     * IsHomepage is an int, not a boolean, and starts at 0. Nothing here ties it to whether either
     * home image is set.
     */
    int IsHomepage;
    String HomePageImage;
/**
 * HomeImage and HomePageImage are independent fields; setting one leaves the other unchanged.
 */
String HomeImage;

    public String getHomeImage() {
        return HomeImage;
    }

    public void setHomeImage(String homeImage) {
        HomeImage = homeImage;
    }

    public String getShortDescribe() {
        return shortDescribe;
    }

    public void setShortDescribe(String shortDescribe) {
        this.shortDescribe = shortDescribe;
    }

    public int getGoodsTypeID() {
        return GoodsTypeID;
    }

    public void setGoodsTypeID(int goodsTypeID) {
        GoodsTypeID = goodsTypeID;
    }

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

    public String getImage1() {
        return Image1;
    }

    public void setImage1(String image1) {
        Image1 = image1;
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

    public int getIsHomepage() {
        return IsHomepage;
    }

    public void setIsHomepage(int isHomepage) {
        IsHomepage = isHomepage;
    }

    public String getHomePageImage() {
        return HomePageImage;
    }

    public void setHomePageImage(String homePageImage) {
        HomePageImage = homePageImage;
    }
}
