/*
 * A goods line of an order in typed form: the goods ID and the quantity are ints and the prices
 * are floats, whereas Detail keeps them all as strings. The goods fields have setters so code can
 * fill in a line; ID, OrderID and ReplyState can only be read.
 */
package com.cylenor.data;

public class OrderGoodsData {
    private String ID;
    private String OrderID;
    private int GoodsID;
    private String GoodsName;
    private int GoodsNum;
    private float GoodsPrice;
    private String GoodsStandard;
    private String Image;
    private String ReplyState;
    private float GoodsTotalPrice;

    public String getID() {
        return ID;
    }

    public String getOrderID() {
        return OrderID;
    }

    public int getGoodsID() {
        return GoodsID;
    }

    public void setGoodsID(int goodsID) {
        this.GoodsID = goodsID;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        this.GoodsName = goodsName;
    }

    public int getGoodsNum() {
        return GoodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.GoodsNum = goodsNum;
    }

    public float getGoodsPrice() {
        return GoodsPrice;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.GoodsPrice = goodsPrice;
    }

    public String getGoodsStandard() {
        return GoodsStandard;
    }

    public void setGoodsStandard(String goodsStandard) {
        this.GoodsStandard = goodsStandard;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        this.Image = image;
    }

    public String getReplyState() {
        return ReplyState;
    }

    public void setGoodsTotalPrice(float goodsTotalPrice) {
        this.GoodsTotalPrice = goodsTotalPrice;
    }
}
