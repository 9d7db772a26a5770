/*
 * Keeps the shopping cart in a local SQLite database, cart_db, with three tables: orders holds one
 * row per shop for a user number, order_items holds goods rows that point at an orders row through
 * order_id, and shop_act holds promotion rows keyed only by shop number. Each cart method that
 * touches the data opens the database through getWritableDatabase, runs its queries and writes,
 * and closes it before returning. The user number given to the constructor scopes most reads and
 * writes, and rows kept under another number become visible to it only after moveDataByUserNo
 * relabels them. addGoodsToCart and deleteGoods both create the shop's orders row when it is
 * absent, and addGoodsToCart hands a row to deleteGoods when its count reaches exactly zero.
 */
package com.zalneno.community.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 购物车存放到本地，未登录购物车和已登录购物车都存放到这个位置
 * 			     尤其在登录后，两个购物车的合并都是在这里进行处理
 *
 */

public class CartDBAdapter extends SQLiteOpenHelper {
	
	/**
	 * User number that scopes the orders and order_items queries; it is fixed at construction and
	 * never scopes shop_act. A null number is stored as the four-letter text null, so every helper
	 * built with null shares one set of rows.
	 */
	private String msUserNo;
	
	/**
	 * 购物车存放到本地，未登录购物车和已登录购物车都存放到这个位置。这里通过用户在登录后，数据库有自己的切换方案
	 */
	public CartDBAdapter( Context poContext, SQLiteDatabase.CursorFactory poFactory, String psUserNo) {
		// Opens cart_db at schema version 5; when a stored database has an older version,
		// SQLiteOpenHelper calls onUpgrade, which here discards every cart row.
		super(poContext, "cart_db", poFactory, 5);
		// A guest has no number until the server gives one; SQLite takes no null argument.
		msUserNo = String.valueOf(psUserNo);
	}

	/**
	 * order_items.order_id refers to orders._id by value only, with no foreign key, so deleting an
	 * orders row leaves its items in place unless the caller removes them, as deleteOrder does.
	 */
	@Override
	public void onCreate(SQLiteDatabase poDb) {
		// count is an integer quantity per row and price a unit price; most other item columns are
		// text filled through String.valueOf, so an absent value is stored as the text null rather
		// than SQL NULL.
		poDb.execSQL("create table if not exists order_items ("
                + "_id integer primary key, user_no varchar,order_id integer, goods_no varchar, goods_name varchar, count integer, price decimal(12,2), shop_no varchar, sale_type varchar, image_path varchar, goodsType varchar, goodsUnit varchar, goodsTelNo varchar, goodsOrderNo varchar, buyDesc varchar, addInfoDesc varchar,isExchange varchar,isCoupon varchar"
                + ")");

		// created_at is filled from Timestamp.toString, so it holds text in the form yyyy-mm-dd
		// hh:mm:ss.fffffffff.
		poDb.execSQL("create table if not exists orders ("
                + "_id integer primary key, user_no varchar, shop_no varchar, shop_name varchar, min_cost decimal(12,2), created_at datetime, sale_type varchar"
                + ")");
		
		// shop_act has no user_no column, so promotion rows are shared by every user number in
		// this database; the one-character length on sale_type is not enforced by SQLite.
		poDb.execSQL("create table if not exists shop_act (" +
				"_id integer primary key, shop_no varchar, sale_type varchar(1), min_amt decimal(12,2), reduce_amt varchar, act_name varchar, goods_nos varchar, discount varchar," +
				"islimit_buy varchar, limit_num varchar, gift_nos varchar, isAll varchar, status varchar, no varchar" +
				")");
	}

	/**
	 * Any version change that reaches this method drops all three tables, so carts and promotions
	 * are lost and rebuilt empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops come first because the creates below use if not exists and would otherwise
		// keep the old column layout.
		db.execSQL("drop table if exists order_items");
		db.execSQL("drop table if exists orders"); 
		db.execSQL("drop table if exists shop_act"); 
		
		// These statements repeat onCreate column for column; a column added in one place has to
		// be added in the other, together with a higher version number in the constructor.
		db.execSQL("create table if not exists order_items ("
                + "_id integer primary key, user_no varchar,order_id integer, goods_no varchar, goods_name varchar, count integer, price decimal(12,2), shop_no varchar, sale_type varchar, image_path varchar, goodsType varchar, goodsUnit varchar, goodsTelNo varchar, goodsOrderNo varchar, buyDesc varchar,addInfoDesc varchar,isExchange varchar,isCoupon varchar"
                + ")");

		db.execSQL("create table if not exists orders ("
                + "_id integer primary key, user_no varchar, shop_no varchar, shop_name varchar, min_cost decimal(12,2), created_at datetime, sale_type varchar"
                + ")");
		
		db.execSQL("create table if not exists shop_act (" +
				"_id integer primary key, shop_no varchar, sale_type varchar(1), min_amt decimal(12,2), reduce_amt varchar, act_name varchar, goods_nos varchar, discount varchar," +
				"islimit_buy varchar, limit_num varchar, gift_nos varchar, isAll varchar, status varchar, no varchar" +
				")");
	}
	
	/**
	 * Merges the anonymous cart into the logged-in user's cart. Where both have rows for the same
	 * shop or the same goods number, the logged-in row is deleted and the anonymous row takes its
	 * place, so the anonymous cart wins. If the anonymous user has no rows, nothing changes. Apart
	 * from user_no, only the logged-in user's items of a shared shop are rewritten: their order_id
	 * moves to the anonymous orders row that takes that shop's place.
	 */
	public void moveDataByUserNo(String noLoginUserNo,String isLoginUserNo) {
		SQLiteDatabase loDb = getWritableDatabase();
		
		// orders表的移动
		Cursor loCursorNo = loDb.query("orders", new String[]{"_id,shop_no"}, "user_no = ?", new String[]{noLoginUserNo}, null, null, null);
		Cursor loCursorIs = loDb.query("orders", new String[]{"_id,shop_no"}, "user_no = ?", new String[]{isLoginUserNo}, null, null, null);
		
		// Three cases: the guest has no orders rows and nothing happens; only the guest has rows
		// and they are relabelled in one statement; both have rows and shared shops are reconciled
		// first. For example, guest shops A and B with user shops B and C give the shared list
		// [B].
		if (loCursorNo.getCount() != 0 && loCursorIs.getCount() == 0) {
			loDb.execSQL("update orders set user_no=? where user_no=?", new Object[]{isLoginUserNo, noLoginUserNo});
		} else if (loCursorNo.getCount() != 0 && loCursorIs.getCount() != 0) {
			// 1.找出orders表中shop_no重复的数据
			List<String> noList = new ArrayList<String>();
			while(loCursorNo.moveToNext()) {
				noList.add(loCursorNo.getString(1));
			}
			List<String> isList = new ArrayList<String>();
			while(loCursorIs.moveToNext()) {
				isList.add(loCursorIs.getString(1));
			}
			// Every guest shop number is compared with every user shop number, so the work grows
			// with the product of the two row counts; matches are collected in the guest cursor's
			// order.
			List<String> chongfuList = new ArrayList<String>();
			for (String outNo : noList) {
				for (String innerNo : isList) {
					if (outNo.equals(innerNo)) {
						chongfuList.add(innerNo);
					}
				}
			}
			// 2.如果重复
			if (chongfuList.size() > 0) {
				// The three statements per shared shop depend on their order: the item update
				// finds the user's orders row through its subquery, so that row may be deleted
				// only afterwards, and the guest row is relabelled last. In the example, the
				// user's items for shop B end up carrying the _id of the guest's B row.
				for (String shopNo : chongfuList) {
					// 登陆用户该店铺的商品挂到没有登陆前的orders行下
					loDb.execSQL("update order_items set order_id=(select _id from orders where user_no=? and shop_no=?) where order_id in (select _id from orders where user_no=? and shop_no=?)",
							new Object[]{noLoginUserNo, shopNo, isLoginUserNo, shopNo});
					// 如果登陆用户存在该店铺的购物信息，删除该行。
					loDb.execSQL("delete from orders where user_no=? and shop_no=?", new Object[]{isLoginUserNo, shopNo});
					// 将没有登陆前购物车变为登陆后
					loDb.execSQL("update orders set user_no=? where user_no=? and shop_no=?", new Object[]{isLoginUserNo, noLoginUserNo, shopNo});
				}
			}
			// Relabels the guest's remaining shops, those without a match, such as A in the
			// example.
			loDb.execSQL("update orders set user_no=? where user_no=?", new Object[]{isLoginUserNo, noLoginUserNo});
		}
		// Both cursors are closed after every branch, including the case where the guest had no
		// rows.
		loCursorNo.close();
		loCursorIs.close();
		
		// ordersItems表的移动
		loCursorNo = loDb.query("order_items", new String[]{"_id,goods_no"}, "user_no = ?", new String[]{noLoginUserNo}, null, null, null);
		// Items are compared by goods number alone, across all shops, so the same goods number
		// under two different shops counts as a match.
		loCursorIs = loDb.query("order_items", new String[]{"_id,goods_no"}, "user_no = ?", new String[]{isLoginUserNo}, null, null, null);
		
		// Same three cases as for orders, applied to order_items; item rows keep their order_id,
		// which already names a row relabelled above.
		if (loCursorNo.getCount() != 0 && loCursorIs.getCount() == 0) {
			loDb.execSQL("update order_items set user_no=? where user_no=?", new Object[]{isLoginUserNo, noLoginUserNo});
		} else if (loCursorNo.getCount() != 0 && loCursorIs.getCount() != 0) {
			// 1.找出orderItems表中goods重复的数据
			List<String> noList = new ArrayList<String>();
			while(loCursorNo.moveToNext()) {
				noList.add(loCursorNo.getString(1));
			}
			List<String> isList = new ArrayList<String>();
			while(loCursorIs.moveToNext()) {
				isList.add(loCursorIs.getString(1));
			}
			List<String> chongfuList = new ArrayList<String>();
			for (String outNo : noList) {
				for (String innerNo : isList) {
					if (outNo.equals(innerNo)) {
						chongfuList.add(innerNo);
					}
				}
			}
			//去掉集合中的重复值
			Set<String> set = new HashSet<String>();
			for (String goodsNo : chongfuList) {
				set.add(goodsNo);
			}
			chongfuList.clear();
			Iterator<String> iter = set.iterator();
			while(iter.hasNext()) {
				chongfuList.add(iter.next());
			}
			
			// 2.如果重复
			if (chongfuList.size() > 0) {
				// For each shared goods number the guest's count replaces the user's rather than
				// adding to it: a user count of 3 and a guest count of 1 leave one row with count
				// 1.
				for (String goodsNo : chongfuList) {
					loDb.execSQL("delete from order_items where user_no=? and goods_no=?", new Object[]{isLoginUserNo, goodsNo});
					loDb.execSQL("update order_items set user_no=? where user_no=? and goods_no=?", new Object[]{isLoginUserNo, noLoginUserNo, goodsNo});
				}
			}
			// Relabels the guest items whose goods number the user did not have.
			loDb.execSQL("update order_items set user_no=? where user_no=?", new Object[]{isLoginUserNo, noLoginUserNo});
		}
		loCursorNo.close();
		loCursorIs.close();
		
		// The next method call reopens the database through getWritableDatabase.
		loDb.close();
	}
	
	/**
	 * Adds piCount, which may be negative, to the cart row for a goods number. The shop's orders
	 * row is created or refreshed first, so the item row always gets an orders _id. A row whose
	 * count reaches exactly zero is removed through deleteGoods; a count below zero is stored as
	 * it is.
	 */
	public void addGoodsToCart(String psShopNo, String psShopName, double pfMinCost, 
			String psGoodsNo, String psGoodsName, int piCount, double pfPrice, 
			String pfSaleType, String image_path, String goodsType, String goodsUnit, 
			String goodsTelNo, String goodsOrderNo, String buyDesc, String addInfoDesc, String isExchange, String isCoupon) {
		SQLiteDatabase loDb = getWritableDatabase();
		
		/******************************************** orders 表 --订单信息表 **************************************************************************/
	    // 1. 首先判断是否有某家店铺的订单信息(相同店铺-shop_no相同)，
		// 	没有则插入一条，并重新查询该信息，记录_id；
		// 	有则更新一条(多商户处理)；
		Cursor loCursor = loDb.query("orders", new String[]{"_id"}, "shop_no = ? and user_no=?", new String[]{psShopNo, msUserNo}, null, null, null);

		// No orders row exists yet for this shop and user, so one is inserted and the table is
		// queried again to read the _id SQLite assigned, because execSQL returns no row id.
		if (loCursor.getCount() == 0) {
			loCursor.close();
			Timestamp loTime = new Timestamp(System.currentTimeMillis());
			loDb.execSQL("insert into orders (user_no, shop_no, shop_name, min_cost, created_at,sale_type) values (?,?,?,?,?,?);",
					new Object[]{msUserNo, psShopNo, String.valueOf(psShopName), pfMinCost, loTime.toString(), String.valueOf(pfSaleType)});

			loCursor = loDb.query("orders", new String[]{"_id"}, "shop_no = ? and user_no=?", new String[]{psShopNo, msUserNo}, null, null, null);
		} else {
			// Existing row: shop name, minimum cost and sale type are overwritten with this call's
			// values, and created_at moves to now, so it records the last add rather than the
			// first.
			loCursor.close();
			Timestamp loTime = new Timestamp(System.currentTimeMillis());
			loDb.execSQL("update orders set shop_name=?, min_cost=?, created_at=?, sale_type=? where shop_no=? and user_no=?",
					new Object[]{String.valueOf(psShopName), pfMinCost, loTime.toString(), String.valueOf(pfSaleType), psShopNo, msUserNo});

			loCursor = loDb.query("orders", new String[]{"_id"}, "shop_no = ? and user_no=?", new String[]{psShopNo, msUserNo}, null, null, null);
		}
		// Takes the first row the query above returns for this shop and user.
		loCursor.moveToNext();
		long llOrderId = loCursor.getLong(0);
		loCursor.close();
		
		/******************************************** order_items 表 --订单项表 **************************************************************************/
		// 若goodsType=1，一个商品可以加两个，不能累加
		// 查找该条goods数据信息(针对当前店铺，一个条码一行数据)
		loCursor = loDb.query("order_items", new String[]{"_id, count"}, "goods_no = ? and user_no = ?", new String[]{psGoodsNo, msUserNo}, null, null, null);
		
		// 1.查找数据库，没有对应的商品，则插入
		if (loCursor.getCount() == 0) {
			// No row has this goods number for the user under any shop. The row is inserted with
			// count 0, and the shared update below sets count to 0 + piCount, so adding 3 of a new
			// item stores 3.
			loCursor.close();
			loDb.execSQL("insert into order_items (order_id, user_no, goods_no, goods_name, count, price,sale_type, shop_no,image_path,goodsType,goodsUnit,goodsTelNo,goodsOrderNo,buyDesc,addInfoDesc,isExchange,isCoupon) values(?,?,?,?,0,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{llOrderId, msUserNo, psGoodsNo, String.valueOf(psGoodsName), pfPrice, String.valueOf(pfSaleType),
					psShopNo, String.valueOf(image_path), String.valueOf(goodsType), String.valueOf(goodsUnit),
					String.valueOf(goodsTelNo), String.valueOf(goodsOrderNo), String.valueOf(buyDesc),
					String.valueOf(addInfoDesc), String.valueOf(isExchange), String.valueOf(isCoupon)});
			
			// 3.重新查询该数据_id
			loCursor = loDb.query("order_items", new String[]{"_id, count"}, "goods_no = ? and user_no=?", new String[]{psGoodsNo, msUserNo}, null, null, null);
			
			// 将该数据transfer到ShoppingCart
			if (loCursor.getCount() != 0) {
				// Reads the _id and count of the first matching row, which is the row just
				// inserted when no other row shares this goods number and user.
				loCursor.moveToNext();
				long llOrderItemId = loCursor.getLong(0);
				int liCount = loCursor.getInt(1);
				loCursor.close();
				// 更新数量
				loDb.execSQL("update order_items set count = ?, sale_type=? where _id=? and user_no = ?",
						new Object[]{liCount + piCount, String.valueOf(pfSaleType), llOrderItemId, msUserNo});
				
				// A sum of zero, for instance adding 0 to a new row, hands the row to deleteGoods,
				// which finds it again by goods number and user, plus the three extra fields when
				// goodsType is 1, and deletes it.
				if (liCount + piCount == 0) {
					this.deleteGoods(psShopNo, psShopName, pfMinCost, psGoodsNo, psGoodsName, piCount, pfPrice,
							goodsType, goodsUnit, goodsTelNo, goodsOrderNo, buyDesc);
				}
			}
			
			loDb.close();
		} 
		// 2.有该条数据	
		else {
			loCursor.close();
			// Existing row with a goodsType other than the text 1, null included: quantities
			// accumulate on one row per goods number and user. With 2 in the cart and piCount -2
			// the count becomes 0 and deleteGoods removes the row.
			if (!"1".equals(goodsType)) {
				// 更新商品信息
				// 同步本地数据库
				loCursor = loDb.query("order_items", new String[]{"_id, count"}, "goods_no = ? and user_no=?", new String[]{psGoodsNo, msUserNo}, null, null, null);
				// 将该数据transfer到ShoppingCart
				if (loCursor.getCount() != 0) {
					loCursor.moveToNext();
					long llOrderItemId = loCursor.getLong(0);
					int liCount = loCursor.getInt(1);
					loCursor.close();
					// 更新数量
					loDb.execSQL("update order_items set count = ?, sale_type=? where _id=? and user_no = ?",
							new Object[]{liCount + piCount, String.valueOf(pfSaleType), llOrderItemId, msUserNo});
					
					if (liCount + piCount == 0) {
						this.deleteGoods(psShopNo, psShopName, pfMinCost, psGoodsNo, psGoodsName, piCount, pfPrice, 
								goodsType, goodsUnit, goodsTelNo, goodsOrderNo, buyDesc);
					}
				}
				
				loDb.close();
				
			} else {
				// 按电话、订单号和购买说明查找组合商品
				loCursor = loDb.query("order_items", new String[]{"_id, count"}, "goods_no = ? and user_no= ? and goodsTelNo= ? and goodsOrderNo= ? and buyDesc= ?",
						new String[]{psGoodsNo, msUserNo, String.valueOf(goodsTelNo), String.valueOf(goodsOrderNo), String.valueOf(buyDesc)}, null, null, null);
				
				// 没有相同信息的商品，则插入
				if (loCursor.getCount() == 0) {
					// goodsType 1 rows are also told apart by goodsTelNo, goodsOrderNo and
					// buyDesc, so one goods number can hold several rows. Both the match arguments
					// and the inserted values pass through String.valueOf, so a null field is
					// stored and matched as the text null and still finds its own row.
					loCursor.close();
					loDb.execSQL("insert into order_items (order_id, user_no, goods_no, goods_name, count, price,sale_type, shop_no,image_path,goodsType,goodsUnit,goodsTelNo,goodsOrderNo,buyDesc,addInfoDesc,isExchange,isCoupon) values(?,?,?,?,0,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]{llOrderId, msUserNo, psGoodsNo, String.valueOf(psGoodsName), pfPrice, String.valueOf(pfSaleType),
							psShopNo, String.valueOf(image_path), String.valueOf(goodsType), String.valueOf(goodsUnit),
							String.valueOf(goodsTelNo), String.valueOf(goodsOrderNo), String.valueOf(buyDesc),
							String.valueOf(addInfoDesc), String.valueOf(isExchange), String.valueOf(isCoupon)});
					
					// 3.重新查询该数据_id
					loCursor = loDb.query("order_items", new String[]{"_id, count"}, "goods_no = ? and user_no= ? and goodsTelNo= ? and goodsOrderNo= ? and buyDesc= ?",
							new String[]{psGoodsNo, msUserNo, String.valueOf(goodsTelNo), String.valueOf(goodsOrderNo), String.valueOf(buyDesc)}, null, null, null);
					
					// 将该数据transfer到ShoppingCart
					if (loCursor.getCount() != 0) {
						// The new row starts at 0, so its count becomes piCount, as in the first
						// path.
						loCursor.moveToNext();
						long llOrderItemId = loCursor.getLong(0);
						int liCount = loCursor.getInt(1);
						loCursor.close();
						// 更新数量
						loDb.execSQL("update order_items set count = ?, sale_type=? where _id=? and user_no = ?",
								new Object[]{liCount + piCount, String.valueOf(pfSaleType), llOrderItemId, msUserNo});
						
						if (liCount + piCount == 0) {
							this.deleteGoods(psShopNo, psShopName, pfMinCost, psGoodsNo, psGoodsName, piCount, pfPrice, 
									goodsType, goodsUnit, goodsTelNo, goodsOrderNo, buyDesc);
						}
					}
					
					loDb.close();
				} else {
					// 将该数据transfer到ShoppingCart
					if (loCursor.getCount() != 0) {
						loCursor.moveToNext();
						long llOrderItemId = loCursor.getLong(0);
						int liCount = loCursor.getInt(1);
						loCursor.close();
						// 更新数量
						loDb.execSQL("update order_items set count = ?, sale_type=? where _id=? and user_no = ?",
								new Object[]{liCount + piCount, String.valueOf(pfSaleType), llOrderItemId, msUserNo});
						
						if (liCount + piCount == 0) {
							this.deleteGoods(psShopNo, psShopName, pfMinCost, psGoodsNo, psGoodsName, piCount, pfPrice, 
									goodsType, goodsUnit, goodsTelNo, goodsOrderNo, buyDesc);
						}
					}
					
					loDb.close();
				}
			}
		}
	}
	
	/**
	 * 删除本地购物车的商品项
	 * 		1、重新查询该数据_id并删除
	 * 		2、orderId
	 * @param goodsType  有可能为空的地方
	 */
	public void deleteGoods(String psShopNo, String psShopName, double pfMinCost, 
			String psGoodsNo, String psGoodsName, int piCount, double pfPrice, String goodsType, 
			String goodsUnit, String goodsTelNo, String goodsOrderNo, String buyDesc) {
		// Deletes at most one order_items row per call and never deletes an orders row, so a shop
		// emptied this way still appears in getCartData with an empty items list.
		SQLiteDatabase loDb = getWritableDatabase();

		/******************************************** orders 表 --订单信息表 **************************************************************************/
	    // 1. 首先判断是否有某家店铺的订单信息(相同店铺-shop_no相同)，
		// 	没有则插入一条，并重新查询该信息，记录_id；
		Cursor loCursor = loDb.query("orders", new String[]{"_id"}, "shop_no = ? and user_no=?", new String[]{psShopNo, msUserNo}, null, null, null);

		// With no orders row for the shop, one is inserted without sale_type, so a delete can
		// leave a new, empty shop row behind; its _id becomes the order_id of any placeholder item
		// inserted below.
		if (loCursor.getCount() == 0) {
			loCursor.close();
			Timestamp loTime = new Timestamp(System.currentTimeMillis());
			loDb.execSQL("insert into orders (user_no, shop_no, shop_name, min_cost, created_at) values (?,?,?,?,?);",
					new Object[]{msUserNo, psShopNo, String.valueOf(psShopName), pfMinCost, loTime.toString()});

			loCursor = loDb.query("orders", new String[]{"_id"}, "shop_no = ? and user_no=?", new String[]{psShopNo, msUserNo}, null, null, null);
		} 
		
		loCursor.moveToNext();
		long llOrderId = loCursor.getLong(0);
		loCursor.close();
		
		/******************************************** order_items 表 --订单项表 **************************************************************************/
		// 若goodsType=1，一个商品可以加两个，不能累加
		// 查找该条goods数据信息(针对当前店铺，一个条码一行数据)
		if ("1".equals(goodsType)) {
			// goodsType 1 rows are matched on the same five fields addGoodsToCart uses for them,
			// so the row chosen is the one with these goodsTelNo, goodsOrderNo and buyDesc values.
			loCursor = loDb.query("order_items", new String[]{"_id, count"}, "goods_no = ? and user_no= ? and goodsTelNo= ? and goodsOrderNo= ? and buyDesc= ?",
					new String[]{psGoodsNo, msUserNo, String.valueOf(goodsTelNo), String.valueOf(goodsOrderNo), String.valueOf(buyDesc)}, null, null, null);
		} else {
			// Other types, null included, match on goods number and user only, across every shop.
			loCursor = loDb.query("order_items", new String[]{"_id, count"}, "goods_no = ? and user_no = ?", new String[]{psGoodsNo, msUserNo}, null, null, null);
		}
		
		// 1.查找数据库，没有对应的商品，则插入
		if (loCursor.getCount() == 0) {
			// With no match, a placeholder row with count 0 is inserted and looked up again, so
			// the delete below still has a row to remove; this lookup uses goods number and user
			// only, without the goodsType 1 fields.
			loCursor.close();
			loDb.execSQL("insert into order_items (order_id,user_no, goods_no, goods_name, count, price) values(?,?,?,?,0,?)",
					new Object[]{llOrderId, msUserNo, psGoodsNo, String.valueOf(psGoodsName), pfPrice});
			
			loCursor = loDb.query("order_items", new String[]{"_id, count"}, "goods_no = ? and user_no = ?",
					new String[]{psGoodsNo, msUserNo}, null, null, null);
		}
		
		// 3.重新查询该数据_id
		// 将该数据transfer到ShoppingCart
		if (loCursor.moveToNext()) {
			long llOrderItemId = loCursor.getLong(0);
			loDb.execSQL("delete from order_items  where _id=" + llOrderItemId);
		}
		
		loCursor.close();
		loDb.close();
	}

	/**
	 * Builds the cart view with one map per orders row of the current user. Each map carries the
	 * shop's promotion fields and an items list of its order_items rows, and every shop and item
	 * map starts with checked set to true.
	 */
	public List<Map<String, Object>> getCartData() {
		List<Map<String, Object>> llResult = new ArrayList<Map<String,Object>>();
		SQLiteDatabase loDb = getWritableDatabase();
		Cursor loCursor = loDb.query("orders", new String[]{"_id, shop_no, shop_name, min_cost, sale_type"}, "user_no=?", new String[]{msUserNo}, null, null, null);
		
		while (loCursor.moveToNext()) {
			Map<String, Object> lmOrder = new HashMap<String, Object>();
			long liOrderId = loCursor.getLong(0);
			lmOrder.put("id", liOrderId);
			lmOrder.put("checked", true);
			lmOrder.put("shopNo", loCursor.getString(1));
			lmOrder.put("shopName", loCursor.getString(2));
			// delieryAmount, spelled as shown, holds min_cost as text from getString, while minAmt
			// from shop_act below is a Double.
			lmOrder.put("delieryAmount", loCursor.getString(3));
			// A null sale_type becomes an empty string; the promotion loop below may overwrite it.
			lmOrder.put("saleType", (loCursor.getString(4) == null ? "" : loCursor.getString(4)));
			
			// 加入活动信息
			Cursor sACursor = loDb.query("shop_act", 
					new String[]{"act_name,min_amt,reduce_amt,goods_nos,discount,islimit_buy,limit_num,gift_nos,isAll,status,sale_type,no"}, 
					"shop_no=?", new String[]{loCursor.getString(1)}, null, null, null);
			
			// The promotion query filters by shop number alone. Each row overwrites the same keys,
			// so the last row's values remain, and any row replaces saleType with shop_act's
			// sale_type, null included. A shop with no promotion row gets none of these keys.
			while(sACursor.moveToNext()) {
				lmOrder.put("actName", sACursor.getString(0));
				lmOrder.put("minAmt", sACursor.getDouble(1));
				lmOrder.put("reduceAmt", sACursor.getString(2));
				lmOrder.put("goodsNos", sACursor.getString(3));
				lmOrder.put("discount", sACursor.getString(4));
				lmOrder.put("isLimitBuy", sACursor.getString(5));
				lmOrder.put("limitNum", sACursor.getString(6));
				lmOrder.put("giftNos", sACursor.getString(7));
				lmOrder.put("isAll", sACursor.getString(8));
				lmOrder.put("status", sACursor.getString(9));
				lmOrder.put("saleType", sACursor.getString(10));
				lmOrder.put("no", sACursor.getString(11));
			}
			sACursor.close();
			
			// 加入商品信息
			Cursor loInnerCursor = loDb.query("order_items", 
					new String[]{"_id, goods_no, goods_name, count, price, sale_type,image_path,goodsType,goodsUnit,goodsTelNo,goodsOrderNo,buyDesc,addInfoDesc,isExchange,isCoupon"}, 
					"order_id=" + liOrderId, null, null, null, null);
			
			// Items are picked by order_id alone, with the id concatenated into the selection, so
			// an item appears under whichever orders row its order_id names, whatever its own
			// user_no.
			List<Map<String, Object>> llOrderItems = new ArrayList<Map<String,Object>>();
			
			while (loInnerCursor.moveToNext()) {
				Map<String, Object> lmOrderItem = new HashMap<String, Object>();
				lmOrderItem.put("id", loInnerCursor.getLong(0));
				lmOrderItem.put("checked", true);
				lmOrderItem.put("goodsNo", loInnerCursor.getString(1));
				lmOrderItem.put("goodsName", loInnerCursor.getString(2));
				// count comes back as int and price as double; the other item fields are strings
				// as stored, including the text null written through String.valueOf.
				lmOrderItem.put("count", loInnerCursor.getInt(3));
				lmOrderItem.put("price", loInnerCursor.getDouble(4));
				lmOrderItem.put("saleType", loInnerCursor.getString(5));
				lmOrderItem.put("image_path", loInnerCursor.getString(6));
				lmOrderItem.put("goodsType", loInnerCursor.getString(7));
				lmOrderItem.put("goodsUnit", loInnerCursor.getString(8));
				lmOrderItem.put("goodsTelNo", loInnerCursor.getString(9));
				lmOrderItem.put("goodsOrderNo", loInnerCursor.getString(10));
				lmOrderItem.put("buyDesc", loInnerCursor.getString(11));
				lmOrderItem.put("addInfoDesc", loInnerCursor.getString(12));
				// 增加是否可以换购
				lmOrderItem.put("isExchange", loInnerCursor.getString(13));
				lmOrderItem.put("isCoupon", loInnerCursor.getString(14));
				llOrderItems.add(lmOrderItem);
			}
			loInnerCursor.close();
			
			// The list is attached after the loop, so a shop with no items still appears with an
			// empty list.
			lmOrder.put("items", llOrderItems);
			llResult.add(lmOrder);
		}
		
		loCursor.close();
		loDb.close();
		return llResult;
	}

	/**
	 * Removes a shop's orders row and every item pointing at it, deleting the items first and then
	 * the orders row.
	 */
	public void deleteOrder(String psShopNo) {
		SQLiteDatabase loDb = getWritableDatabase();
		// The lookup has no user_no condition, so it matches rows of any user number; only the
		// first returned row and its items are deleted.
		Cursor loCursor = loDb.query("orders", new String[]{"_id"}, "shop_no = ?", new String[]{psShopNo}, null, null, null);
		if (loCursor.moveToNext()) {
			long llOrderId = loCursor.getLong(0);
			loDb.execSQL("delete from order_items where order_id=" + llOrderId);
			loDb.execSQL("delete from orders where _id=" + llOrderId);
		}
		loCursor.close();
		loDb.close();
	}

	/**
	 * Returns a total quantity, not a row count: the counts of all items under the current user's
	 * orders rows are summed, so items with counts 2 and 3 give 5 and an empty cart gives 0.
	 */
	public int getItemCount() {
		SQLiteDatabase loDb = getWritableDatabase();
		Cursor loCursor = loDb.query("orders", new String[]{"_id"}, "user_no=?", new String[]{msUserNo}, null, null, null);
		int liCount = 0;
		while (loCursor.moveToNext()) {
			long liOrderId = loCursor.getLong(0);
			Cursor loInnerCursor = loDb.query("order_items", new String[]{"count"}, "order_id=" + liOrderId, null, null, null, null);
			while (loInnerCursor.moveToNext()) {
				liCount += loInnerCursor.getInt(0);
			}
			loInnerCursor.close();
		}
		loCursor.close();
		loDb.close();
		return liCount;
	}

	/**
	 * Refreshes the name, minimum cost and sale type on the current user's orders row for each
	 * shop in the list; shops without a row are skipped, since update inserts nothing.
	 */
	public void updateShopInfo(List<Map<String, String>> plShops) {
		SQLiteDatabase loDb = getWritableDatabase();
		for (Map<String, String> llShop : plShops) {
			// The keys read are shopName, delieryAmount, saleType and shopNo; a missing value key
			// puts NULL into its column.
			ContentValues values = new ContentValues();
			values.put("shop_name", llShop.get("shopName"));
			values.put("min_cost", llShop.get("delieryAmount"));
			values.put("sale_type", llShop.get("saleType"));
			loDb.update("orders", values, "shop_no=? and user_no=?", new String[]{llShop.get("shopNo"), msUserNo});
		}
		loDb.close();
	}

	/**
	 * 清除该shop关于商品的活动信息
	 * @param shopNo
	 */
	public void clearShopGoodsActInfo(String shopNo) {
		// A null or empty shop number returns before the database is opened.
		if (TextUtils.isEmpty(shopNo)) {
			return;
		}
		
		SQLiteDatabase loDb = getWritableDatabase();
		
		// order_items表
		Cursor loCursor = loDb.query("order_items", new String[]{"_id"}, "shop_no=?", new String[]{shopNo}, null, null, null);
		// Every item of the shop, under any user number, gets an empty sale_type, one update per
		// row by _id.
		while (loCursor.moveToNext()) {
			long id = loCursor.getLong(0);
			loDb.execSQL("update order_items set sale_type='' where _id=" + id); 
		}
		loCursor.close();
		
		// order表
		loCursor = loDb.query("orders", new String[]{"_id"}, "shop_no=?", new String[]{shopNo}, null, null, null);
		// Only the first orders row for the shop is changed; further rows under other user numbers
		// keep their sale_type.
		if (loCursor.moveToNext()) {
			long orderId = loCursor.getLong(0);
			loDb.execSQL("update orders set sale_type='' where _id=" + orderId);
		}
		loCursor.close();
		
		// shop_act表
		loCursor = loDb.query("shop_act", new String[]{"_id"}, "shop_no=?", new String[]{shopNo}, null, null, null);
		// Deletes only the first promotion row of the shop; if it was the only one, getCartData
		// and getShopInfo then report no promotion for the shop.
		if (loCursor.moveToNext()) {
			long actId = loCursor.getLong(0);
			loDb.execSQL("delete from shop_act where _id=" + actId);
		}
		loCursor.close();
		loDb.close();
	}
	
	/**
	 * map is keyed by goods number, with the new sale_type as the value; only goods numbers found
	 * among this shop's items are considered.
	 */
	public void updateGoodsActInfo(Map<String, String> map, String shopNo) {
		SQLiteDatabase loDb = getWritableDatabase();
		Cursor loCursor = loDb.query("order_items", new String[]{"goods_no"}, "shop_no=?", new String[]{shopNo}, null, null, null);
		while (loCursor.moveToNext()) {
			String goodsNo = loCursor.getString(0);
			// The update is keyed by goods number alone, so the same goods number under another
			// shop or user number changes as well; a key mapped to null stores the text null.
			if (map.containsKey(goodsNo)) {
				loDb.execSQL("update order_items set sale_type=? where goods_no=?", new Object[]{String.valueOf(map.get(goodsNo)), goodsNo});
			}
		}
		loCursor.close();
		loDb.close();
	}
	
	/**
	 * Inserts or updates the promotion row of one shop. The lookup uses the shopNo argument, while
	 * an insert stores the map's shopNo value. Keys are read exactly as spelled here, disCount and
	 * isLimitbuy among them, which differ from the discount and isLimitBuy keys that getCartData
	 * and getShopInfo produce.
	 */
	public void updateShopActInfo(Map<String, Object> llShop, String shopNo) {
		SQLiteDatabase loDb = getWritableDatabase();
		
		Cursor shopActCursor = loDb.query("shop_act", new String[]{"_id"}, "shop_no=?", new String[]{shopNo}, null, null, null);
		if (shopActCursor.getCount() == 0) {
			shopActCursor.close();
			// shopNo, saleType and minAmt go in as given, so null is kept as NULL, while every
			// other field passes through String.valueOf, so an absent key is stored as the text
			// null.
			loDb.execSQL("insert into shop_act (shop_no, sale_type, min_amt, reduce_amt, act_name, goods_nos, discount, islimit_buy, limit_num, gift_nos, isAll, status, no ) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{
					llShop.get("shopNo"),
					llShop.get("saleType"),
					llShop.get("minAmt"),
					String.valueOf(llShop.get("reduceAmt")),
					String.valueOf(llShop.get("actName")),
					String.valueOf(llShop.get("goodsNos")),
					String.valueOf(llShop.get("disCount")),
					String.valueOf(llShop.get("isLimitbuy")),
					String.valueOf(llShop.get("limitNum")),
					String.valueOf(llShop.get("giftNos")),
					String.valueOf(llShop.get("isAll")),
					String.valueOf(llShop.get("status")),
					String.valueOf(llShop.get("no"))}
					);
		} else {
			// With one or more rows for the shop, only the first is updated, and its shop_no is
			// left as it was.
			shopActCursor.moveToNext();
			long id = shopActCursor.getLong(0);
			loDb.execSQL("update shop_act set sale_type=?, min_amt=?, reduce_amt=?, act_name=?, goods_nos=?, discount=?, islimit_buy=?, limit_num=?, gift_nos=?, isAll=?, status=?, no=? where _id=?",
					new Object[]{
					String.valueOf(llShop.get("saleType")),
					llShop.get("minAmt"),
					String.valueOf(llShop.get("reduceAmt")),
					String.valueOf(llShop.get("actName")),
					String.valueOf(llShop.get("goodsNos")),
					String.valueOf(llShop.get("disCount")),
					String.valueOf(llShop.get("isLimitbuy")),
					String.valueOf(llShop.get("limitNum")),
					String.valueOf(llShop.get("giftNos")),
					String.valueOf(llShop.get("isAll")),
					String.valueOf(llShop.get("status")),
					String.valueOf(llShop.get("no")),
					id}); 
		}
		shopActCursor.close();
		loDb.close();
	}
	
	/**
	 * Replaces the whole shop_act table with the given list: every row is deleted one by one, then
	 * one row is inserted per map, so an empty list leaves no promotions at all. Values are mapped
	 * as in the single-shop overload.
	 */
	public void updateShopActInfo(List<Map<String, String>> list) {
		SQLiteDatabase loDb = getWritableDatabase();
		
		Cursor shopActCursor = loDb.query("shop_act", new String[]{"_id"}, null, null, null, null, null);
		while (shopActCursor.moveToNext()) {
			long actId = shopActCursor.getLong(0);
			loDb.execSQL("delete from shop_act where _id=" + actId);
		}
		shopActCursor.close();
		
		for (Map<String, String> llShop : list) {
			loDb.execSQL("insert into shop_act (shop_no, sale_type, min_amt, reduce_amt, act_name, goods_nos, discount, islimit_buy, limit_num, gift_nos, isAll, status, no ) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{
					llShop.get("shopNo"),
					llShop.get("saleType"),
					llShop.get("minAmt"),
					String.valueOf(llShop.get("reduceAmt")),
					String.valueOf(llShop.get("actName")),
					String.valueOf(llShop.get("goodsNos")),
					String.valueOf(llShop.get("disCount")),
					String.valueOf(llShop.get("isLimitbuy")),
					String.valueOf(llShop.get("limitNum")),
					String.valueOf(llShop.get("giftNos")),
					String.valueOf(llShop.get("isAll")),
					String.valueOf(llShop.get("status")),
					String.valueOf(llShop.get("no"))}
					);
		}
		
		loDb.close();
	}
	
	/**
	 * 查找当前用户在该店铺订单下的订单项数，没有该店铺的订单时返回-1
	 * @param shopNo
	 * @return
	 */
	public int getOrdersNumByShopNo(String shopNo) {
		// Unlike getItemCount, this counts item rows, not quantities: two rows with counts 2 and 3
		// give 2, and an orders row without items gives 0.
		SQLiteDatabase loDb = getWritableDatabase(); 
		Cursor loCursor = loDb.query("orders", new String[]{"_id"}, "user_no=? and shop_no = ?",
				new String[]{msUserNo, shopNo}, null, null, null);
		int liCount = 0;
		if (loCursor.moveToFirst()) {
			long liOrderId = loCursor.getLong(0);
			// The order id is concatenated into the SQL while the user number is bound, so an item
			// is counted only if its own user_no also matches.
			String sql_queryCount = "select count(*) from order_items where user_no=? and order_id= " + liOrderId;
			Cursor lCursorOrderCount = loDb.rawQuery(sql_queryCount, new String[]{msUserNo});
			if (lCursorOrderCount.moveToFirst()) {
				liCount = lCursorOrderCount.getInt(0);
			}
			lCursorOrderCount.close();
			loCursor.close();
			loDb.close();
		} else {
			liCount = -1;
			loCursor.close();
			loDb.close();
		}
		return liCount;
	}

	/**
	 * Returns the shop's promotion fields from shop_act as strings, filtered by shop number alone;
	 * with no row the map is empty, and with several rows the last one read overwrites the rest.
	 */
	public  Map<String, String> getShopInfo(String shopNo, String userNo) {
		Map<String, String> map = new HashMap<String, String>();
		SQLiteDatabase loDb = getWritableDatabase();
		Cursor loCursor = loDb.query(
				"shop_act", 
				new String[]{"act_name, min_amt, reduce_amt, goods_nos, discount, islimit_buy, limit_num, gift_nos,isAll"}, 
				"shop_no=?", 
				new String[]{shopNo}, null, null, null);
		
		while (loCursor.moveToNext()) {
			map.put("actName", loCursor.getString(0));
			// min_amt is read as a double and turned into text, so a stored 10 comes back as 10.0.
			map.put("minAmt", String.valueOf(loCursor.getDouble(1)));
			map.put("reduceAmt", loCursor.getString(2));
			map.put("goodsNos", loCursor.getString(3));
			map.put("discount", loCursor.getString(4));
			map.put("isLimitBuy", loCursor.getString(5));
			map.put("limitNum", loCursor.getString(6));
			map.put("giftNos", loCursor.getString(7));
		}
		loCursor.close();
		loDb.close();
		return map;
	}
}
