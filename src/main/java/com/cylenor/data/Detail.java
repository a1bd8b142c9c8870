/*
 * One goods line of an order, held by OrderData: the order and goods IDs, name, quantity and price
 * as strings, the image, the size name and an int reply state. Serializable, so a whole line can
 * be written into a Bundle or an Intent extra.
 */
package com.cylenor.data;

import java.io.Serializable;

public class Detail implements Serializable {
    private String ID;
    private String OrderID;
    private String GoodsID;
    private String GoodsName;
    private String GoodsNum;
    private String GoodsPrice;
    private String Image;
    private String SizeName;
    private int ReplyState;

    public String getID() {
        return ID;
    }

    public String getOrderID() {
        return OrderID;
    }

    public String getGoodsID() {
        return GoodsID;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public String getGoodsNum() {
        return GoodsNum;
    }

    public String getGoodsPrice() {
        return GoodsPrice;
    }

    public String getImage() {
        return Image;
    }

    public String getSizeName() {
        return SizeName;
    }

    public int getReplyState() {
        return ReplyState;
    }
}
