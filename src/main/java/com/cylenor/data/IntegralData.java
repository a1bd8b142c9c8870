/*
 * Holds one points record as four Strings, plus a fixed table of type labels. IntegralNum is text
 * here, unlike the int count in PointData.
 */
package com.cylenor.data;

public class IntegralData {
	private String IntegralType;
	private String IntegralNum;
	private String IntegralDescription;
	private String CreateTime;
	/**
	 * The table has ten labels in a fixed order. getType returns this same array rather than a
	 * copy, so a caller that writes into it changes the table for this instance.
	 */
	private String[] type={"注册","分享","推荐","签到","购物","评价","人工赠送","购物折扣","积分兑换","收藏"};
	public String[] getType() {
		return type;
	}
	public String getIntegralType() {
		return IntegralType;
	}
	public void setIntegralType(String integralType) {
		IntegralType = integralType;
	}
	public String getIntegralNum() {
		return IntegralNum;
	}
	public void setIntegralNum(String integralNum) {
		IntegralNum = integralNum;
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
