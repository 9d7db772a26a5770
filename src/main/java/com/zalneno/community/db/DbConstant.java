/*
 * Holds the shop table name and its column names. DbHelper builds the table's create statement
 * from these values in field order. Renaming a value renames the column in new databases only;
 * existing ones keep their schema until a version change in DbHelper drops and recreates the
 * table.
 */
package com.zalneno.community.db;

public class DbConstant {

	/**
	 * 社区商家表
	 */
	public static String SHOP_TABLE = "shop_table";
	public static String SHOP_NO = "shopNo";	// 商家no
	public static String SHOP_NAME = "shopName";	// 商家名字
	public static String SHOP_TYPE = "typeNo";	// 商家类型no
	public static String SHOP_TYPE_NAME = "typeName";	// 商家类型名字
	public static String SHOP_IMG = "shopImg";	// 商家图片
	public static String SHOP_ADDRESS = "address";	// 商家详细地址
	public static String SHOP_GPS_ADDRESS = "gpsAddress";	// GPS经纬度
	public static String SHOP_DELIERY_AMOUNT = "delieryAmount";	// 配送多少钱
	public static String SHOP_DELIVERY_SCOPE = "deliveryScope";	// 配送范围
	public static String SHOP_PHONE = "phone";	// 电话
	public static String SHOP_STATUS = "status";	// 状态，是否营业
	public static String SHOP_DESC = "shopDesc";	// 商家简介
	public static String SHOP_DISTANCE = "distance";	// 商家距离
	public static String SHOP_SALE_TYPE = "saleType";	// 活动满减、金额等
	public static String SHOP_MIN_AMT = "minAmt";	// 满减额度
	public static String SHOP_REDUCE_AMT = "reduceAmt";	// 折扣额度
	public static String SHOP_ACT_NAME = "actName";	// 活动名字
	public static String SHOP_ONLINEPAY = "onlinePay";	// 是否支持在线支付
	public static String SHOP_IS_SUPPORT_SEND = "isSupportSend";	// 是否支持配送
	public static String SHOP_OPEN_TIME = "openTime";	// 开店时间
	public static String SHOP_DELIERY_TIME = "delieryTime";	// 配送时间
	public static String SHOP_LEVEL = "shopLevel";	// 商家等级
	/**
	 * DbHelper declares this column and the next as INTEGER, while every other column is
	 * VARCHAR(100).
	 */
	public static String SHOP_CIRCUM_CONDITION = "shopCircumCondition";	// 商圈条件选中
	public static String SHOP_SELECT_CONDITION = "shopSelectCondition";	// 筛选的条件字符串
	
}
