/*
 * Holds one goods line: name, standard, prices, freight, image, stock, sold and total counts, a
 * short description and a boxed isClick flag. It also holds the order-side fields ReplyState,
 * OrderID and OrdersProductID. The int id is the record key for xUtils storage, and every other
 * field is read and written through plain accessors.
 */
package com.cylenor.data;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Implements Serializable with no serialVersionUID, so Java derives one from the fields. Adding,
 * removing or retyping any of them makes older serialized instances fail to load.
 */
public class GoodsCarData implements Serializable {
    @Id
    int id;
    int GoodsID;
    String GoodsName;
    String Standard;
    float MarketPrice;
    float Price;
    float Freight;
    String Image1;
    int GoodsNum;
    int GoodsSaleNum;
    String shortDescribe;
    /**
     * isClick is a boxed Boolean and starts null, so unboxing getIsClick() in a condition throws
     * NullPointerException until a value is set.
     */
    Boolean isClick;
    int GoodsTotalNum;
    String ReplyState;
    String OrderID;
    String OrdersProductID;

    public String getReplyState() {
        return ReplyState;
    }

    public void setReplyState(String replyState) {
        ReplyState = replyState;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getOrdersProductID() {
        return OrdersProductID;
    }

    public void setOrdersProductID(String ordersProductID) {
        OrdersProductID = ordersProductID;
    }

    public Boolean getIsClick() {
        return isClick;
    }

    public void setIsClick(Boolean isClick) {
        this.isClick = isClick;
    }

    public String getShortDescribe() {
        return shortDescribe;
    }

    public void setShortDescribe(String shortDescribe) {
        this.shortDescribe = shortDescribe;
    }

    public int getGoodsTotalNum() {
        return GoodsTotalNum;
    }

    public void setGoodsTotalNum(int goodsTotalNum) {
        GoodsTotalNum = goodsTotalNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
