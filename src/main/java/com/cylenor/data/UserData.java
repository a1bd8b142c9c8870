/*
 * Serializable profile for one user: id, contact details, token, community, points, cart count and
 * sign-in flag. All fields are private and reached through getters and setters that store and
 * return values unchanged. Token has two accessor pairs with different casing, and both pairs
 * reach the same field.
 */
package com.cylenor.data;

import java.io.Serializable;

/**
 * Every field is a String or int, so default Java serialization covers the whole object.
 */
public class UserData implements Serializable{
	private String ID;
	/**
	 * Sex is a bare int with no range check and defaults to 0.
	 */
	private int Sex;
	private String InvitationCode;
	/**
	 * CartGoodsCount is only stored here. Nothing in this class changes it when the cart changes.
	 */
	private int CartGoodsCount;
	
	public int getCartGoodsCount() {
		return CartGoodsCount;
	}

	public void setCartGoodsCount(int cartGoodsCount) {
		CartGoodsCount = cartGoodsCount;
	}

	private String CommunityName;
	public String getCommunityName() {
		return CommunityName;
	}

	public void setCommunityName(String communityName) {
		CommunityName = communityName;
	}

	private String Birthday;
	private String Mobile;
	private String Nickname;
	private String CommunityID;
	private String Token;
	private String Photo;
	private String Mail;
	/**
	 * IsSign is a String, not a boolean, so callers compare its text.
	 */
	private String IsSign;
	

	public String getIsSign() {
		return IsSign;
	}

	public void setIsSign(String isSign) {
		IsSign = isSign;
	}

	/**
	 * The accessor is named NickName but the field is Nickname. Bean-style mapping by accessor
	 * name therefore sees NickName.
	 */
	public String getNickName() {
		return Nickname;
	}

	public void setNickName(String nickName) {
		Nickname = nickName;
	}

	
	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

public int getSendMoney() {
	return SendMoney;
}

public void setSendMoney(int sendMoney) {
	SendMoney = sendMoney;
}

/**
 * Integral is a String, while SendMoney is an int. Each is set independently.
 */
private	String Integral;
private	int SendMoney;
public String getCommunityID() {
	return CommunityID;
}

public void setCommunityID(String communityID) {
	CommunityID = communityID;
}

public void setID(String ID)
{
	this.ID=ID;
}
public String getID()
{
	return ID;
}
public void setSex(int Sex)
{
	this.Sex=Sex;
}
public int getSex()
{
	return Sex;
}
public void setBirthday(String Birthday)
{
	this.Birthday=Birthday;
}
public String getBirthday()
{
	return Birthday;
}
public void setMobile(String Mobile)
{
	this.Mobile=Mobile;
}
public String getMobile()
{
	return Mobile;
}
public void setMail(String Mail)
{
	this.Mail=Mail;
}
public String getMail()
{
	return Mail;
}
public void setIntegral(String Integral)
{
	this.Integral=Integral;
}
public String getIntegral()
{
	return Integral;
}
public void setInvitationCode(String InvitationCode)
{
	this.InvitationCode=InvitationCode;
}
public String getInvitationCode()
{
	return InvitationCode;
}
/**
 * setToKen and getToKen read and write the same Token field as setToken and getToken, so a value
 * set through either pair is returned by both.
 */
public void setToKen(String ToKen)
{
	Token=ToKen;
}
public String getToKen()
{
	return Token;
}
}
