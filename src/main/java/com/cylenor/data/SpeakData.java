/*
 * One review as other users see it: the reviewer's nickname and photo, the review text and time, a
 * float score and three pictures. Unlike ReplybyUserData, it names the reviewer rather than the
 * goods.
 */
package com.cylenor.data;

public class SpeakData {
    private String NickName;
    private String Photo;
    private String ReplyContent;
    private String ReplyTime;
    private float Score;
    private String Image1;
    private String Image2;
    private String Image3;

    public String getNickName() {
        return NickName;
    }

    public String getPhoto() {
        return Photo;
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
