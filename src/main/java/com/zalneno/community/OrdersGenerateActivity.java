/*
 * Confirmation screen shown after an order is placed. On creation it deletes the cart rows of the
 * shop passed as shopNo. The back key and both buttons each finish every tracked activity except
 * MainFragmentActivity and raise a MyApplication flag: isShopFlag for go-shopping,
 * isConfimOrderOkFlag otherwise.
 */
package com.zalneno.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;

import java.util.List;

/**
 * 订单生成成功
 */
public class OrdersGenerateActivity extends BaseActivity implements
		View.OnClickListener {
	/** 去购物按钮 **/
	private Button mBtnGoBuy;
	/** 返回邻居按钮 **/
	private Button mBtnReturnNeibor;
	/** 购物车数据库对象 **/
	private CartDBAdapter moCartDb;
	/** 商铺编号 **/
	private String msShopNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_orders_generate);
		initMembers();
		dealDb();
		setListener();
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen first; the remaining activities are then closed and the flag
		// is set.
		super.onBackPressed();
		closeAllActivity();
		MyApplication.isConfimOrderOkFlag = true;
	}

	private void initMembers() {
		mBtnGoBuy = (Button) findViewById(R.id.orders_generate_btn_gobuy);
		mBtnReturnNeibor = (Button) findViewById(R.id.orders_generate_btn_returnNeibor);
		// The cart database is scoped to the current user's number and is closed in onDestroy.
		moCartDb = new CartDBAdapter(this, null, Utils.getUserNo(this));
		msShopNo = getIntent().getStringExtra("shopNo");
	}

	/**
	 * 删除该商铺在购物车中的订单数据
	 */
	private void dealDb() {
		// Without a shopNo extra the cart is left untouched.
		if (msShopNo != null) {
			moCartDb.deleteOrder(msShopNo);
		}
	}

	private void setListener() {
		mBtnGoBuy.setOnClickListener(this);
		mBtnReturnNeibor.setOnClickListener(this);
	}

	@Override
	public void onClick(View poView) {
		switch (poView.getId()) {
		case R.id.orders_generate_btn_gobuy:
			closeAllActivity();
			MyApplication.isShopFlag = true;
			break;
		case R.id.orders_generate_btn_returnNeibor:
			closeAllActivity();
			MyApplication.isConfimOrderOkFlag = true;
			break;
		}
	}

	/**
	 * 关闭除主界面外的所有activity
	 */
	private void closeAllActivity() {
		List<Activity> list = MyApplication.getInstance().getActivityList();
		// Matching uses the full class name, so every other activity in the application's list is
		// finished, whatever its class.
		String mainName = "com.zalneno.community.MainFragmentActivity";
		for (Activity activity : list) {
			String name = activity.getComponentName().getClassName();
			if (!mainName.equals(name)) {
				activity.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (moCartDb != null) {
			moCartDb.close();
			moCartDb = null;
		}
	}
}
