/*
 * Pairs a String GoodsID with an int JoinNum, which defaults to 0.
 */
package com.cylenor.data;

public class ProductData {
	private String GoodsID;
	private int JoinNum;
	public String getGoodsID() {
		return GoodsID;
	}
	public void setGoodsID(String goodsID) {
		GoodsID = goodsID;
	}
	public int getJoinNum() {
		return JoinNum;
	}
	public void setJoinNum(int joinNum) {
		JoinNum = joinNum;
	}
	
}
