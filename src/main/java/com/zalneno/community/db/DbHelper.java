/*
 * Manages the community.db SQLite file that holds the shop table. The helper creates the table on
 * first open and drops and recreates it on a version change. It also offers raw SQL execution, row
 * insertion, raw queries and table removal. Write methods open and close the database on each
 * call, while queries leave it open for the returned cursor.
 */
package com.zalneno.community.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "community.db";
    /**
     * Raising this makes onUpgrade drop the shop table and all its rows on the next open.
     */
    private static final int DB_VERSION = 2;
    private  String sqlString = "";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Column order follows DbConstant; every column but the last two is VARCHAR(100).
        sqlString = "create table " + DbConstant.SHOP_TABLE + "("
                + DbConstant.SHOP_NO + " VARCHAR(100)," //商铺编号
                + DbConstant.SHOP_NAME + " VARCHAR(100)," // 名字
                + DbConstant.SHOP_TYPE + " VARCHAR(100)," // 商家类型NO
                + DbConstant.SHOP_TYPE_NAME + " VARCHAR(100)," // 商家类型名字
                + DbConstant.SHOP_IMG + " VARCHAR(100)," // 商家图片
                + DbConstant.SHOP_ADDRESS + " VARCHAR(100)," // 商家地址
                + DbConstant.SHOP_GPS_ADDRESS + " VARCHAR(100)," // 商家gps 经纬度
                + DbConstant.SHOP_DELIERY_AMOUNT + " VARCHAR(100)," // 配送多少钱
                + DbConstant.SHOP_DELIVERY_SCOPE + " VARCHAR(100)," // 配送范围
                + DbConstant.SHOP_PHONE + " VARCHAR(100)," // 商家电话
                + DbConstant.SHOP_STATUS + " VARCHAR(100)," // 商家状态
                + DbConstant.SHOP_DESC + " VARCHAR(100)," // 商家描述
                + DbConstant.SHOP_DISTANCE + " VARCHAR(100)," // 商家距离
                + DbConstant.SHOP_SALE_TYPE + " VARCHAR(100)," // 打折方式
                + DbConstant.SHOP_MIN_AMT + " VARCHAR(100)," // 打折额度
                + DbConstant.SHOP_REDUCE_AMT + " VARCHAR(100)," // 打折折扣
                + DbConstant.SHOP_ACT_NAME + " VARCHAR(100)," // 打折名字
                + DbConstant.SHOP_ONLINEPAY + " VARCHAR(100)," // 是否支持线上支付
                + DbConstant.SHOP_IS_SUPPORT_SEND + " VARCHAR(100)," // 是否支持配送
                + DbConstant.SHOP_OPEN_TIME + " VARCHAR(100)," // 店铺开店时间
                + DbConstant.SHOP_DELIERY_TIME + " VARCHAR(100)," // 店铺配送时间
                + DbConstant.SHOP_LEVEL + " VARCHAR(100)," // 商家星级
                + DbConstant.SHOP_CIRCUM_CONDITION + " INTEGER," // 商圈筛选条件
                + DbConstant.SHOP_SELECT_CONDITION + " INTEGER" // 筛选条件
                + ")";

        sqLiteDatabase.execSQL(sqlString);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // 使用传入的数据库删除旧表，不能在此处再次获取数据库
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DbConstant.SHOP_TABLE);
        onCreate(sqLiteDatabase);
    }

    public void updateData(String updateString) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateString);
        db.close();
    }

    /**
     * Despite the name, this inserts one row; the keys of poParams must be column names of
     * tableName.
     */
    public void updateData(String tableName, ContentValues poParams) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(tableName, null, poParams);
        db.close();
    }

    /**
     * The cursor is returned open and the database stays open, so the caller must close the cursor
     * when done.
     */
    public Cursor selectData(String selectString) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectString, null);
        return cursor;
    }

    public void clearData() {
        // Drops the table itself rather than emptying it. DROP TABLE without IF EXISTS throws an
        // SQL exception if the table is already gone. The table has to be created again before any
        // later insert or query.
        String dropTableString = "DROP TABLE " + DbConstant.SHOP_TABLE;
        updateData(dropTableString);
    }

}
