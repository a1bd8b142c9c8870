/*
 * Groups four lists for one screen of goods: one of GroupByData and three of GoodsData. Each list
 * is kept exactly as handed in.
 */
package com.cylenor.data;

import java.util.List;

public class MainGoods {
	/**
	 * The setters store the caller's list reference and the getters return it, so later edits to
	 * that list show up here. Each field is null until set.
	 */
	List<GroupByData> GroupBuy;
	List<GoodsData> MainFlower;
	List<GoodsData> MainCake;
	List<GoodsData> MainPoint;
	public List<GroupByData> getGroupBuy() {
		return GroupBuy;
	}
	public void setGroupBuy(List<GroupByData> groupBuy) {
		GroupBuy = groupBuy;
	}
	public List<GoodsData> getMainFlower() {
		return MainFlower;
	}
	public void setMainFlower(List<GoodsData> mainFlower) {
		MainFlower = mainFlower;
	}
	public List<GoodsData> getMainCake() {
		return MainCake;
	}
	public void setMainCake(List<GoodsData> mainCake) {
		MainCake = mainCake;
	}
	public List<GoodsData> getMainPoint() {
		return MainPoint;
	}
	public void setMainPoint(List<GoodsData> mainPoint) {
		MainPoint = mainPoint;
	}
	
}
