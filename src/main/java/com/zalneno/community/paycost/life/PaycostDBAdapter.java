/*
 * Caches the areas where payments can be made and the payment categories in a local SQLite
 * database. Rows are saved from string maps whose keys are taken as column names and read back as
 * maps keyed by column name, so callers use the same keys in both directions. Each area row stores
 * a comma-separated list of category codes, which findTypes resolves against the category table.
 * Each method that opens the database closes it before returning.
 */
package com.zalneno.community.paycost.life;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 生活缴费本地缓存数据库
 */
public class PaycostDBAdapter extends SQLiteOpenHelper{

	private String tableCity = "t_city_info";
	private String tableType = "t_type_info";
	
	public PaycostDBAdapter(Context context) {
		// The database name and schema version 1 are fixed here; onUpgrade is empty, so a version
		// change runs no migration.
		super(context, "paycost_city_db", null, 1);
	}

	/**
	 * 创建表格
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Id	区代码	区名称	可缴费类别代码,逗号分隔
		String sqlCity = "create table if not exists "+tableCity+" (id integer primary key, areaCode varchar,areaName varchar, payFeesTypeCode varchar)";
		// id is an integer primary key, so SQLite assigns it when an inserted map has no id key.
		db.execSQL(sqlCity);
		
		//缴费类别代码	缴费类别名称	产品路由代码
		String sqlType = "create table if not exists "+tableType+" (id integer primary key, payFeesCode varchar, payFeesName varchar, productCode varchar)";
		db.execSQL(sqlType);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
	}

	/**
	 * 删除城市表所有记录
	 */
	public void deleteCity() {
		SQLiteDatabase db = getWritableDatabase();
		// This clears rows but keeps the table; addCity only appends, so clearing first is what
		// stops the same area being stored twice.
		db.execSQL("delete from " + tableCity);
		db.close();
	}
	
	/**
	 * 删除类型表所有记录
	 */
	public void deleteType() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from " + tableType);
		db.close();
	}

	/**
	 * 批量保存支持缴费的城市信息
	 * @param listData
	 */
    public void addCity(List<Map<String, String>> listData){
    	// Null or empty input returns before the database is opened.
    	if (listData == null || listData.size() == 0) {
			return;
		}
    	
    	SQLiteDatabase db = getWritableDatabase();
    	for (int i = 0; i < listData.size(); i++) {
    		Map<String, String> map = listData.get(i);
    		Set<String> keys = map.keySet();
    		Iterator<String> iter = keys.iterator();
    		ContentValues cv = new ContentValues();
    		while(iter.hasNext()){
    			String key = iter.next();
    			String value = map.get(key);
    			// Map keys become column names, so a key with no matching column makes that row's
    			// insert fail; SQLiteDatabase.insert then returns -1 instead of throwing, and the
    			// loop goes on.
    			cv.put(key, value);
    		}
    		db.insert(tableCity, null, cv);
    	}
    	
        db.close();
    }
    
    /**
     * 批量保存不同缴费分类（如水电煤等）信息
     * @param listData
     */
    public void addType(List<Map<String, String>> listData){
    	if (listData == null || listData.size() == 0) {
			return;
		}
    	
    	SQLiteDatabase db = getWritableDatabase();
    	// Same as addCity: one insert per map, with keys expected to be payFeesCode, payFeesName
    	// and productCode.
    	for (int i = 0; i < listData.size(); i++) {
    		Map<String, String> map = listData.get(i);
    		Set<String> keys = map.keySet();
    		Iterator<String> iter = keys.iterator();
    		ContentValues cv = new ContentValues();
    		while(iter.hasNext()){
    			String key = iter.next();
    			String value = map.get(key);
    			cv.put(key, value);
    		}
    		db.insert(tableType, null, cv);
    	}
    	
        db.close();
    }
    
    /**
     * 返回所有城市信息
     * @return
     */
    public List<Map<String, String>> findAllCity(){
    	List<Map<String, String>> listData = null;
	    SQLiteDatabase db = getReadableDatabase();
	    
	    Cursor cursor = db.query(tableCity, null, null, null, null, null, null);
	    if (cursor != null) {
	    	listData = new ArrayList<Map<String,String>>();
	    	while (cursor.moveToNext()) {
	    		Map<String, String> map = new HashMap<String, String>();
				// Every column, id included, is read as a string, so each map has the keys id,
				// areaCode, areaName and payFeesTypeCode.
				String[] arr = cursor.getColumnNames();
				for (int i = 0; i < arr.length; i++) {
					map.put(arr[i], cursor.getString(cursor.getColumnIndex(arr[i])));
				}
				listData.add(map);
			}
	    }
	    cursor.close();
	    db.close();
	    return listData;
    }
    
    /**
     * 根据城市支持的类型编码查找类型
     * @param typeNos 逗号分隔的编码
     * @return
     */
    public List<Map<String, String>> findTypes(String typeNos){
    	List<Map<String, String>> listData = null;
    	
    	if (TextUtils.isEmpty(typeNos)) {
    		// Null or empty codes give null rather than an empty list, and the database is not
    		// opened.
    		return null;
    	}
    	
	    SQLiteDatabase db = getReadableDatabase();
	    
	    
	    // For "A,B,C" one query runs per code and results keep that order; a code with no row is
	    // skipped and only the first matching row is used. A string of only commas splits to
	    // nothing, and null is returned.
	    String[] arrType = typeNos.split(",");
	    if (arrType.length > 0) {
	    	listData = new ArrayList<Map<String,String>>();
	    	for (String code : arrType) {
	    		Cursor cursor = db.query(tableType, null, "payFeesCode=?", new String[]{code}, null, null, null);
	    		if (cursor != null && cursor.moveToNext()) {
	    			Map<String, String> map = new HashMap<String, String>();
	    			String[] arr = cursor.getColumnNames();
	    			for (int i = 0; i < arr.length; i++) {
	    				map.put(arr[i], cursor.getString(cursor.getColumnIndex(arr[i])));
	    			}
	    			listData.add(map);
	    		}
	    		cursor.close();
			}
	    }
	    db.close();
	    return listData;
    }
}
