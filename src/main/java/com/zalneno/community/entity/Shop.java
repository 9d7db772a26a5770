/*
 * Serializable record of one shop with 22 text fields. It is filled either from 22 positional
 * strings, the form ShopOperation reads from its table, or from a map of string values keyed
 * mostly by field name. The map constructor renames two keys, leaves the offer fields at their
 * defaults and sets distance through calculateDistance, so the two constructors do not fill the
 * same fields. Getters and setters expose each field, and toString prints them.
 */
package com.zalneno.community.entity;

import java.io.Serializable;
import java.util.Map;

public class Shop implements Serializable{
private static final long serialVersionUID = 1L;
/**
 * These four start as empty strings because field initializers run before either constructor. The
 * positional constructor overwrites all four, while the map constructor only overwrites saleType,
 * so minAmt, reduceAmt and actName stay empty there.
 */
String saleType = "" ; 
String minAmt = "";
String reduceAmt = "";
String actName = "";
/**
 * shopNo is the key that ShopOperation uses, with the two conditions, to find and delete a stored
 * row.
 */
String shopNo;
String shopName;
String typeNo;
String typeName;
String shopImg;
String address;
String gpsAddress;
String delieryAmount;
String deliveryScope;
String phone;
String status;
String shopDesc;//商店详情
String distance;//与商店距离
String onlinePay;//是否支持在线支付
String isSupportSend;//是否支持送货上门
String openTime;//营业时间
String delieryTime;//配送时间
String shopLevel;//商店评分
/**
 * Argument order matches the column indices 0 to 21 that ShopOperation.selectShopList passes in;
 * the supportSend argument lands in isSupportSend.
 */
public Shop(String shopNo, String shopName, String typeNo,
			String typeName, String shopImg, String address,
			String gpsAddress, String delieryAmount,
			String deliveryScope, String phone, String status, String shopDesc, String distance, String saleType, String minAmt, String reduceAmt, String actName, String onlinePay, String supportSend, String openTime, String delieryTime, String shopLevel) {
		super();
		this.shopNo = shopNo;
		this.shopName = shopName;
		this.typeNo = typeNo;
		this.typeName = typeName;
		this.shopImg = shopImg;
		this.address = address;
		this.gpsAddress = gpsAddress;
		this.delieryAmount = delieryAmount;
		this.deliveryScope = deliveryScope;
		this.phone = phone;
		this.status = status;
		this.shopDesc = shopDesc;
		this.distance = distance;
		this.saleType = saleType;
		this.minAmt = minAmt;
		this.reduceAmt = reduceAmt;
		this.actName = actName;
		this.onlinePay = onlinePay;
		this.isSupportSend = supportSend;
		this.openTime = openTime;
		this.delieryTime = delieryTime;
		this.shopLevel = shopLevel;
	}

/**
 * A key missing from the map leaves its field null, since Map.get returns null for it; most
 * lookups here use the field name itself as the key.
 */
public Shop(Map<String, String> obj) {
   this.shopNo = obj.get("shopNo");
   this.shopName = obj.get("shopName");
   this.typeNo = obj.get("typeNo");
   this.typeName = obj.get("typeName");
   this.shopImg = obj.get("shopImg");
   this.address = obj.get("address");
   this.gpsAddress = obj.get("gpsAddress");
   this.delieryAmount = obj.get("delieryAmount");
   this.deliveryScope = obj.get("deliveryScope");
   this.phone = obj.get("phone");
   this.status= obj.get("status");
   this.shopDesc = obj.get("shopDesc");
   // Distance does not come from the map; every shop built here gets the text 0.
   this.distance = calculateDistance(); //TODO 距离
   this.saleType = obj.get("saleType");
   this.onlinePay = obj.get("onlinePay");
   // Two keys differ from the field names: isDelivery fills isSupportSend and shopHours fills
   // openTime.
   this.isSupportSend = obj.get("isDelivery");
   this.openTime = obj.get("shopHours");
   this.delieryTime = obj.get("delieryTime");
   this.shopLevel = obj.get("shopLevel");
}
	public String getShopLevel() {
	return shopLevel;
}
public void setShopLevel(String shopLevel) {
	this.shopLevel = shopLevel;
}
	/**
	 * Returns the value the map constructor read from the isDelivery key, or the supportSend
	 * argument of the positional constructor.
	 */
	public String getIsSupportSend() {
	return isSupportSend;
}
public void setIsSupportSend(String isSupportSend) {
	this.isSupportSend = isSupportSend;
}
	public String getOpenTime() {
	return openTime;
}
public void setOpenTime(String openTime) {
	this.openTime = openTime;
}
	public String getOnlinePay() {
	return onlinePay;
}
public void setOnlinePay(String onlinePay) {
	this.onlinePay = onlinePay;
}
	public String getActName() {
	return actName;
}
public void setActName(String actName) {
	this.actName = actName;
}
	public String getSaleType() {
	return saleType;
}
public void setSaleType(String saleType) {
	this.saleType = saleType;
}
	public String getMinAmt() {
	return minAmt;
}
public void setMinAmt(String minAmt) {
	this.minAmt = minAmt;
}
public String getReduceAmt() {
	return reduceAmt;
}
public void setReduceAmt(String reduceAmt) {
	this.reduceAmt = reduceAmt;
}
	public String getDistance() {
		return distance;
	}
	/**
	 * This is the only way to replace the 0 that the map constructor puts in distance.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/**
	 * Returns the same text 0 for every shop, and uses neither gpsAddress nor address.
	 */
	private String calculateDistance() {
		return "0";
	}
	public String getShopNo() {
		return shopNo;
	}
	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getTypeNo() {
		return typeNo;
	}
	public void setTypeNo(String typeNo) {
		this.typeNo = typeNo;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getShopImg() {
		return shopImg;
	}
	public void setShopImg(String shopImg) {
		this.shopImg = shopImg;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getGpsAddress() {
		return gpsAddress;
	}
	public void setGpsAddress(String gpsAddress) {
		this.gpsAddress = gpsAddress;
	}
	public String getDelieryAmount() {
		return delieryAmount;
	}
	public void setDelieryAmount(String delieryAmount) {
		this.delieryAmount = delieryAmount;
	}
	public String getDeliveryScope() {
		return deliveryScope;
	}
	public void setDeliveryScope(String deliveryScope) {
		this.deliveryScope = deliveryScope;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getShopDesc() {
		return shopDesc;
	}
	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}
	
	
	public String getDelieryTime() {
		return delieryTime;
	}

	public void setDelieryTime(String delieryTime) {
		this.delieryTime = delieryTime;
	}

	/**
	 * Joins 21 fields as name=value pairs inside square brackets, with shopLevel not among them; a
	 * null field prints as null.
	 */
	@Override
	public String toString() {
		return "Shop [shopNo=" + shopNo + ", shopName=" + shopName
				+ ", typeNo=" + typeNo + ", typeName=" + typeName
				+ ", shopImg=" + shopImg + ", address=" + address
				+ ", gpsAddress=" + gpsAddress + ", delieryAmount="
				+ delieryAmount + ", deliveryScope=" + deliveryScope
				+ ", phone=" + phone + ", status=" + status + ", shopDesc="
				+ shopDesc + ", distance=" + distance + ", saleType="
				+ saleType + ", minAmt=" + minAmt + ", reduceAmt=" + reduceAmt
				+ ", actName=" + actName + ", onlinePay=" + onlinePay
				+ ", isSupportSend=" + isSupportSend + ", openTime="
				+ openTime + ", delieryTime=" + delieryTime + "]";
	}



}
