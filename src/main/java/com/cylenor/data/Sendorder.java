/*
 * An order line to send: goods ID and quantity as ints, price and standard ID as strings, with
 * setters and no getters.
 */
package com.cylenor.data;

public class Sendorder {
    private int GoodsID;
    private int GoodsNum;
    private String GoodsPrice;
    private String StandardID;

    public void setGoodsID(int goodsID) {
        this.GoodsID = goodsID;
    }

    public void setGoodsNum(int goodsNum) {
        this.GoodsNum = goodsNum;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.GoodsPrice = goodsPrice;
    }

    public void setStandardID(String standardID) {
        this.StandardID = standardID;
    }
}
