/*
 * Holds one points entry with int type, amount and state codes, plus String description and time.
 * It uses ints where IntegralData uses Strings for the same-named fields.
 */
package com.cylenor.data;

public class PointData {
	String IntegralDescription;
	/**
	 * IntegralType is an int code here. Nothing in this class maps it to the label table in
	 * IntegralData.
	 */
	int IntegralType ;
	/**
	 * IntegralNum is an int, so a fractional amount cannot be stored. No sign is enforced.
	 */
	int IntegralNum ;
	String CreateTime ;
	/**
	 * IntegralState is a bare int with no range check.
	 */
	int IntegralState ;
	public int getIntegralType() {
		return IntegralType;
	}
	public void setIntegralType(int integralType) {
		IntegralType = integralType;
	}
	public int getIntegralNum() {
		return IntegralNum;
	}
	public void setIntegralNum(int integralNum) {
		IntegralNum = integralNum;
	}
	public int getIntegralState() {
		return IntegralState;
	}
	public void setIntegralState(int integralState) {
		IntegralState = integralState;
	}
	public String getIntegralDescription() {
		return IntegralDescription;
	}
	public void setIntegralDescription(String integralDescription) {
		IntegralDescription = integralDescription;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

}
