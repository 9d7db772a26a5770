/*
 * Keeps shop records in a local database table, and tags each row with two integer conditions so
 * that several shop lists can be cached side by side. insertShop first removes any row with the
 * same shop number and conditions, then passes all 22 shop fields plus both conditions to
 * DbHelper. selectShopList reads the rows for one pair of conditions back into Shop objects by
 * column position, and clearTable empties the table. getInstance hands out one shared object made
 * on its first call, and each query method writes its SQL into the shared sqlString field before
 * running it.
 */
package com.zalneno.community.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalneno.community.entity.Shop;

import java.util.ArrayList;
import java.util.List;

public class ShopOperation {

	String TAG = getClass().getSimpleName();
	private DbHelper dbHelper;
	/**
	 * Holds the SQL text last built by any method; each method assigns it just before passing it
	 * to DbHelper.
	 */
	private String sqlString = "";
	private static ShopOperation shopOperation = null;

	public ShopOperation(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * Only the first call's context builds the DbHelper; later calls return that same object and
	 * ignore their argument.
	 */
	public static ShopOperation getInstance(Context context) {

		if (shopOperation == null) {
			shopOperation = new ShopOperation(context);
		}
		return shopOperation;
	}

	/**
	 * 插入数据
	 */
	public boolean insertShop(Shop entity, int circumCondition,
			int selectCondition) {
		// Clears an earlier row for the same shop number under the same two conditions before the
		// new values go to DbHelper.
		deleteById(entity.getShopNo(), circumCondition, selectCondition);
		ContentValues values = new ContentValues();
		values.put(DbConstant.SHOP_NO, entity.getShopNo());
		values.put(DbConstant.SHOP_NAME, entity.getShopName());
		values.put(DbConstant.SHOP_TYPE, entity.getTypeNo());
		values.put(DbConstant.SHOP_TYPE_NAME, entity.getTypeName());
		values.put(DbConstant.SHOP_IMG, entity.getShopImg());
		values.put(DbConstant.SHOP_ADDRESS, entity.getAddress());
		values.put(DbConstant.SHOP_GPS_ADDRESS, entity.getGpsAddress());
		values.put(DbConstant.SHOP_DELIERY_AMOUNT, entity.getDelieryAmount());
		values.put(DbConstant.SHOP_DELIVERY_SCOPE, entity.getDeliveryScope());
		values.put(DbConstant.SHOP_PHONE, entity.getPhone());
		values.put(DbConstant.SHOP_STATUS, entity.getStatus());
		values.put(DbConstant.SHOP_DESC, entity.getShopDesc());
		values.put(DbConstant.SHOP_DISTANCE, entity.getDistance());
		values.put(DbConstant.SHOP_SALE_TYPE, entity.getSaleType());
		values.put(DbConstant.SHOP_MIN_AMT, entity.getMinAmt());
		values.put(DbConstant.SHOP_REDUCE_AMT, entity.getReduceAmt());
		values.put(DbConstant.SHOP_ACT_NAME, entity.getActName());
		values.put(DbConstant.SHOP_ONLINEPAY, entity.getOnlinePay());
		values.put(DbConstant.SHOP_IS_SUPPORT_SEND, entity.getIsSupportSend());
		values.put(DbConstant.SHOP_OPEN_TIME, entity.getOpenTime());
		values.put(DbConstant.SHOP_DELIERY_TIME, entity.getDelieryTime());
		values.put(DbConstant.SHOP_LEVEL, entity.getShopLevel());
		// Storing both conditions with the row is what lets selectShopList and deleteById pick out
		// this copy.
		values.put(DbConstant.SHOP_CIRCUM_CONDITION, circumCondition);
		values.put(DbConstant.SHOP_SELECT_CONDITION, selectCondition);
		dbHelper.updateData(DbConstant.SHOP_TABLE, values);
		return true;
	}

	public List<Shop> selectShopList(int circumCondition, int selectCondition) {
		List<Shop> personList = new ArrayList<Shop>();
		sqlString = "select * from " + DbConstant.SHOP_TABLE + " where "
				+ DbConstant.SHOP_CIRCUM_CONDITION + " = '" + circumCondition
				+ " 'and " + DbConstant.SHOP_SELECT_CONDITION + " = '"
				+ selectCondition + " '";
		Cursor cursor = dbHelper.selectData(sqlString);
		while (cursor.moveToNext()) {
			// Indices 0 to 21 must match the table's column order, which follows the order
			// insertShop puts values in and the Shop constructor's parameter order; the two
			// condition columns are not read back.
			Shop entity = new Shop(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7),
					cursor.getString(8), cursor.getString(9),
					cursor.getString(10), cursor.getString(11),
					cursor.getString(12), cursor.getString(13),
					cursor.getString(14), cursor.getString(15),
					cursor.getString(16), cursor.getString(17),
					cursor.getString(18), cursor.getString(19),
					cursor.getString(20), cursor.getString(21));
			personList.add(entity);
		}
		// When no rows match, the loop never runs and an empty list is returned.
		cursor.close();
		return personList;
	}

	/**
	 * Deletes every row, whatever its conditions.
	 */
	public boolean clearTable() {
		sqlString = "delete from " + DbConstant.SHOP_TABLE;
		dbHelper.updateData(sqlString);
		return true;
	}

	/**
	 * Both conditions are compared as bare numbers. With id O'Neil the literal becomes 'O''Neil',
	 * and a null id becomes the text null through String.valueOf.
	 */
	public boolean deleteById(String id, int circumCondition,
			int selectCondition) {
		// quotes in the id are doubled so it stays inside the SQL string literal
		sqlString = "delete from " + DbConstant.SHOP_TABLE + " where "
				+ DbConstant.SHOP_NO + " = '" + String.valueOf(id).replace("'", "''") + "' and "
				+ DbConstant.SHOP_CIRCUM_CONDITION + " = " + circumCondition
				+ " and " + DbConstant.SHOP_SELECT_CONDITION + " = "+ selectCondition;
		dbHelper.updateData(sqlString);
		return true;
	}

}
