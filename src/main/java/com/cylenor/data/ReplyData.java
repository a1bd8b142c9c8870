/*
 * Holds one reply with its author, post, floor and referenced reply, using plain accessors and no
 * checks.
 */
package com.cylenor.data;

public class ReplyData {
	String ReplyTime;
	/**
	 * ID and PostID are Strings, while MemberID is an int.
	 */
	String ID ;
	int MemberID ;
	String MemberPhoto ;
	String PostID ;
	String ReplyContent ;
	String MemberNickName ;
	/**
	 * Floor is an int that defaults to 0. Nothing here assigns or orders floors.
	 */
	int Floor ;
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
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public int getFloor() {
		return Floor;
	}
	public void setFloor(int floor) {
		Floor = floor;
	}

	public String getPostID() {
		return PostID;
	}
	public void setPostID(String postID) {
		PostID = postID;
	}
	public String getReplyContent() {
		return ReplyContent;
	}
	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}
	public String getReplyTime() {
		return ReplyTime;
	}
	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
	public int getMemberID() {
		return MemberID;
	}
	public void setMemberID(int memberID) {
		MemberID = memberID;
	}
	public String getRefReplyID() {
		return RefReplyID;
	}
	public void setRefReplyID(String refReplyID) {
		RefReplyID = refReplyID;
	}


	/**
	 * RefReplyID is declared after the accessors that use it, which Java allows. It stays null
	 * when the reply references no other.
	 */
	String RefReplyID ;
  
}
