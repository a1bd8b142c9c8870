/*
 * Holds one post: its title, content, picture string, time text and int state, plus the author's
 * id, nickname and photo. It also holds the reply, praise, browse and share counters and an int
 * IsPraise flag. Every field has a plain getter and setter, and none checks its input or derives
 * one value from another.
 */
package com.cylenor.data;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so Java computes one from the class shape.
 * Changing the fields makes instances serialized before the change unreadable.
 */
public class ComData implements Serializable {
    String ID;
    int BoardID;
    String PostTitle;
    String PostContent;
    String PostPic;
    String PostTime;
    int State;
    /**
     * MemberID is read and written through getMembertID and setMembertID, so code looking for a
     * getMemberID accessor will not find one.
     */
    int MemberID;
    String MemberNickName;
    String MemberPhoto;
    /**
     * The four counters are independent ints that start at 0. Setting IsPraise does not change
     * PraiseCount, so callers that toggle the flag must update the count themselves.
     */
    int ReplayCount;
    int PraiseCount;
    int BrowseCount;
    int ShareCount;
    int IsPraise;

    public int getIsPraise() {
        return IsPraise;
    }

    public void setIsPraise(int isPraise) {
        IsPraise = isPraise;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getBoardID() {
        return BoardID;
    }

    public void setBoardID(int boardID) {
        BoardID = boardID;
    }

    public String getPostTitle() {
        return PostTitle;
    }

    public void setPostTitle(String postTitle) {
        PostTitle = postTitle;
    }

    public String getPostContent() {
        return PostContent;
    }

    public void setPostContent(String postContent) {
        PostContent = postContent;
    }

    public String getPostPic() {
        return PostPic;
    }

    public void setPostPic(String postPic) {
        PostPic = postPic;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public int getMembertID() {
        return MemberID;
    }

    public void setMembertID(int membertID) {
        MemberID = membertID;
    }

    public String getMemberNickName() {
        return MemberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        MemberNickName = memberNickName;
    }

    public String getMemberPhoto() {
        return MemberPhoto;
    }

    public void setMemberPhoto(String memberPhoto) {
        MemberPhoto = memberPhoto;
    }

    public int getReplayCount() {
        return ReplayCount;
    }

    public void setReplayCount(int replayCount) {
        ReplayCount = replayCount;
    }

    public int getPraiseCount() {
        return PraiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        PraiseCount = praiseCount;
    }

    public int getBrowseCount() {
        return BrowseCount;
    }

    public void setBrowseCount(int browseCount) {
        BrowseCount = browseCount;
    }

    public int getShareCount() {
        return ShareCount;
    }

    public void setShareCount(int shareCount) {
        ShareCount = shareCount;
    }
}
