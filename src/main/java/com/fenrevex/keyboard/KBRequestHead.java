/*
 * Plain holder for the string fields of a request header, with one getter and one setter per field
 * and no other logic.
 */
package com.fenrevex.keyboard;

/**
 * 类描述：数据头封装类
 */
public class KBRequestHead {

	private String rspFmt;// 返回数据格式
	private String rqId;// 请求标识
	/**
	 * Every field is a String, including flags and coordinates such as isWifi, isCrack, posX and
	 * posY. Each stays null until its setter runs.
	 */
	private String transId;
	private String bkId;
	private String opId;
	private String stime;
	private String sid;
	private String dTyp;
	private String dId;
	private String osVer;
	private String appVer;
	private String posX;
	private String posY;
	private String phoneNo;
	private String isWifi;
	private String brand;

	private String isCrack;

	/**
	 * Setters store the reference as passed without checks, so null or empty values are kept and
	 * returned unchanged by the matching getter.
	 */
	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getTransId() {
		return this.transId;
	}

	public void setRqId(String rqId) {
		this.rqId = rqId;
	}

	public String getRqId() {
		return this.rqId;
	}

	public void setBkId(String bkId) {
		this.bkId = bkId;
	}

	public String getBkId() {
		return this.bkId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getOpId() {
		return this.opId;
	}

	/**
	 * Accessors spelled setSTime, getSTime, setDTyp, getDTyp, setDId and getDId map to bean
	 * property names STime, DTyp and DId under java.beans.Introspector, not to the field names
	 * stime, dTyp and dId.
	 */
	public void setSTime(String stime) {
		this.stime = stime;
	}

	public String getSTime() {
		return this.stime;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSid() {
		return this.sid;
	}

	public void setRspFmt(String rspFmt) {
		this.rspFmt = rspFmt;
	}

	public String getRspFmt() {
		return this.rspFmt;
	}

	public void setDTyp(String dTyp) {
		this.dTyp = dTyp;
	}

	public String getDTyp() {
		return this.dTyp;
	}

	public void setDId(String dId) {
		this.dId = dId;
	}

	public String getDId() {
		return this.dId;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public String getOsVer() {
		return this.osVer;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public String getAppVer() {
		return this.appVer;
	}

	public void setIsCrack(String isCrack) {
		this.isCrack = isCrack;
	}

	/**
	 * Returns the String exactly as stored, so a caller reading it as a flag must parse it.
	 */
	public String getIsCrack() {
		return this.isCrack;
	}

	public void setPosX(String posX) {
		this.posX = posX;
	}

	public String getPosX() {
		return this.posX;
	}

	public void setPosY(String posY) {
		this.posY = posY;
	}

	public String getPosY() {
		return this.posY;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getPhoneNo() {
		return this.phoneNo;
	}

	public void setIsWifi(String isWifi) {
		this.isWifi = isWifi;
	}

	public String getIsWifi() {
		return this.isWifi;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrand() {
		return this.brand;
	}
}
