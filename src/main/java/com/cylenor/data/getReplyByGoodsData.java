/*
 * Holds one page of product reviews: a total, counts for all, good, middle, bad and image reviews,
 * and the review rows as SpeakData items.
 */
package com.cylenor.data;

import java.util.List;

public class getReplyByGoodsData {
    /**
     * total and the count fields are set separately; nothing here derives one from another or
     * checks that the counts add up.
     */
    private int total;
    private int ReplyNum;
    private int GoodReplyNum;
    private int MiddleReplyNum;
    private int BadReplyNum;
    private int ImageReplyNum;
    /**
     * The list reference given to setRows is the one getRows returns, so a change made through
     * either is seen by both.
     */
    private List<SpeakData> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getReplyNum() {
        return ReplyNum;
    }

    public void setReplyNum(int replyNum) {
        ReplyNum = replyNum;
    }

    public int getGoodReplyNum() {
        return GoodReplyNum;
    }

    public void setGoodReplyNum(int goodReplyNum) {
        GoodReplyNum = goodReplyNum;
    }

    public int getMiddleReplyNum() {
        return MiddleReplyNum;
    }

    public void setMiddleReplyNum(int middleReplyNum) {
        MiddleReplyNum = middleReplyNum;
    }

    public int getBadReplyNum() {
        return BadReplyNum;
    }

    public void setBadReplyNum(int badReplyNum) {
        BadReplyNum = badReplyNum;
    }

    public int getImageReplyNum() {
        return ImageReplyNum;
    }

    public void setImageReplyNum(int imageReplyNum) {
        ImageReplyNum = imageReplyNum;
    }

    public List<SpeakData> getRows() {
        return rows;
    }

    public void setRows(List<SpeakData> rows) {
        this.rows = rows;
    }
}
