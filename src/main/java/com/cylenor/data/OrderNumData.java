package com.cylenor.data;

public class OrderNumData {
	private int SendNum;
	private int PayNum;
	private int ApplyNum;
	public int getSendNum() {
		return SendNum;
	}
	public void setSendNum(int sendNum) {
		SendNum = sendNum;
	}
	public int getPayNum() {
		return PayNum;
	}
	public void setPayNum(int payNum) {
		PayNum = payNum;
	}
	public int getApplyNum() {
		return ApplyNum;
	}
	public void setApplyNum(int applyNum) {
		ApplyNum = applyNum;
	}
	
}
