/*
 * Holds one cart row: its int ID, the goods id and name, and a sale type given as id and name
 * strings. It also holds a standard and its id, a size name, market and sale prices, freight, an
 * image, stock and sold counts, and a boxed isClick flag. Fields have package access and plain
 * accessors with no checks.
 */
package com.cylenor.data;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the default one follows the class
 * shape. Any field change breaks reading instances serialized before it.
 */
public class GetShoppingCartListData implements Serializable {
    int ID;
    int GoodsID;
    String GoodsName;
    String GoodsSaleTypeID;
    String GoodsSaleType;
    String Standard;
    float MarketPrice;
    float Price;
    float Freight;
    String Image1;
    int GoodsNum;
    int GoodsSaleNum;
    String StandardID;
    String SizeName;
    /**
     * isClick is a Boolean, not a boolean, so it starts null and getIsClick returns that null.
     * Using it directly in an if or with ! unboxes it and throws NullPointerException until
     * setIsClick has run.
     */
    Boolean isClick;

    public String getSizeName() {
        return SizeName;
    }

    public void setSizeName(String sizeName) {
        SizeName = sizeName;
    }

    public String getGoodsSaleTypeID() {
        return GoodsSaleTypeID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setGoodsSaleTypeID(String goodsSaleTypeID) {
        GoodsSaleTypeID = goodsSaleTypeID;
    }

    public String getGoodsSaleType() {
        return GoodsSaleType;
    }

    public void setGoodsSaleType(String goodsSaleType) {
        GoodsSaleType = goodsSaleType;
    }

    public String getStandardID() {
        return StandardID;
    }

    public void setStandardID(String standardID) {
        StandardID = standardID;
    }

    public Boolean getIsClick() {
        return isClick;
    }

    public void setIsClick(Boolean click) {
        isClick = click;
    }

    public int getGoodsID() {
        return GoodsID;
    }

    public void setGoodsID(int goodsID) {
        GoodsID = goodsID;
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
}
