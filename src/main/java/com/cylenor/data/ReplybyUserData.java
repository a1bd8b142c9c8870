/*
 * One review written by the user: the review ID, the goods reviewed with its name and home image,
 * the review text and time, a float score and three picture fields, Image1 to Image3, all
 * read-only.
 */
package com.cylenor.data;

public class ReplybyUserData {
    private String ID;
    private String GoodsID;
    private String GoodsName;
    private String HomeImage;
    private String ReplyContent;
    private String ReplyTime;
    private float Score;
    private String Image1;
    private String Image2;
    private String Image3;

    public String getID() {
        return ID;
    }

    public String getGoodsID() {
        return GoodsID;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public String getHomeImage() {
        return HomeImage;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public String getReplyTime() {
        return ReplyTime;
    }

    public float getScore() {
        return Score;
    }

    public String getImage1() {
        return Image1;
    }

    public String getImage2() {
        return Image2;
    }

    public String getImage3() {
        return Image3;
    }
}
