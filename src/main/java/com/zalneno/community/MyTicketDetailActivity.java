/*
 * Shows one coupon's details, fetched by the "id" intent extra, and lets the user open its QR code
 * or a linked shop or goods page. onCreate binds the views, then calls Business.getMyTicketDetail.
 * The success message stores the result in mDataMap and calls setViewData. setViewData picks one
 * of three layouts from actType and useType and fills the grid of shops or goods. A grid tap
 * stores the tapped item in mDataItemMap and asks Business.getOneShopInfo for the shop. That reply
 * then opens ShopDetailActivity or GoodsDetailActivity, reading the stored item, so the item must
 * be set before the request.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.MyTicketDetailAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 卡券详情
 *
 */
public class MyTicketDetailActivity extends BaseActivity {
	
	private Button mBtnTop;// 左上角按钮
	private TextView mTvDuihuan, mTvTime, mTvTicketName, mTvTicketContent;// 兑换码/有效期/劵名称/卡券内容
	private TextView mTvTongOrZhuan;// 通用/专用
	private TextView mTvMoney;// 面值
	private TextView mTvDuihuanTip;// 兑换提示
	private ImageView mIvDuihuanTip;// 兑换图片提示
	private LinearLayout mLlDuihuanTextTip;// 兑换提示
	private LinearLayout mLlTongTextTip;// 通用提示
	private LinearLayout mLlZhuanTextTip;// 专用提示
	private LinearLayout mLlBlackFenjie;// 黑色分界线
	private TextView mTvBlackFenjie;// 黑色分界线文字
	private TextView mTvErwei;// 二维码
	private TextView mTvOnline, mTvDownline;// 线上/线下
	private Context mContext;// 上下文
	private ProgressDialog moProgressLoading;// 等候框
	private GridView mGvList;// gridview列表
	/**
	 * Backs the grid adapter; it is refilled in place instead of being replaced, so the adapter
	 * keeps the same list object.
	 */
	private ArrayList<Map<String, String>> mDataList;// gridview列表数据
	private MyTicketDetailAdapter mAdapter;//适配器
	private Handler mHandler;// 处理网络返回结果
	/**
	 * Null until the detail request succeeds; getStringFromMap reads it and needs it to be set.
	 */
	private Map<String, Object> mDataMap;// 数据
	/**
	 * Tapped grid item kept between the shop-info request and its reply, for its "type" and
	 * "goodsNo" values.
	 */
	private Map<String, String> mDataItemMap;// 数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket_detail);
		mContext = this;

		setHandler();// 设置处理器
		initView();// 初始化界面
		setListener();// 设置事件监听
		getNetData();// 获取网络数据
	}
	
	/**
	 * 设置界面数据
	 */
	private void setViewData(){
		mTvDuihuan.setText(getStringFromMap("couponCode"));// 兑换码
		// Missing dates become empty strings, so the text then shows only the separator "至".
		mTvTime.setText(getStringFromMap("beginTime")+"至"+getStringFromMap("endTime"));// 有效期
		mTvTicketName.setText(getStringFromMap("couponName"));// 卡券名称
		mTvTicketContent.setText(getStringFromMap("actDesc"));// 卡券内容
		// actType "1" with useType "0" is the general coupon, which has no grid. actType "1" with
		// useType "1" is the dedicated one. Every other combination, including empty values, takes
		// the exchange layout in the last branch.
		if("1".equals(getStringFromMap("actType"))&&"0".equals(getStringFromMap("useType"))){// 通用
			mTvTongOrZhuan.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_blue));
			mTvTongOrZhuan.setVisibility(View.VISIBLE);
			mTvTongOrZhuan.setText("通");
			
			mTvMoney.setVisibility(View.VISIBLE);
			mTvMoney.setText(getStringFromMap("unitPrice"));
			
			mTvDuihuanTip.setVisibility(View.GONE);
			mIvDuihuanTip.setVisibility(View.GONE);
			
			mLlTongTextTip.setVisibility(View.VISIBLE);
			mLlZhuanTextTip.setVisibility(View.GONE);
			mLlDuihuanTextTip.setVisibility(View.GONE);
			mLlBlackFenjie.setVisibility(View.GONE);
			mTvBlackFenjie.setText("");// 黑色分界线文字
			mGvList.setVisibility(View.GONE);
		}else if("1".equals(getStringFromMap("actType"))&&"1".equals(getStringFromMap("useType"))){// 专用
			mTvTongOrZhuan.setBackground(mContext.getResources().getDrawable(R.drawable.ticket_green));
			mTvTongOrZhuan.setVisibility(View.VISIBLE);
			mTvTongOrZhuan.setText("专");
			
			mTvMoney.setVisibility(View.VISIBLE);
			mTvMoney.setText(getStringFromMap("unitPrice"));
			
			mTvDuihuanTip.setVisibility(View.GONE);
			mIvDuihuanTip.setVisibility(View.GONE);
			
			mLlTongTextTip.setVisibility(View.GONE);
			mLlZhuanTextTip.setVisibility(View.VISIBLE);
			mLlDuihuanTextTip.setVisibility(View.GONE);
			mLlBlackFenjie.setVisibility(View.VISIBLE);
			mTvBlackFenjie.setText("可使用的店铺及商品");
			// An empty or missing list hides the grid and leaves the earlier rows in mDataList.
			ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>)mDataMap.get("dataList");
			if(list!=null&&list.size()>0){
				mDataList.clear();
				mDataList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Called after the list is refilled, because the height is worked out from
				// mDataList.size().
				setGvHeigh();

				mGvList.setVisibility(View.VISIBLE);
			}else{
				mGvList.setVisibility(View.GONE);
			}
		}else{
			mTvTongOrZhuan.setVisibility(View.GONE);
			mTvTongOrZhuan.setText("");
			
			mTvMoney.setVisibility(View.GONE);
			mTvMoney.setText("");
			
			mTvDuihuanTip.setVisibility(View.VISIBLE);
			mIvDuihuanTip.setVisibility(View.VISIBLE);
			
			mLlTongTextTip.setVisibility(View.GONE);
			mLlZhuanTextTip.setVisibility(View.GONE);
			mLlDuihuanTextTip.setVisibility(View.VISIBLE);
			mLlBlackFenjie.setVisibility(View.VISIBLE);
			mTvBlackFenjie.setText("可用兑换商品");
			ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>)mDataMap.get("dataList");
			if(list!=null&&list.size()>0){
				mDataList.clear();
				mDataList.addAll(list);
				mAdapter.notifyDataSetChanged();
				setGvHeigh();
				mGvList.setVisibility(View.VISIBLE);
			}else{
				mGvList.setVisibility(View.GONE);
			}
		}
		
		// The online and offline labels are set on their own, after the layout branch; only the
		// exact value "1" shows each one.
		if("1".equals(getStringFromMap("onLineSwitch"))){
			mTvOnline.setVisibility(View.VISIBLE);
		}else{
			mTvOnline.setVisibility(View.GONE);
		}
		
		if("1".equals(getStringFromMap("offLineSwitch"))){
			mTvDownline.setVisibility(View.VISIBLE);
		}else{
			mTvDownline.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置gridview高度
	 */
	private void setGvHeigh(){
		// Sets a fixed grid height from the row count, with two items per row. Example: 5 items
		// give 5/2 + 5%2 = 3 rows; with actType "1" the height is 70*3 + 2*10 = 230 dp, converted
		// to pixels by Utils.dip2px. For other actType values each row is 110 dp.
		int oneHigh;
		String type = getStringFromMap("actType");
		if("1".equals(type)){// 专用
			oneHigh = 70;
		}else{
			oneHigh = 110;
		}
		int jianju = 10;// 间隙
		int line = 0;
		int size = mDataList.size();
		line = size/2 + size%2;// 行数
		// The cast assumes the GridView's parent is a LinearLayout.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mGvList.getLayoutParams(); //取gridview当前的布局参数
		linearParams.height = Utils.dip2px(mContext, oneHigh*line + (line -1)*jianju);// 按行数设置高度
		mGvList.setLayoutParams(linearParams);
	}
	
	/**
	 * 从map中取出字符串
	 * @param string
	 * @return
	 */
	private String getStringFromMap(String string){
		// Returns "" for a missing key or an empty value, so callers can compare with equals and
		// use the text without null checks.
		String str = (String) mDataMap.get(string);
		if(TextUtils.isEmpty(str)){
			str = "";
		}
		return str;
	}

	/**
	 * 设置处理器
	 */
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_MY_TICKET_DETAIL_SUCCESS:// 获取卡券详情成功
					progressDialogFinish();// 取消进度条
					Map<String, Object> dataMap =(Map<String, Object>) msg.obj;
					if(dataMap!=null){
						// A null map leaves the previous data and views as they were.
						mDataMap = dataMap;
						setViewData();
					}
					break;
				case MsgTypes.GET_MY_TICKET_DETAIL_FAILED:// 获取卡券详情失败
					progressDialogFinish();// 取消进度条
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:// 根据商品获取商家信息/店铺详情信息成功
					progressDialogFinish();// 取消进度条
					Map<String, String> shopMap = (Map<String, String>) msg.obj;
					if (shopMap != null) {
						// Uses both the coupon's actType and the type of the tapped item: a
						// dedicated coupon item with type "1" opens the shop page, and anything
						// else opens the goods page.
						if("1".equals(getStringFromMap("actType"))&&"1".equals(mDataItemMap.get("type"))){// 专用店铺
							Intent intent = new Intent(MyTicketDetailActivity.this, ShopDetailActivity.class);//店铺详情界面
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("shop", new Shop(shopMap));//店铺商品
							
							startActivity(intent);
						}else{
							Intent intent = new Intent(MyTicketDetailActivity.this, GoodsDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("shop", new Shop(shopMap));// 开启商品详情界面并设置商家变量
							 intent.putExtra("goodsNo", mDataItemMap.get("goodsNo"));// 商品编号拼接
							 // Coupon id, type and name go to the goods page only for coupons
							 // whose actType is not "1".
							 if(!"1".equals(getStringFromMap("actType"))){// 如果不是专用店铺专用商品
								 intent.putExtra("couponId", getStringFromMap("id"));
								 intent.putExtra("actType", getStringFromMap("actType"));
								 intent.putExtra("couponName", getStringFromMap("couponName"));
							 }
							 
							startActivity(intent);
						}
						
					}
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:// 根据商品获取商家信息/店铺详情信息失败
					progressDialogFinish();// 取消进度条
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mBtnTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mTvErwei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps before the detail arrives are ignored, since the code comes from mDataMap.
				if (mDataMap == null) {
					return;
				}
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("couponCode", getStringFromMap("couponCode"));
				Utils.gotoActivity(MyTicketDetailActivity.this, TicketEwmActivity.class, false, sendMap);
			}
		});
		
		mGvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows exist only after setViewData has filled mDataList, so mDataMap is already
				// set when this runs.
				Map<String, String> itemMap = mDataList.get(position);
				if("1".equals(getStringFromMap("actType"))){// 专用店铺
					showProgressDialog("正在加载...");
					mDataItemMap = itemMap;
					Business.getOneShopInfo(mContext, mHandler,itemMap.get("shopNo"));// 根据商品获取商家信息
				}else{// 兑换卷详情
					// A missing remaining count is treated as "0", and nothing is requested. Any
					// other value, such as "2", fetches the shop.
					String num = itemMap.get("remainNum");
					if(TextUtils.isEmpty(num)){
						num = "0";
					}
					if(!"0".equals(num)){// 兑换未达上限时才跳转
						showProgressDialog("正在加载...");
						mDataItemMap = itemMap;
						Business.getOneShopInfo(mContext, mHandler,itemMap.get("shopNo"));// 根据商品获取商家信息
					}
				}
			}
		});
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		mBtnTop = (Button) findViewById(R.id.my_ticket_detail_btn_top);
		mTvDuihuan = (TextView) findViewById(R.id.my_ticket_detail_tv_duihuanma);
		mTvErwei = (TextView) findViewById(R.id.my_ticket_detail_tv_erweima);
		mTvTime = (TextView) findViewById(R.id.my_ticket_detail_tv_time);
		mTvTicketName = (TextView) findViewById(R.id.my_ticket_detail_tv_ticketname);
		mTvMoney = (TextView) findViewById(R.id.my_ticket_detail_tv_money);
		mTvDuihuanTip = (TextView) findViewById(R.id.my_ticket_detail_tv_duihuan);
		mTvTongOrZhuan = (TextView) findViewById(R.id.my_ticket_detail_tv_tongorzhuan);
		mTvOnline = (TextView) findViewById(R.id.my_ticket_detail_tv_paytype_online);
		mTvDownline = (TextView) findViewById(R.id.my_ticket_detail_tv_paytype_downline);
		mTvTicketContent = (TextView) findViewById(R.id.my_ticket_detail_tv_ticketcontent);
		mIvDuihuanTip = (ImageView) findViewById(R.id.my_ticket_detail_iv_duihuan);
		mLlTongTextTip = (LinearLayout) findViewById(R.id.my_ticket_detail_ll_texttip_tongyong);
		mLlZhuanTextTip = (LinearLayout) findViewById(R.id.my_ticket_detail_ll_texttip_zhuanyong);
		mLlDuihuanTextTip = (LinearLayout) findViewById(R.id.my_ticket_detail_ll_texttip_duihuan);
		mLlBlackFenjie = (LinearLayout) findViewById(R.id.my_ticket_detail_ll_heisexvxian);
		mTvBlackFenjie = (TextView) findViewById(R.id.my_ticket_detail_tv_heisexvxian);
		
		mGvList = (GridView) findViewById(R.id.my_ticket_detail_gv_list);
		mDataList = new ArrayList<Map<String, String>>();
		// The adapter gets actType from the intent extra, while setViewData and the click handling
		// use the actType from the fetched detail.
		mAdapter = new MyTicketDetailAdapter(mContext, mDataList, getIntent().getStringExtra("actType"));
		mGvList.setAdapter(mAdapter);
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		showProgressDialog("正在加载...");
		Business.getMyTicketDetail(mContext, mHandler, getIntent().getStringExtra("id"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * 取消进度条
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示进度框
	 * 
	 * @param string
	 */
	private void showProgressDialog(String string) {
		// Unlike progressDialogFinish, this does not close an earlier dialog, so the field only
		// ever refers to the newest one.
		moProgressLoading = ProgressDialog.show(this, null, string);
	}
}
