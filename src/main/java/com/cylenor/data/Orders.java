/*
 * Order summary with payment, shipping, cancellation and reply-state fields, all private and
 * reached only through plain getters and setters. It mirrors most of OrderDetailData. Differences:
 * it adds ReplyState, lacks OrderID and points fields, is not Serializable, and exposes PayInfo
 * only inside the package.
 */
package com.cylenor.data;

/**
 * Nothing in this class ties the fields together, so an order's consistency depends entirely on
 * the caller.
 */
public class Orders {

	/**
	 * ID is a String, while MemberID is an int.
	 */
	private String ID;
	private String ExpressName;
	private String ExpressNO;
	/**
	 * OrderState, PayType and OrderType are plain ints with no range checks. Each reads as 0 when
	 * unset.
	 */
	private int OrderState;
	private int PayType;

	private int MemberID;
	/**
	 * Freight, TotalPrice and RealPrice are independent floats. No sum or discount is worked out
	 * here.
	 */
	private float Freight;
	private String ReceiveRegionCode;
	private String ReceiveName;
	/**
	 * The field is spelled cancelTime, lowercase, unlike its neighbours. getCancelTime and
	 * setCancelTime still use the usual casing, so bean-style mapping by accessor name sees
	 * CancelTime.
	 */
	private String cancelTime;
	private float TotalPrice;
	private String ReceiptTime;
	/**
	 * The time fields are unparsed Strings. The code imposes no order between order, pay, send and
	 * receipt times.
	 */
	private String PayTime;
	private String CancelSeason;
	private float RealPrice;
	private String ReceiveRegionName;
	private String SendTime;
	private String SendUser;
	private String OrderTime;
	private String OrderNO;
	private int OrderType;
	private String Remark;
	/**
	 * ReplyState is the one field here that OrderDetailData lacks. It is an int that defaults to
	 * 0.
	 */
	private int ReplyState;
	private String ReceiveDetailAddress;
	private String PayAccount;
	private String ReceiveMobile;
	/**
	 * PayInfo is package-private and has no accessor, so only classes in com.cylenor.data can read
	 * or write it.
	 */
	String PayInfo;
	public String getID() {
		return ID;
	}
	public String getReceiveMobile() {
		return ReceiveMobile;
	}

	public void setReceiveMobile(String receiveMobile) {
		ReceiveMobile = receiveMobile;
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
		return cancelTime;
	}

	/**
	 * Uses this. to tell the field from the parameter of the same name.
	 */
	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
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

	public String getReceiveName() {
		return ReceiveName;
	}

	public void setReceiveName(String receiveName) {
		ReceiveName = receiveName;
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
	 * getOrderState returns the stored int unchanged.
	 */
	public int getOrderState() {
		return OrderState;
	}

	public void setOrderState(int orderState) {
		OrderState = orderState;
	}

	public int getReplyState() {
		return ReplyState;
	}

	public void setReplyState(int replyState) {
		ReplyState = replyState;
	}

}
