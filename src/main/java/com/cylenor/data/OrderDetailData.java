/*
 * Serializable record of one order's payment, delivery, cancellation and points fields. It can be
 * passed whole where Java serialization is used. Every field has a plain getter and setter, and no
 * value is computed from another. Compared with Orders, it adds PayInfo accessors, OrderID, Points
 * and PointsDiscount, but has no ReplyState.
 */
package com.cylenor.data;

import java.io.Serializable;

/**
 * All fields are primitives or Strings, so default Java serialization can write every one of them
 * without extra handling.
 */
public class OrderDetailData implements Serializable {
	
	/**
	 * ID and OrderID (declared further down) are two independent String fields. Setting one never
	 * updates the other.
	 */
	String ID;
	String ExpressName;
	String ExpressNO;
	/**
	 * OrderState is an int with no range check and defaults to 0. Callers must agree on what each
	 * number means.
	 */
	int OrderState;
	
	int MemberID;
	/**
	 * Freight, TotalPrice, RealPrice and PointsDiscount are stored floats, not derived. For
	 * example, setting TotalPrice to 100 and Freight to 10 leaves RealPrice at whatever was set,
	 * or 0.0.
	 */
	float Freight ;
	String CancelTime ;
	float TotalPrice;
	String ReceiveRegionCode ;
	/**
	 * PayInfo has public accessors here, unlike the package-only PayInfo in Orders.
	 */
	String PayInfo;
	String ReceiptTime ;
	String ReceiveName;
	String PayAccount;
	String ReceiveMobile ;
	/**
	 * PayTime, like the other time fields, is a raw String with no parsing or ordering check
	 * against OrderTime.
	 */
	String PayTime  ;
	String CancelSeason;
	float RealPrice;
	String ReceiveRegionName ;
	String SendTime;	
	/**
	 * Points is an int count, while PointsDiscount is a float. The two are set independently.
	 */
	int Points ;
	String OrderID;
	String SendUser;
	String ReceiveDetailAddress;
	String OrderTime;
	String OrderNO ;
	/**
	 * OrderType and PayType are bare ints with no validation.
	 */
	int OrderType;
	float PointsDiscount;
	String Remark ;
	int PayType ;
	public String getPayInfo() {
		return PayInfo;
	}
	public void setPayInfo(String payInfo) {
		PayInfo = payInfo;
	}		
	public String getOrderID() {
		return OrderID;
	}
	public void setOrderID(String orderID) {
		OrderID = orderID;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public int getMemberID() {
		return MemberID;
	}
	public void setMemberID(int memberID) {
		MemberID = memberID;
	}
	public String getOrderNO() {
		return OrderNO;
	}
	public void setOrderNO(String orderNO) {
		OrderNO = orderNO;
	}
	public int getOrderType() {
		return OrderType;
	}
	public void setOrderType(int orderType) {
		OrderType = orderType;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public float getTotalPrice() {
		return TotalPrice;
	}
	public void setTotalPrice(float totalPrice) {
		TotalPrice = totalPrice;
	}
	public int getPoints() {
		return Points;
	}
	public void setPoints(int points) {
		Points = points;
	}
	public float getPointsDiscount() {
		return PointsDiscount;
	}
	public void setPointsDiscount(float pointsDiscount) {
		PointsDiscount = pointsDiscount;
	}
	public float getFreight() {
		return Freight;
	}
	public void setFreight(float freight) {
		Freight = freight;
	}
	public float getRealPrice() {
		return RealPrice;
	}
	public void setRealPrice(float realPrice) {
		RealPrice = realPrice;
	}
	public String getOrderTime() {
		return OrderTime;
	}
	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}
	public String getPayTime() {
		return PayTime;
	}
	public void setPayTime(String payTime) {
		PayTime = payTime;
	}
	
	
	public String getReceiveName() {
		return ReceiveName;
	}
	public void setReceiveName(String receiveName) {
		ReceiveName = receiveName;
	}
	public int getPayType() {
		return PayType;
	}
	public void setPayType(int payType) {
		PayType = payType;
	}
	public String getPayAccount() {
		return PayAccount;
	}
	public void setPayAccount(String payAccount) {
		PayAccount = payAccount;
	}
	public String getCancelTime() {
		return CancelTime;
	}
	public void setCancelTime(String cancelTime) {
		CancelTime = cancelTime;
	}
	public String getCancelSeason() {
		return CancelSeason;
	}
	public void setCancelSeason(String cancelSeason) {
		CancelSeason = cancelSeason;
	}
	public String getSendTime() {
		return SendTime;
	}
	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}
	public String getSendUser() {
		return SendUser;
	}
	public void setSendUser(String sendUser) {
		SendUser = sendUser;
	}
	public String getExpressName() {
		return ExpressName;
	}
	public void setExpressName(String expressName) {
		ExpressName = expressName;
	}
	public String getExpressNO() {
		return ExpressNO;
	}
	public void setExpressNO(String expressNO) {
		ExpressNO = expressNO;
	}
	public String getReceiptTime() {
		return ReceiptTime;
	}
	public void setReceiptTime(String receiptTime) {
		ReceiptTime = receiptTime;
	}	
	
	public String getReceiveMobile() {
		return ReceiveMobile;
	}
	public void setReceiveMobile(String receiveMobile) {
		ReceiveMobile = receiveMobile;
	}
	public String getReceiveRegionCode() {
		return ReceiveRegionCode;
	}
	public void setReceiveRegionCode(String receiveRegionCode) {
		ReceiveRegionCode = receiveRegionCode;
	}
	public String getReceiveRegionName() {
		return ReceiveRegionName;
	}
	public void setReceiveRegionName(String receiveRegionName) {
		ReceiveRegionName = receiveRegionName;
	}
	public String getReceiveDetailAddress() {
		return ReceiveDetailAddress;
	}
	public void setReceiveDetailAddress(String receiveDetailAddress) {
		ReceiveDetailAddress = receiveDetailAddress;
	}
	/**
	 * getOrderState returns whatever int was last set, or 0 if none was.
	 */
	public int getOrderState() {
		return OrderState;
	}
	public void setOrderState(int orderState) {
		OrderState = orderState;
	}
	
	
	
}
