/*
 * Shopping-cart screen built on CartDBAdapter data for the current user. On creation it gathers
 * every goods number in the cart and asks the server for their remaining quantities. The reply
 * fills mShengyuDataMap, which is passed to the adapter on every reloadData call. The adapter
 * posts the codes -99, -98 and -97 to the shared handler to request shop info or an order check,
 * and the handler opens the detail or order screen when the matching result arrives. A "shouqin"
 * EventBus string repeats the quantity query, and onDestroy unregisters from EventBus and closes
 * the database.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.zalneno.community.adapter.CartAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.MyExpandableListView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends BaseActivity {

	private ExpandableListView moExpandableListView;
	private CartAdapter moCartAdapter;
	private CartDBAdapter moCartDb;

	private ProgressDialog moProgressLoading;
	
	private Handler mHandler;
	private Context mContext;
	private RelativeLayout mRlNogoodsTip;
	private INogoods mNogoodsTip;
	
	private Map<String, Object> sendMap;
	private String sendGoodsNo;
	/**
	 * Written by the -98 and -99 cases and read when shop info arrives; the starting value 0 opens
	 * no screen.
	 */
	private int flag;// 1代表跳转到店铺详情,2代表跳转到商品详情
	
	/**
	 * 商品编号列表，用逗号分隔
	 */
	private String mGoodsNos;
	/**
	 * Maps a goods number to its remaining-count string; it stays null until the first successful
	 * reply, so earlier reloadData calls receive null.
	 */
	private Map<String, String> mShengyuDataMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);

		// Paired with unregister in onDestroy; only the exact string "shouqin" triggers a new
		// query.
		EventBus.getDefault().register(this);
		
		this.mContext = this;
		this.moCartDb = new CartDBAdapter(this, null, Utils.getUserNo(this));
		setHandler();
		
		// 给商品编号列表赋值
		getGoodsRemainingNum();
	}

	public void onEventMainThread(String msg) {
		if("shouqin".equals(msg)){
			// 给商品编号列表赋值
			getGoodsRemainingNum();
		}		
	}
	
	/**
	 * 给商品编号列表赋值
	 */
	private void getGoodsRemainingNum() {
		// Each result case in the handler, success or failure, closes this dialog.
		showProgressDialog();
		StringBuffer sb = new StringBuffer();

		// Example: shops with items [A, B] and [C] build "A,B,C,", and the trailing comma is cut
		// below to give "A,B,C". Empty goods numbers are skipped.
		List<Map<String, Object>> shopsList = moCartDb.getCartData();
		if(shopsList != null){
			if (shopsList.size() > 0) {
				for (int i = 0; i < shopsList.size(); i++) {
					List<Map<String, Object>> goodsList = (List<Map<String, Object>>) shopsList.get(i).get("items");
					
					if(goodsList != null){
						if (goodsList.size() > 0) {
							for (int j = 0; j < goodsList.size(); j++) {
								String goodsNo = (String) goodsList.get(j).get("goodsNo");
								if (!TextUtils.isEmpty(goodsNo)) {
									sb.append(goodsNo).append(",");
								}
							}
						}
					}
							
				}
			}
		}

		// Reset first so an empty cart sends "" rather than the previous list, and so the reply
		// handler sees an empty list and skips the map build.
		mGoodsNos = "";
		if (sb.length() > 0) {
			mGoodsNos = sb.substring(0, sb.length() - 1);
		}

		Business.getCartGoodsRemainingNum(mContext, mHandler, mGoodsNos);

	}

	private void setHandler() {
		
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// The goods number is kept in a field because the shop-info reply carries only
					// the shop, and GoodsDetailActivity needs both.
					case -99:{//提交订单时，查看店铺信息(跳转到商品详情)
						Map<String, String> sendMap2 = (Map<String, String>) msg.obj;
						showProgressDialog();
						flag = 2;
						sendGoodsNo = sendMap2.get("goodsNo");
						Business.getOneShopInfo(getBaseContext(), mHandler, sendMap2.get("shopNo"));
						break;
					}	
					case -98://提交订单时，查看店铺信息(跳转到店铺详情)
						Map<String, String> sendMap1 = (Map<String, String>) msg.obj;
						showProgressDialog();
						flag = 1;
						Business.getOneShopInfo(getBaseContext(), mHandler, sendMap1.get("shopNo"));
						break;
					case -97://提交订单时，跳转到下单页之前检查数据的合法性
						// Kept in a field because the success case reads its "intent" and the
						// failure case reads "groupPosition" and "childPosition"; a later -97
						// overwrites it.
						sendMap = (Map<String, Object>) msg.obj;
						showProgressDialog();
						Business.checkUserAndGoodsData(getBaseContext(), mHandler,
								(String) sendMap.get("no"));
						break;
					case MsgTypes.CHECK_USER_AND_GOODS_DATA_SUCCESS:{// 检查该单的数据合法之后
						progressDialogFinish();
						// Request code 0; the order screen's reply comes back through
						// onActivityResult.
						startActivityForResult(
								(Intent) sendMap.get("intent"),
								0);
						break;
					}
					case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:{// 提交订单时，查看店铺信息(商品跳转)
						progressDialogFinish();
						Map<String, String> shopMap = (Map<String, String>) msg.obj;
						if (null != shopMap) {
							if(1 == flag){
								Intent intent = new Intent(CartActivity.this, ShopDetailActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("shop", new Shop(shopMap));
								startActivity(intent);
							}else if(2 == flag){
								Intent intent = new Intent(CartActivity.this, GoodsDetailActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("shop", new Shop(shopMap));
								intent.putExtra("goodsNo", sendGoodsNo);
								startActivity(intent);
							}
						}
						break;	
					}
					case MsgTypes.GET_ONE_SHOP_INFO_FAILED:{// 提交订单时，查看店铺信息(错误)
						progressDialogFinish();
						CustomToast.showToast(mContext, (String) msg.obj,1000);
						break;
					}	
					case MsgTypes.CHECK_USER_AND_GOODS_DATA_FAILED:{//  提交订单时，查看用户信息和商品信息(错误)
						progressDialogFinish();
						String msgStr = (String) msg.obj;
						if(!TextUtils.isEmpty(msgStr)){
							// Only these phrases remove the goods from the cart; any other error
							// message is just shown as a toast.
							if(msgStr.contains("没有兑换购物券") || msgStr.contains("过期") || msgStr.contains("兑换完毕")){
								Utils.alertInfoDialog(CartActivity.this, null, "订单中包含的兑换商品已被兑换完毕，该订单无法结算，请刷新购物车", -1);
								// 删除该商品，刷新购物车
								int groupPosition = (Integer) sendMap.get("groupPosition");
								int childPosition = (Integer) sendMap.get("childPosition");
								// 店铺数据
								Map<String, Object> shopMap = moCartAdapter.getGroup(groupPosition);
								// 菜品数据
								List<Map<String, Object>> dishesList = (List<Map<String, Object>>) shopMap.get("items");
								// 完整商品信息
								Map<String, Object> goodsMap = moCartAdapter.getChild(groupPosition, childPosition);
								
								// 商品所属商铺信息
								String shopName = (String) shopMap.get("shopName");
								String shopNo = (String) shopMap.get("shopNo");
								String delieryAmount = (String) shopMap.get("delieryAmount");
								if(TextUtils.isEmpty(delieryAmount)){
									delieryAmount="0";
								}
								// An empty or null amount becomes "0" so parseDouble does not
								// throw.
								double minCost = Double.parseDouble(delieryAmount);
								// 商品信息
								String goodsNo = (String) goodsMap.get("goodsNo");
								String goodsName = (String) goodsMap.get("goodsName");
								double goodsPrice = (Double) goodsMap.get("price");
								String goods_type = (String) goodsMap.get("goodsType");
								String sale_unit = (String) goodsMap.get("goodsUnit");
								String add_phone = (String) goodsMap.get("goodsTelNo");
								String add_contract = (String) goodsMap.get("goodsOrderNo");
								String add_describe = (String) goodsMap.get("buyDesc");
								// 删除该商品
								dishesList.remove(moCartAdapter.getChild(groupPosition, childPosition));
								// If that was the shop's last item, the whole shop leaves the
								// adapter and its order row is deleted; otherwise one unit of the
								// goods is deleted in the database.
								if (dishesList.size() == 0) {
									moCartAdapter.removeShop(shopMap);
									moCartDb.deleteOrder((String) shopMap.get("shopNo"));
								} else {
									moCartDb.deleteGoods(shopNo, shopName, minCost, goodsNo, goodsName, 1, // 删除
																									// 1
																									// 份
											goodsPrice, goods_type, sale_unit, add_phone, add_contract,
											add_describe);
								}
								// 刷新购物车Adapter
								moCartAdapter.reloadData(mShengyuDataMap);
								
								if (moCartAdapter.getGroupCount() == 0) {

									// Calls the INogoods set in initMembers, which shows the
									// empty-cart layout.
									moCartAdapter.mNogoods.showNogoodsTip();
								}
								// Leaves the case here so the raw server message is not also
								// toasted.
								break;
							}
						}
						CustomToast.showToast(mContext, msgStr,1000);
						break;
					}
					case MsgTypes.GET_CART_GOODS_REMAINING_NUM_FAILED:{// 获取商品剩余数量(错误)
						progressDialogFinish();
						CustomToast.showToast(mContext, (String) msg.obj,1000);
						break;
					}
					case MsgTypes.GET_CART_GOODS_REMAINING_NUM_SUCCESS: {// 获取商品剩余数量返回
						progressDialogFinish();
						
						JSONObject jsonObj = (JSONObject) msg.obj;
						if(null != jsonObj && jsonObj.has("dataList")){
							
							try {
								String shengyuNums = jsonObj.getString("dataList");
								// If either string is empty the previous map is kept unchanged.
								if (!TextUtils.isEmpty(shengyuNums) && !TextUtils.isEmpty(mGoodsNos)) {
									mShengyuDataMap = new HashMap<String, String>();
									// 逗号分割
									if (mGoodsNos.contains(",")) {
										String[] arrayKey = mGoodsNos.split(",");
										String[] arrayValue = shengyuNums.split(",");

										for (int i = 0; i < arrayKey.length && i < arrayValue.length; i++) {
											mShengyuDataMap.put(arrayKey[i], arrayValue[i]);
										}

									} else {
										mShengyuDataMap.put(mGoodsNos, shengyuNums);
									}

									//修改Adapter					
									moCartAdapter.reloadData(mShengyuDataMap);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						break;
					}
				}
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new adapter is built on every start, so returning from another screen re-reads the
		// cart from the database.
		initMembers();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null only if initMembers has not run; in normal order onStart has just built the
		// adapter.
		if (moCartAdapter != null) {
			moCartAdapter.reloadData(mShengyuDataMap);
		}
	}
	
	private void initMembers() {
		this.moExpandableListView = (MyExpandableListView) this.findViewById(R.id.cart_group_expandablelistview);
		this.moCartAdapter = new CartAdapter(this, this.moCartDb, mHandler);
		this.moExpandableListView.setAdapter(this.moCartAdapter);
		
		mRlNogoodsTip = (RelativeLayout) findViewById(R.id.cart_rl_nogoods);
		mNogoodsTip = new INogoods() {
			
			@Override
			public void showNogoodsTip() {
				mRlNogoodsTip.setVisibility(View.VISIBLE);

			}
		};
		moCartAdapter.setmNogoods(mNogoodsTip);
		
		// On a fresh adapter all groups are collapsed, so the row count equals the group count and
		// every shop gets expanded.
		int groupCount = moExpandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			moExpandableListView.expandGroup(i);
		}

		this.moExpandableListView.setGroupIndicator(null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A finished screen that returns no Intent leaves the cart unchanged.
		if (data == null)
			return;
		String lsShopNo = data.getStringExtra("shopNo");
		if (lsShopNo != null) {
			// A returned shopNo removes that shop's order from the database; if the cart is then
			// empty the screen closes, otherwise the list is reloaded.
			this.moCartDb.deleteOrder(lsShopNo);

			List<Map<String, Object>> llCartData = this.moCartDb.getCartData();
			if (llCartData.size() == 0) {
				finish();
			} else {
				this.moCartAdapter.reloadData(mShengyuDataMap);
			}
		}
	}

	/**
	 * description: 重写返回键，服务窗进入的时候，点击返回，到首页
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是服务窗 点击返回键回到首页
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// When opened with who="service", back closes every activity known to MyApplication
			// and opens MainFragmentActivity with redirect "act_shop".
			String who = getIntent().getStringExtra("who");
			if ("service".equals(who)) {
				// 推出所有的activity
				MyApplication.getInstance().exit();

				// 跳转到首页
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("redirect", "act_shop");
				Utils.gotoActivity(CartActivity.this, MainFragmentActivity.class, true, sendMap);
				
			} else {
				finish();
			}
		}

		// False is returned for every key, including a handled back press.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
		// Closes any dialog still showing so it does not stay attached to the destroyed activity.
		this.progressDialogFinish();
		if (this.moCartDb != null) {
			this.moCartDb.close();
			this.moCartDb = null;
		}
	}
	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// Any earlier dialog is closed first, so the field always refers to the one shown.
		progressDialogFinish();
		this.moProgressLoading = ProgressDialog.show(this.mContext, null, "正在加载...");
	}
	/**
	 * 取消进度框
	 */
	private void progressDialogFinish() {
		// The reference is cleared only when the dialog was showing; a dialog that was already
		// dismissed stays referenced.
		if (this.moProgressLoading != null && this.moProgressLoading.isShowing()) {
			this.moProgressLoading.dismiss();
			this.moProgressLoading = null;
		}
	}
	
	/**
	 * Lets CartAdapter show the empty-cart layout without knowing this screen's views.
	 */
	public interface INogoods{
		void showNogoodsTip();
	}
}
