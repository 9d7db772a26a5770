/*
 * Caches front-page notices and neighborhood posts in the SQLite file firstPage_db, one table
 * each, with every column stored as text. Rows go in as maps whose keys are column names and come
 * back as maps of column name to string, including the integer id. Each public method opens the
 * database and closes it before returning. A schema version change discards both tables along with
 * their cached rows.
 */
package com.zalneno.community.db;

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

public class CacheDBAdapter extends SQLiteOpenHelper 
{
	
	/**
	 * These table names are shared by the create, drop, insert, delete and query statements below.
	 */
	private String tableNotice = "t_notice_info";
	
	private String tableNeighbor = "t_neighbor_info";
	
	/**
	 * onCreate runs only for a new file and uses create if not exists, so a schema change reaches
	 * installed apps only when this number is raised.
	 */
	private static final int VERSION = 10;
	
	public CacheDBAdapter(Context context) {
		super(context, "firstPage_db", null, VERSION);
	}

	/**
	 * These column lists must match the ones in onUpgrade, which repeats them word for word.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//公告通知
		db.execSQL("create table if not exists "+tableNotice+" (id integer primary key, "+
				"commNo varchar,"+
				"commName varchar, "+
				"userNo varchar,"+
				"typeNo varchar,"+
				"noticeNo varchar,"+
				"typeName varchar,"+
				"sendDate varchar,"+
				"noticeTitle varchar,"+
				"noticeContent varchar,"+
				"operUser varchar,"+
				this.setCount("image", 8) +		//公告图片
				"status varchar,"+
				"readStatus varchar,"+
				"isTop varchar"+
				")");
		
		//邻里生活
		db.execSQL("create table if not exists "+tableNeighbor+" (id integer primary key, "+
				"commNo varchar, "+
				"userNo varchar,"+
				"no varchar,"+
				"type varchar,"+
				"title varchar,"+
				"content varchar,"+
				"time varchar,"+
				"nickName varchar,"+
				"startPoint varchar,"+
				"endPoint varchar,"+
				//活动参数
				"startTime varchar,"+
				"replyCount varchar,"+
				"viewCount varchar,"+
				"limitSignup varchar,"+
				"alreadySignup varchar,"+
				"isSignup varchar,"+
				"isActivityEnd varchar,"+
				"loanUserImg varchar,"+
				"loanUserNo varchar,"+
				"loanContent varchar,"+
				"applyNo varchar,"+//付费活动中的付费活动表的no
				//转发接口
				"forwardNo varchar,"+
				"forwardTitle varchar,"+
				"forwardContent varchar,"+
				"forwardUserImg varchar,"+
				"forwardUserNo varchar,"+
				"forwardNickName varchar,"+
				"forwardCommNo varchar,"+
				"forwardStatus varchar,"+
				"forwardType varchar,"+
				"subType varchar,"+
				
				"greatNum varchar,"+
				"greated varchar,"+
				"sharedGoodsNo varchar,"+
				"sharedShopNo varchar,"+
				
				//多图
				this.setCount("image", 8) +
				//语音
				this.setCount("voice", 10) +
				this.setCount("voiceTime", 10) +
				"userImg varchar,"+
				"patternNo varchar,"+
				"patternImg varchar,"+
				"ticketNum varchar," +//晒账单
				
				"isTop varchar,"+//是否置顶
				"isEnter varchar"+//进广场是否为 置顶
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Drops each table before recreating it, so all cached rows are lost and nothing is
		// migrated.
		db.execSQL("drop table if exists "+tableNotice);
		
		//公告通知
		db.execSQL("create table if not exists "+tableNotice+" (id integer primary key, "+
				"commNo varchar,"+
				"commName varchar, "+
				"userNo varchar,"+
				"typeNo varchar,"+
				"noticeNo varchar,"+
				"typeName varchar,"+
				"sendDate varchar,"+
				"noticeTitle varchar,"+
				"noticeContent varchar,"+
				"operUser varchar,"+
				this.setCount("image", 8) +		//公告图片
				"status varchar,"+
				"readStatus varchar,"+
				"isTop varchar"+
				")");
		
		db.execSQL("drop table if exists "+tableNeighbor);
		
		//邻里生活
		db.execSQL("create table if not exists "+tableNeighbor+" (id integer primary key, "+
				"commNo varchar, "+
				"userNo varchar,"+
				"no varchar,"+
				"type varchar,"+
				"title varchar,"+
				"content varchar,"+
				"time varchar,"+
				"nickName varchar,"+
				"startPoint varchar,"+
				"endPoint varchar,"+
				//活动参数
				"startTime varchar,"+
				"replyCount varchar,"+
				"viewCount varchar,"+
				"limitSignup varchar,"+
				"alreadySignup varchar,"+
				"isSignup varchar,"+
				"isActivityEnd varchar,"+
				"loanUserImg varchar,"+
				"loanUserNo varchar,"+
				"loanContent varchar,"+
				"applyNo varchar,"+//付费活动中的付费活动表的no
				//转发接口
				"forwardNo varchar,"+
				"forwardTitle varchar,"+
				"forwardContent varchar,"+
				"forwardUserImg varchar,"+
				"forwardUserNo varchar,"+
				"forwardNickName varchar,"+
				"forwardCommNo varchar,"+
				"forwardStatus varchar,"+
				"forwardType varchar,"+
				"subType varchar,"+
				
				"greatNum varchar,"+
				"greated varchar,"+
				"sharedGoodsNo varchar,"+
				"sharedShopNo varchar,"+
				
				//多图
				this.setCount("image", 8) +		
				//语音
				this.setCount("voice", 10) +
				this.setCount("voiceTime", 10) +
				"userImg varchar,"+
				"patternNo varchar,"+
				"patternImg varchar,"+
				"ticketNum varchar," +//晒账单
				
				"isTop varchar,"+//是否置顶
				"isEnter varchar"+//进广场是否为 置顶
				")");
	}
	
	/**
	 * Builds numbered column definitions, each ending in a comma because more columns follow.
	 * setCount("image", 3) gives "image1 varchar,image2 varchar,image3 varchar,", and a count of
	 * zero gives an empty string.
	 */
	private String setCount(String res_name, int count)
	{
		StringBuffer buf = new StringBuffer();
		for(int i = 1; i <= count; i++)
		{
			buf.append(res_name + i + " varchar,");
		}
		return buf.toString();
	}
	
	/**
	 * Removes every row but keeps the table.
	 */
	public void deleteNotice()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from "+tableNotice);
		db.close();
	}
	
	public void deleteNeighbor()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from "+tableNeighbor);
		db.close();
	}
	
	/**
	 * Null or empty input returns without opening the database.
	 */
	public void addNeighbor(List<Map<String,String>> listData)
	{
		if(listData == null || listData.size() == 0)
		{
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		
		for (int i = 0; i < listData.size(); i++)
		{
			Map<String,String> curMap = listData.get(i);
			
			Set<String> keySet = curMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			
			// Every map entry becomes a column value, so each key must name a neighbor column.
			// db.insert returns -1 instead of throwing when an insert fails, and that row is then
			// skipped silently.
			ContentValues values = new ContentValues();
			String key = null;
			while(iterator.hasNext()){
				key = iterator.next();
				values.put(key, curMap.get(key));
			}
			
			db.insert(tableNeighbor, null, values);	
		}
		
		db.close();
	}
	
	/**
	 * Same flow as addNeighbor, but values may be any object and are stored as their toString
	 * text.
	 */
	public void addNotice(List<Map<String,Object>> listData)
	{
		if(listData == null || listData.size() == 0)
		{
			return;
		}
		
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < listData.size(); i++)
		{
			Map<String,Object> curMap = listData.get(i);
			Set<String> keySet = curMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			ContentValues values = new ContentValues();
			String key = null;
			while(iterator.hasNext()){
				key = iterator.next();
				// A null value in the map is stored as SQL NULL.
				Object value = curMap.get(key);
				values.put(key, value == null ? null : value.toString());
			}
			db.insert(tableNotice, null, values);	
		}
		db.close();
	}
	
	/**
	 * Returns null for a null or empty commNo. Otherwise it returns a list, possibly empty, with
	 * one map per row whose commNo equals the argument.
	 */
	public List<Map<String,String>> findAllNeighbor(String commNo)
	{
		if(TextUtils.isEmpty(commNo))
		{
			return null;
		}
		SQLiteDatabase db = getReadableDatabase();
		// A null column list selects every column, so each map carries all neighbor columns
		// including id, with null for columns that were never set.
		Cursor cursor = db.query(tableNeighbor, null, "commNo=?", new String[]{commNo}, null, null, null);
		List<Map<String,String>> listData = null;
		if(cursor != null){
			listData = new ArrayList<Map<String,String>>();
			while(cursor.moveToNext()){
				Map<String,String> map = new HashMap<String,String>();
				String[] names = cursor.getColumnNames();
				for (String name : names) {
					// getString returns the integer id as text, so every map value is a String.
					map.put(name, cursor.getString(cursor.getColumnIndex(name)));
				}
				listData.add(map);
			}
		}
		cursor.close();
		db.close();
		return listData;
	}
	
	/**
	 * Returns every cached notice with no filter, in whatever order SQLite yields them, since no
	 * ordering is given.
	 */
	public List<Map<String,Object>> findAllNotice()
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tableNotice, null, null, null, null, null, null);
		List<Map<String,Object>> listData = null;
		if(cursor != null){
			listData = new ArrayList<Map<String,Object>>();
			while(cursor.moveToNext()){
				Map<String,Object> map = new HashMap<String,Object>();
				String[] names = cursor.getColumnNames();
				for (String name : names) {
					map.put(name, cursor.getString(cursor.getColumnIndex(name)));
				}
				listData.add(map);
			}
		}
		cursor.close();
		db.close();
		return listData;
	}
}
