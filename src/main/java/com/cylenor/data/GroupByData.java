/*
 * Mutable holder for one item's prices, stock counts, image references, time-window strings and
 * flag values, with one plain getter and setter per field. The accessors neither validate, convert
 * nor derive anything, so whatever is stored is returned unchanged. MainGoods keeps a list of
 * these objects alongside its lists of GoodsData.
 */
package com.cylenor.data;

/**
 * Holds one group-buy item. Fields are package-private, so classes in com.cylenor.data can read
 * and write them directly without the setters. Unset fields stay null or 0.
 */
public class GroupByData {
	/**
	 * The three prices are float, so amounts carry binary rounding. Nothing here relates Freight,
	 * Price and MarketPrice to each other, and unset values read as 0.0.
	 */
	float Freight ;
	float Price ;
	float MarketPrice;
	int GoodsTypeID ;
	int GoodsSaleNum ;
	/**
	 * Standard is a free-form String. No format is checked on set.
	 */
	String Standard ;
	String GoodsName ;
	String Image1 ;
	/**
	 * ID is an int here, while several other holders in this package use a String ID. Converting
	 * between them is left to callers.
	 */
	int ID ;
	String HomeImage ;
	/**
	 * StartTime and EndTime are stored as raw Strings with no parsing. Nothing checks that the
	 * start comes before the end.
	 */
	String StartTime ;
	String EndTime ;
	/**
	 * State is a bare int with no range check. Any value can be set, and it reads as 0 when never
	 * assigned.
	 */
	int State ;
	int GoodsNum ;
	String shortDescribe;
	int IntegraNum;
	/**
	 * IsHomepage is an int rather than a boolean, so callers must agree on which numbers mean yes
	 * and no.
	 */
	int IsHomepage;
	/**
	 * HomePageImage is a separate field from HomeImage. Setting one leaves the other untouched.
	 */
	String HomePageImage ;

	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}	
	
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public String getHomeImage() {
		return HomeImage;
	}
	public void setHomeImage(String homeImage) {
		HomeImage = homeImage;
	}
	public String getShortDescribe() {
		return shortDescribe;
	}
	public void setShortDescribe(String shortDescribe) {
		this.shortDescribe = shortDescribe;
	}

	public int getGoodsTypeID() {
		return GoodsTypeID;
	}
	public void setGoodsTypeID(int goodsTypeID) {
		GoodsTypeID = goodsTypeID;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}
	public String getStandard() {
		return Standard;
	}
	public void setStandard(String standard) {
		Standard = standard;
	}
	public float getMarketPrice() {
		return MarketPrice;
	}
	public void setMarketPrice(float marketPrice) {
		MarketPrice = marketPrice;
	}
	public float getPrice() {
		return Price;
	}
	public void setPrice(float price) {
		Price = price;
	}	

	public float getFreight() {
		return Freight;
	}
	public void setFreight(float freight) {
		Freight = freight;
	}
	public String getImage1() {
		return Image1;
	}
	public void setImage1(String image1) {
		Image1 = image1;
	}
	public int getGoodsNum() {
		return GoodsNum;
	}
	public void setGoodsNum(int goodsNum) {
		GoodsNum = goodsNum;
	}
	public int getGoodsSaleNum() {
		return GoodsSaleNum;
	}
	public void setGoodsSaleNum(int goodsSaleNum) {
		GoodsSaleNum = goodsSaleNum;
	}
	public int getIntegraNum() {
		return IntegraNum;
	}
	public void setIntegraNum(int integraNum) {
		IntegraNum = integraNum;
	}
	public int getIsHomepage() {
		return IsHomepage;
	}
	public void setIsHomepage(int isHomepage) {
		IsHomepage = isHomepage;
	}
	public String getHomePageImage() {
		return HomePageImage;
	}
	public void setHomePageImage(String homePageImage) {
		HomePageImage = homePageImage;
	}

	
}
