/*
 * Serializable value holder for one dish, keeping its name, details, price and number sold as
 * strings; the constructor sets all four together, and the setters replace them one at a time.
 */
package com.zalneno.community.entity;

import java.io.Serializable;

public class Dishes implements Serializable{
	/**
	 * A fixed serialVersionUID keeps Dishes objects serialized earlier readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String dishesName;//菜的名称
	private String dishesDetail;//菜的详情
	/**
	 * Price is text, so nothing here checks that it is a number.
	 */
	private String dishesPrice;//菜的价格
	private String dishesSales;//菜的已销售量
	public Dishes(String dishesName, String dishesDetail, String dishesPrice,
			String dishesSales) {
		super();
		this.dishesName = dishesName;
		this.dishesDetail = dishesDetail;
		this.dishesPrice = dishesPrice;
		this.dishesSales = dishesSales;
	}
	public String getDishesName() {
		return dishesName;
	}
	public void setDishesName(String dishesName) {
		this.dishesName = dishesName;
	}
	public String getDishesDetail() {
		return dishesDetail;
	}
	public void setDishesDetail(String dishesDetail) {
		this.dishesDetail = dishesDetail;
	}
	public String getDishesPrice() {
		return dishesPrice;
	}
	public void setDishesPrice(String dishesPrice) {
		this.dishesPrice = dishesPrice;
	}
	public String getDishesSales() {
		return dishesSales;
	}
	public void setDishesSales(String dishesSales) {
		this.dishesSales = dishesSales;
	}
	

	
}
