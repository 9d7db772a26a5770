/*
 * Displays a paged, sortable list of shops that can be switched between source 0 and source 1, and
 * opens the shop detail, cart, message, login and red-envelope screens from it. Requests go out
 * through Business with mHandler. Each reply reaches the handler as a message code, which then
 * updates the list, saves the paging cursors mQueryTime, mGpsStart and mPerGpsNum, re-enables the
 * sort tabs and closes the progress dialog. The pair gonggongOrZhoubian and mFlag is the shared
 * state that every request and every cache read or write uses, so both are set before getNetData
 * runs. When offline, first pages come from the ShopOperation cache that initWidgets fills. An
 * EventBus "red" string also resets the list to source 0 and reloads it.
 */
package com.zalneno.community.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.CartActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.ShopDetailActivity;
import com.zalneno.community.UserMsgActivity;
import com.zalneno.community.adapter.ShopListAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CartDBAdapter;
import com.zalneno.community.db.ShopOperation;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.redenvelope.RedEnvelopeNoteActivity;
import com.zalneno.community.redenvelope.RobRedEnvelopeActivity;
import com.zalneno.community.register.RegisterAndLoginActivity;
import com.zalneno.community.widget.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**商家界面
 */
public class ShopFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener{

	/**
	 * Root view inflated in onCreateView; initView reads every widget from it, so initView must
	 * run after the inflate.
	 */
	private View view;
	
	private XListView mXlv;
	private ShopListAdapter mAdapter;
	private LinearLayout mLlShopCar;
	private TextView mTvGoodsCounter;
	private LinearLayout mLlMoren;
	private TextView mTvMoren;
	private LinearLayout mLlLeft,mLlMid,mLlRight;
	private TextView mTvLeft,mTvMid,mTvRight;
	private ImageView mIvLeft,mIvMid,mIvRight;
	/**商家list**/
	private ArrayList<Shop> mShopList = new ArrayList<Shop>();
	private ImageView mIvTopGonggong,mIvTopZhoubian,mIvTopGotoMsg,mIvTopRed;
	private Button mBtnTopGotoRegister;
	/**
	 * Sent as a string to Business.getShops and used as the cache key in ShopOperation, together
	 * with mFlag.
	 */
	private int gonggongOrZhoubian; //公共:0  周边:1; 
	/**
	 * Sort selection from 0 to 6: 0/1 is the left tab ascending/descending, 2/3 is the mid tab,
	 * 4/5 is the right tab, and 6 is the default tab, which only source 1 shows. getNetData turns
	 * it into order strings and a sort key, and setTextViewColor turns it into tab colours.
	 */
	private int mFlag; //排序筛选标志
	private Handler mHandler;
	/**
	 * Set only by showProgressDialog and cleared only by progressDialogFinish, together with
	 * mDialogFlag.
	 */
	private ProgressDialog moProgressLoading;
	private boolean mDialogFlag; // 加载框是否已显示
	/**历史记录查询的时间**/
	private String mQueryTime = "";
	/**历史记录查询的gps小于等于**/
	private String mGpsStart = "";
	/**历史记录查询每页的数量**/
	private String mPerGpsNum = "";
	/**活动编号**/
	private String actNo;
	
	/**
	 * Registers with EventBus, which onDestroy undoes. It also creates mHandler here, before
	 * onExecute or any click can send a request that needs it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 注册Event
		EventBus.getDefault().register(this);
		// 设置handler ,接收网络请求返回信息
		setHandler();
		// 设置消息红点
		if (getActivity() instanceof MainFragmentActivity) {
			((MainFragmentActivity)getActivity()).setMsgRedFlag2(new MainFragmentActivity.ShowMsgRedFlag() {
				
				@Override
				public void getMsgFlag(boolean msgFlag) {
					// The red dot is shown only while the message icon is visible, so users
					// whose message icon is hidden never see it.
					if (msgFlag) {
						// The callback can arrive before onCreateView has run initView, when both
						// icons are still null; in that case it does nothing.
						if (mIvTopRed != null && mIvTopGotoMsg != null) {
							if (mIvTopGotoMsg.getVisibility() == View.VISIBLE) {
								mIvTopRed.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (mIvTopRed != null) {
							if (mIvTopRed.getVisibility() == View.VISIBLE) {
								mIvTopRed.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Inflates and wires the views, then picks the starting source and sort. The first request is
	 * made by onExecute, not here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_shop, null);
		initView();
		setEventListeners();
		if (MyApplication.subShopFlag) {
			// subShopFlag is a one-shot switch: it is cleared as soon as it is read, so only this
			// creation is forced to source 0 with sort 0, even for a logged-in user with a
			// community.
			MyApplication.subShopFlag = false;
			// 显示公共信息
			gonggongOrZhoubian = 0;
			mIvTopGonggong.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gonggong_orange));
			mIvTopZhoubian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhoubian_gray));
			mLlMoren.setVisibility(View.GONE);
			mTvMoren.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvLeft.setTextColor(getResources().getColor(R.color.orange));
			mIvLeft.setImageResource(R.drawable.ic_shop_detail_orange_up);
			mFlag = 0;
		} else {
			//已登入且选择了小区则显示周边,否则显示公共
			if (!Utils.getIsLogion(getActivity()) || TextUtils.isEmpty(Utils.getCommNo(getActivity()))) {
				gonggongOrZhoubian = 0;
				mIvTopGonggong.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gonggong_orange));
				mIvTopZhoubian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhoubian_gray));
				mLlMoren.setVisibility(View.GONE);
				mTvMoren.setTextColor(getResources().getColor(R.color.main_text_black));
				mTvLeft.setTextColor(getResources().getColor(R.color.orange));
				mIvLeft.setImageResource(R.drawable.ic_shop_detail_orange_up);
				mFlag = 0;
			}else{
				gonggongOrZhoubian = 1;
				mIvTopGonggong.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gonggong_gray));
				mIvTopZhoubian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhoubian_orange));
				mLlMoren.setVisibility(View.VISIBLE);
				mTvMoren.setTextColor(getResources().getColor(R.color.orange));
				mTvLeft.setTextColor(getResources().getColor(R.color.main_text_black));
				mIvLeft.setImageResource(R.drawable.ic_shop_detail_gray_up);
				mFlag = 6;
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Recounted on every resume, so cart changes made in ShopDetailActivity or CartActivity
		// show in the badge on return.
		mTvGoodsCounter.setText(getGoodsSum()+"");
	}

	@Override
	protected void onExecute() {
		
		// Opens the loading dialog before two requests whose replies both come back to mHandler:
		// the shop page and the shop activity list.
		showProgressDialog();
		// 获取商家信息
		getNetData(null);
		// 获取商家红包活动
		Business.getShopAct(getActivity(), mHandler,"");
	}

	/**
	 * Requests the promotional dialog with the argument "5"; the reply is handled under
	 * ACTIVITY_DIALOG_SUCCESS, which applies the frequency rules.
	 */
	public void onDialogHttp() {
		// 获取活动弹框
		Business.getActivityDialog(getActivity(), mHandler,"5");
	}
	
	/**
	 * 获取网络数据
	 * 
	 * @param typeStr
	 *            获取数据的类型
	 */
	private void getNetData(String typeStr) {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		// The stored value is read as "lon;lat": for "120.1;30.2", slon becomes "120.1" and slat
		// becomes "30.2".
		String cfgGps = Utils.getCfg(getActivity(), "gpsAddress", "gpsAddress");
		String slon = "0";
		String slat = "0";
		// A missing value, a value with no ';', or exactly the pair "4.9E-324;4.9E-324" leaves
		// both coordinates at "0".
		if(!TextUtils.isEmpty(cfgGps) && cfgGps.contains(";")&& !"4.9E-324;4.9E-324".equals(cfgGps)){
			slon = cfgGps.split(";")[0];
			slat = cfgGps.split(";")[1];
		}
		// Both conversions take the Baidu longitude, kept before slon is replaced.
		String bdLon = slon;
		slon = Utils.getLon(slat, bdLon);// lon经度
		// slat is reassigned only by this second call, so both conversions receive the unconverted
		// latitude.
		slat = Utils.getLat(slat, bdLon);// lat纬度
		// When offline, a first-page request fills the list from the cache for the current
		// source and flag, the sort buttons are re-enabled, the refresh and load-more indicators
		// are stopped and the dialog is closed, because no handler message will arrive to do it.
		if(!Utils.isInternetAvailable(getActivity())){
			// The sort tabs are re-enabled here because a sort tap disables them and no reply
			// message will come to undo that.
			setLlEnabled(true);
			// A next-page request made offline loads nothing; it only stops the indicators below.
			if (TextUtils.isEmpty(typeStr)) {
				// 从本地数据库中取数据
				ArrayList<Shop> tmpList = (ArrayList<Shop>) ShopOperation
						.getInstance(getActivity()).selectShopList(
								gonggongOrZhoubian, mFlag);
				// The cached shops go through setDistance so that errored distances sort last,
				// just as they do for network data.
				setDistance(tmpList);
				mShopList.clear();
				mShopList.addAll(tmpList);
				mAdapter.notifyDataSetChanged();
			}
			mXlv.stopRefresh();
			mXlv.stopLoadMore();
			progressDialogFinish();
		}else if(TextUtils.isEmpty(typeStr)){
			// Each branch differs only in the two order strings and the final sort key. For
			// example, mFlag 3 sends "DESC", "" and "2", and mFlag 4 sends "ASC", "DESC" and "3".
			// A first page always asks for getLimit() rows starting from an empty time and
			// gpsStart "0". An mFlag outside 0 to 6 sends no request.
			if (mFlag == 0) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", "", "0", slat, slon,
						"ASC", "", "new", getLimit()+"",
						gonggongOrZhoubian+"", "1");
			} else if (1 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", "", "0", slat, slon,
						"DESC", "", "new", getLimit()+"",
						gonggongOrZhoubian+"","1");
			} else if (2 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", "", "0", slat, slon,
						"ASC", "", "new", getLimit()+"",
						gonggongOrZhoubian+"","2");
			} else if (3 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", "", "0", slat, slon,
						"DESC", "", "new", getLimit()+"",
						gonggongOrZhoubian+"","2");
			} else if (4 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", "", "0", slat, slon,
						"ASC", "DESC", "new", getLimit()+"",
						gonggongOrZhoubian+"","3");
			} else if (5 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", "", "0", slat, slon,
						"ASC", "ASC", "new", getLimit()+"",
						gonggongOrZhoubian+"","3");
			}else if (6 == mFlag){
				//默认
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", "", "0", slat, slon,
						"ASC", "", "new", getLimit()+"",
						gonggongOrZhoubian+"","0");
			}
		}else {
			// The same order and key mapping as the first page, except the time, the start and the
			// per-page count come from the last successful reply. onLoadMore only gets here when
			// all three are non-empty.
			if (mFlag == 0) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", mQueryTime, mGpsStart, slat, slon,
						"ASC", "", "more", mPerGpsNum,
						gonggongOrZhoubian+"","1");
			} else if (1 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", mQueryTime, mGpsStart, slat, slon,
						"DESC", "", "more", mPerGpsNum,
						gonggongOrZhoubian+"","1");
			} else if (2 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", mQueryTime, mGpsStart, slat, slon,
						"ASC", "", "more", mPerGpsNum,
						gonggongOrZhoubian+"","2");
			} else if (3 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", mQueryTime, mGpsStart, slat, slon,
						"DESC", "", "more", mPerGpsNum,
						gonggongOrZhoubian+"","2");
			} else if (4 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", mQueryTime, mGpsStart, slat, slon,
						"ASC", "DESC", "more", mPerGpsNum,
						gonggongOrZhoubian+"","3");
			} else if (5 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", mQueryTime, mGpsStart, slat, slon,
						"ASC", "ASC", "more", mPerGpsNum,
						gonggongOrZhoubian+"","3");
			} else if (6 == mFlag) {
				Business.getShops(getActivity(), mHandler,
						getLimit() + "", mQueryTime, mGpsStart, slat, slon,
						"ASC", "", "more", mPerGpsNum,
						gonggongOrZhoubian+"","0");
			}
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		mXlv = (XListView) view.findViewById(R.id.shop_xlv_shoplist);
		// Pull-up loading stays off until a reply returns a full page; the handler then turns it
		// on.
		mXlv.setPullLoadEnable(false);
		mXlv.setPullRefreshEnable(true);
		// The adapter keeps this exact mShopList instance. Later updates therefore clear it and
		// refill it in place, followed by notifyDataSetChanged, instead of assigning a new list.
		mAdapter = new ShopListAdapter(getActivity(), mShopList);
		mXlv.setAdapter(mAdapter);
		
		mLlShopCar = (LinearLayout) view.findViewById(R.id.shop_ll_shopCar);
		mTvGoodsCounter = (TextView) view.findViewById(R.id.shop_tv_goodsCounter);
		mLlShopCar.setVisibility(View.VISIBLE);
		
		mIvTopGonggong = (ImageView) view.findViewById(R.id.shop_frg_iv_gonggong);
		mIvTopZhoubian = (ImageView) view.findViewById(R.id.shop_frg_iv_zhoubian);
		mBtnTopGotoRegister = (Button) view.findViewById(R.id.shop_frg_btn_goto_register);
		mIvTopGotoMsg = (ImageView) view.findViewById(R.id.shop_frg_iv_goto_msg);
		mIvTopRed = (ImageView) view.findViewById(R.id.shop_frg_iv_red_msg);
		// 已登录需要,隐藏登录
		if (Utils.getIsLogion(getActivity())) {
			mBtnTopGotoRegister.setVisibility(View.GONE);
			String userType = Utils.getOriginalUserType(getActivity());
			if ("3".equals(userType) ||
				"4".equals(userType) ||
				"0".equals(userType)) {
				mIvTopGotoMsg.setVisibility(View.VISIBLE);
				if (Utils.isShowMsgRed(getActivity())) {
					mIvTopRed.setVisibility(View.VISIBLE);
				}
			} else {
				// 其他用户隐藏消息
				mIvTopGotoMsg.setVisibility(View.GONE);
				mIvTopRed.setVisibility(View.GONE);
			}
		} else { // 未登录隐藏消息中心 显示登录
			mBtnTopGotoRegister.setVisibility(View.VISIBLE);
			mIvTopGotoMsg.setVisibility(View.GONE);
			mIvTopRed.setVisibility(View.GONE);
		}
		
		mLlMoren = (LinearLayout) view.findViewById(R.id.shop_list_ll_moren);
		mLlLeft = (LinearLayout) view.findViewById(R.id.shop_list_ll_left);
		mLlMid = (LinearLayout) view.findViewById(R.id.shop_list_ll_mid);
		mLlRight = (LinearLayout) view.findViewById(R.id.shop_list_ll_right);
		
		mTvMoren = (TextView) view.findViewById(R.id.shop_list_tv_moren);
		mTvLeft = (TextView) view.findViewById(R.id.shop_list_tv_left);
		mTvMid = (TextView) view.findViewById(R.id.shop_list_tv_mid);
		mTvRight = (TextView) view.findViewById(R.id.shop_list_tv_right);
		
		mIvLeft = (ImageView) view.findViewById(R.id.shop_list_iv_left);
		mIvMid = (ImageView) view.findViewById(R.id.shop_list_iv_mid);
		mIvRight = (ImageView) view.findViewById(R.id.shop_list_iv_right);
		
	}
	
	/**
	 * 获取购物车商品的总数量,用于商家当做购物车小图标的显示
	 * @return 商品总数量
	 */
	private int getGoodsSum(){
		// Opens a cart database adapter for the current user number and returns its item count;
		// onResume shows this count and the cart tap checks it.
		CartDBAdapter dbhelp = new CartDBAdapter(getActivity(), null, Utils.getUserNo(getActivity()));
		return dbhelp.getItemCount();
	}
	
	/**
	 * 设置事件监听
	 */
	private void setEventListeners() {

		/**
		 * 前往登录界面
		 */
		mBtnTopGotoRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//带过去的数据
				Map<String, String> sendMap = new HashMap<String, String>();
				// The "who" extra set to "register" is passed to RegisterAndLoginActivity through
				// Utils.gotoActivity.
				sendMap.put("who", "register");
				//进入登录界面
				Utils.gotoActivity(getActivity(), RegisterAndLoginActivity.class, false, sendMap);
			}
		});
		/**
		 * 前往消息界面
		 */
		mIvTopGotoMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//进入消息中心
				Utils.gotoActivity(getActivity(), UserMsgActivity.class, false, null);
			}
		});
		
		//下拉刷新,上拉加载
		mXlv.setXListViewListener(this);
		
		// item点击跳转商家详情
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						ShopDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Subtracts one from the list position before reading the adapter, so the row at
				// position 1 opens adapter item 0. The Shop object is passed whole as the "shop"
				// extra.
				intent.putExtra("shop", (Shop) mAdapter.getItem(arg2 - 1));
				getActivity().startActivity(intent);
			}
		});
		
		mXlv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// On every touch, lets the list's parents intercept gestures again; returning
				// false leaves the list's own scrolling and clicks working.
				arg0.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		mXlv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The cart button turns INVISIBLE while the list scrolls, which keeps its layout
				// space, and VISIBLE again once the list is idle.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mLlShopCar.setVisibility(View.VISIBLE);
				} else {
					mLlShopCar.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// The fragment's onClick handles the cart button, the four sort tabs and both source
		// icons.
		mLlShopCar.setOnClickListener(this);

		mLlMoren.setOnClickListener(this);
		mLlLeft.setOnClickListener(this);
		mLlMid.setOnClickListener(this);
		mLlRight.setOnClickListener(this);
		mIvTopGonggong.setOnClickListener(this);
		mIvTopZhoubian.setOnClickListener(this);
	}
	
	/**
	 * 设置handler
	 */
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it. That is the
		// thread running onCreate, so every case below may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				// Next-page reply. A cursor is replaced only when the reply carries a non-empty
				// value, so a missing field keeps the previous one. Every row whose isDelivery is
				// not "1" has delieryAmount set to "0" before Shop objects are built from it.
				case MsgTypes.GET_HISTORY_SHOPS_SUCCESS: // 加载更多商家成功
					progressDialogFinish();
					mXlv.stopLoadMore(); // 停止加载
					@SuppressWarnings("unchecked")
					Map<String, Object> moreMap = (Map<String, Object>) poMsg.obj;
					if (moreMap == null)
						moreMap = new HashMap<String, Object>();
					String queryTime1 = (String) moreMap.get("queryTime");
					if (!TextUtils.isEmpty(queryTime1))
						mQueryTime = queryTime1;
					String gpsStart1 = (String) moreMap.get("gpsStart");
					if (!TextUtils.isEmpty(gpsStart1))
						mGpsStart = gpsStart1;
					String perGpsNum1 = (String) moreMap.get("perGpsNo");
					if (!TextUtils.isEmpty(perGpsNum1))
						mPerGpsNum = perGpsNum1;
					@SuppressWarnings("unchecked")
					List<Map<String, String>> llHistoryShopList = (List<Map<String, String>>) moreMap
							.get("dataList");
					if (llHistoryShopList == null) {
						llHistoryShopList = new ArrayList<Map<String, String>>();
					}
					for (Map<String, String> map : llHistoryShopList) {
						String isSend = map.get("isDelivery");
						if (!"1".equals(isSend)) {  //如果不给送,则起送价设置为0
							map.put("delieryAmount", "0");
						}
					}
					initWidgetsForHistoryData(llHistoryShopList);
					// A page shorter than getLimit() is taken as the last one. For example, 7 rows
					// turn pull-up loading off, while 10 rows keep it on.
					if (llHistoryShopList.size() < getLimit()) {
						mXlv.setPullLoadEnable(false);
					} else {
						mXlv.setPullLoadEnable(true);
					}
					break;
				case MsgTypes.GET_HISTORY_SHOPS_FAILED: // 加载更多商家失败
					progressDialogFinish();
					mXlv.stopLoadMore();
					// After a failure, pull-up stays enabled so the user can try again.
					mXlv.setPullLoadEnable(true);
					break;
				// First-page reply. It saves the cursors the same way as the next-page case,
				// stamps the refresh time, and re-enables the sort tabs before the data is
				// applied.
				case MsgTypes.GET_NEW_SHOPS_SUCCESS: // 获取最新商家成功
					progressDialogFinish();
					mXlv.stopRefresh(); // 停止刷新
					mXlv.setRefreshTime(getCurrentTime()); // 更新刷新时间
					setLlEnabled(true); // 可触摸
					@SuppressWarnings("unchecked")
					Map<String, Object> newMap = (Map<String, Object>) poMsg.obj;
					if (newMap == null)
						newMap = new HashMap<String, Object>();
					String queryTime = (String) newMap.get("queryTime");
					if (!TextUtils.isEmpty(queryTime))
						mQueryTime = queryTime;
					String gpsStart = (String) newMap.get("gpsStart");
					if (!TextUtils.isEmpty(gpsStart))
						mGpsStart = gpsStart;
					String perGpsNum = (String) newMap.get("perGpsNo");
					if (!TextUtils.isEmpty(perGpsNum))
						mPerGpsNum = perGpsNum;
					@SuppressWarnings("unchecked")
					List<Map<String, String>> llNewShopList = (List<Map<String, String>>) newMap
							.get("dataList");
					if (llNewShopList == null) {
						llNewShopList = new ArrayList<Map<String, String>>();
					}
					for (Map<String, String> map : llNewShopList) {
						String isSend = map.get("isDelivery");
						if (!"1".equals(isSend)) {  //如果不给送,则起送价设置为0
							map.put("delieryAmount", "0");
						}
					}
					CartDBAdapter loCartDb = new CartDBAdapter(getActivity(), null, Utils.getUserNo(getActivity()));
					if (getActivity() == null || getActivity().isFinishing())
						break;
					// The fresh shop rows are first pushed into the cart database. initWidgets
					// then replaces the list and caches each shop under the current source and
					// flag.
					loCartDb.updateShopInfo(llNewShopList);
					initWidgets(llNewShopList);
					if (llNewShopList.size() < getLimit()) {
						mXlv.setPullLoadEnable(false);
					} else {
						mXlv.setPullLoadEnable(true);
					}
					break;
				case MsgTypes.GET_NEW_SHOPS_FAILED: // 获取最新商家失败
					progressDialogFinish();
					// The sort tabs are re-enabled and the reply text is shown as a toast.
					setLlEnabled(true);
					mXlv.stopRefresh();
					mXlv.setPullLoadEnable(true);
					if (getActivity() != null) {
						CustomToast.showToast(getActivity(),
								poMsg.obj.toString(), 1000);
					}
					break;
				case MsgTypes.GET_LIST_OF_SHOP_ACT_SUCESS: // 获取商家活动成功
					if (getActivity() == null || getActivity().isFinishing())
						break;
					@SuppressWarnings("unchecked")
					List<Map<String, String>> list = (List<Map<String, String>>) poMsg.obj;
					// Only a non-empty activity list is written to the cart database; a null or
					// empty list changes nothing.
					if (list != null && list.size() > 0) {
						updateLocalDb(list);
					}
					break;
				// Reply to the activity-type request made from activityDialog, which has already
				// set actNo. A "no" that is non-empty and not "0" opens RedEnvelopeNoteActivity
				// with actNo, bbsNo and userNo; any other value opens RobRedEnvelopeActivity with
				// actNo alone.
				case MsgTypes.ACTIVITY_TYPE_SUCCESS: // 获取红包活动类型成功
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					HashMap<String, String> typeMap = (HashMap<String, String>) poMsg.obj;
					String bbsNo = typeMap.get("no");
					//看是否有活动编号
					if (!TextUtils.isEmpty(bbsNo) && !"0".equals(bbsNo)) {
						HashMap<String, String> Map = new HashMap<String, String>();
						Map.put("actNo", actNo);
						Map.put("bbsNo", bbsNo);
						Map.put("userNo", typeMap.get("userNo"));
						Utils.gotoActivity(getActivity(), RedEnvelopeNoteActivity.class, false, Map);
					} else {
						HashMap<String, String> Map = new HashMap<String, String>();
						Map.put("actNo", actNo);
						Utils.gotoActivity(getActivity(), RobRedEnvelopeActivity.class, false, Map);
					}
					break;
				case MsgTypes.ACTIVITY_TYPE_FAILED: // 获取红包活动类型失败
					progressDialogFinish();
					CustomToast.showToast(getActivity(), (String)poMsg.obj, 1000);
					break;
				// 展示活动页面
				case MsgTypes.ACTIVITY_DIALOG_SUCCESS:
					@SuppressWarnings("unchecked")
					HashMap<String, String> actMap = (HashMap<String, String>) poMsg.obj;
					if ("1".equals(actMap.get("frequency"))) {
						if (MyApplication.isActivityDialogShop) {
							// 加载对话框
							activityDialog(actMap);
							MyApplication.isActivityDialogShop = false;
						}
						// 每天只能弹出一次，如果没有到达设定时间，则不在弹出
					} else if ("2".equals(actMap.get("frequency"))) {
						SharedPreferences sp = getActivity().getSharedPreferences(
								"user_info", Context.MODE_PRIVATE);
						// The stored stamp defaults to "0". Both "0" and an empty string leave
						// dataTimestamp at 0, so the first ever reply shows the dialog and saves
						// the stamp.
						String timeStr = sp.getString("shop_dialog_time", "0");
						long dataTimestamp = 0;
						if (!TextUtils.isEmpty(timeStr))
							dataTimestamp = Long.parseLong(timeStr);
						long currentTime = System.currentTimeMillis();
						if (0 != dataTimestamp) {
							// The saved stamp is the end of the day on which the dialog was shown.
							// For example, shown at 10:00 gives a stamp of 23:59:59 the same day,
							// so a reply at 15:00 is skipped and a reply the next morning shows it
							// again.
							if (currentTime > dataTimestamp) {
								activityDialog(actMap);
								// 保存时间
								// 获取系统日历
								Calendar c = Calendar.getInstance();
								int year = c.get(Calendar.YEAR);
								// Calendar.MONTH counts from 0, so the +1 makes March come out as
								// 3 in the saved text.
								int month = c.get(Calendar.MONTH) + 1;
								int day = c.get(Calendar.DATE);
								String saveTime = Utils.dataTimestamp(year + "年"
										+ month + "月" + day + "日" + "23时59分59秒");
								Utils.setCfg(getActivity(), "user_info", "shop_dialog_time", saveTime);
							}
						} else {
							activityDialog(actMap);
							// 保存时间
							// 获取系统日历
							Calendar c = Calendar.getInstance();
							int year = c.get(Calendar.YEAR);
							int month = c.get(Calendar.MONTH) + 1;
							int day = c.get(Calendar.DATE);
							String saveTime = Utils.dataTimestamp(year + "年"
									+ month + "月" + day + "日" + "23时59分59秒");
							Utils.setCfg(getActivity(), "user_info", "shop_dialog_time", saveTime);
						}
					} else if ("3".equals(actMap.get("frequency"))) {
						activityDialog(actMap);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 广告对话框
	 */
	private void activityDialog(final HashMap<String, String> actMap) {
		// Shows image1. A tap by a logged-out user only prompts for login. A logged-in user for
		// whom gotoSetCommunity returns false has url1 stored as actNo, and the activity type is
		// then requested.
		Utils.activityDialog(getActivity(), actMap.get("image1"), new ActivityInterface() {
			
			@Override
			public void onClick() {
				if (Utils.getIsLogion(getActivity())) { //已登录
					if (!Utils.gotoSetCommunity(getActivity(), "2")) { //判断是否需要选择小区
						// actNo must be set before the request, because the ACTIVITY_TYPE_SUCCESS
						// case reads it when it opens the red-envelope screen.
						actNo = actMap.get("url1");
						showProgressDialog();
						//获取活动类型
						Business.getActivityType(getActivity(), mHandler, actNo);
					}
				} else {
					Utils.alertGotoLoginDialog(getActivity());
				}
			}
		});
	}
	
	protected void updateLocalDb(List<Map<String, String>> list) {
		// Passes the activity rows to the cart database for the current user number.
		CartDBAdapter db = new CartDBAdapter(getActivity(), null, Utils.getUserNo(getActivity()));
		db.updateShopActInfo(list);
	}
	
	/**
	 * 处理历史记录获取的网络数据
	 * 
	 * @param objList
	 *            list表视图数据
	 */
	protected void initWidgetsForHistoryData(List<Map<String, String>> objList) {
		// Appends a page to the list. It copies the current shops, adds the new ones, runs
		// setDistance over them all, then refills mShopList in place: 10 shown plus 4 received
		// gives 14. These shops are not written to the ShopOperation cache.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		ArrayList<Shop> tmpList = new ArrayList<Shop>();
		tmpList.addAll(mShopList);
		for (int i = 0; i < objList.size(); i++) {
			Shop s = new Shop(objList.get(i));
			tmpList.add(s);
		}
		setDistance(tmpList);
		mShopList.clear();
		mShopList.addAll(tmpList);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取最新的商家采用的加载方式-->完全覆盖
	 * 
	 * @param objList
	 */
	private void initWidgets(List<Map<String, String>> objList) {
		// Replaces the whole list. Every shop is also inserted into ShopOperation under
		// gonggongOrZhoubian and mFlag, which is what selectShopList reads when offline.
		ArrayList<Shop> tmpList = new ArrayList<Shop>();
		for (int i = 0; i < objList.size(); i++) {
			// 商家model
			Shop s = new Shop(objList.get(i));
			// 商家存入到数据库
			ShopOperation.getInstance(getActivity()).insertShop(s, gonggongOrZhoubian,mFlag);
			tmpList.add(s);
		}
		setDistance(tmpList);
		mShopList.clear();
		mShopList.addAll(tmpList);
		mAdapter.notifyDataSetChanged(); // 及时更新数据
	}
	
	@Override
	public void onRefresh() {
		// Called by the list's pull-down gesture; it always reloads the first page for the current
		// source and flag.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		getNetData(null);
	}

	@Override
	public void onLoadMore() {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		// All three cursors come from earlier replies. Until one has supplied all of them, a
		// pull-up only stops the indicator and makes no request.
		if (TextUtils.isEmpty(mQueryTime) || TextUtils.isEmpty(mGpsStart)
				|| TextUtils.isEmpty(mPerGpsNum)) {
			mXlv.stopLoadMore();
		} else {
			getNetData("more");
		}
	}
	
	/**
	 * 每次请求的数量
	 * 
	 * @return
	 */
	private int getLimit() {
		// Page size of 10, used both as the request limit and as the last-page test in the
		// handler.
		return 10;
	}
	
	/**
	 * 获取当前时间
	 */
	public String getCurrentTime() {
		long l = System.currentTimeMillis();
		// Formats the current time with Utils.getTime for the list's refresh header.
		return Utils.getTime(l);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_frg_iv_gonggong:
			// Switching to source 0 always resets to sort 0 and hides the default tab, since flag
			// 6 is only offered on source 1.
			gonggongOrZhoubian = 0;
			mIvTopGonggong.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gonggong_orange));
			mIvTopZhoubian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhoubian_gray));
			mLlMoren.setVisibility(View.GONE);
			mFlag = 0;
			setTextViewColor();
			showProgressDialog();
			getNetData(null);
			break;
		case R.id.shop_frg_iv_zhoubian:
			// 判断是否登录
			if (!Utils.getIsLogion(getActivity())) {
				Utils.alertGotoLoginDialog(getActivity());
				return;
			}
			gonggongOrZhoubian = 1;
			mIvTopGonggong.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gonggong_gray));
			mIvTopZhoubian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhoubian_orange));
			mLlMoren.setVisibility(View.VISIBLE);
			mFlag = 6;
			setTextViewColor();
			showProgressDialog();
			// 根据周边获取数据
			getNetData(null);
			break;
		case R.id.shop_list_ll_moren:
			// Tapping the default tab while it is already active sends no request and leaves the
			// dialog closed.
			if (mFlag == 6) {
				return;
			}
			showProgressDialog();
			// The sort tabs stay disabled until a reply or the offline path calls
			// setLlEnabled(true), which stops double taps from stacking requests.
			setLlEnabled(false);
			mFlag = 6;
			getNetData(null);
			setTextViewColor();
			break;
		case R.id.shop_list_ll_left:
			showProgressDialog();
			setLlEnabled(false);
			// The left tab toggles between 0 and 1 and starts from 0 when another tab was active.
			// For example, from 4 a tap gives 0 and a second tap gives 1.
			if (mFlag == 0) {
				mFlag = 1;
				getNetData(null);
			} else if (mFlag == 1) {
				mFlag = 0;
				getNetData(null);
			} else {
				mFlag = 0;
				getNetData(null);
			}
			setTextViewColor();
			break;
		case R.id.shop_list_ll_mid:
			showProgressDialog();
			setLlEnabled(false);
			// The mid tab follows the same pattern between 2 and 3.
			if (mFlag == 2) {
				mFlag = 3;
				getNetData(null);
			} else if (mFlag == 3) {
				mFlag = 2;
				getNetData(null);
			} else {
				mFlag = 2;
				getNetData(null);
			}
			setTextViewColor();
			break;
		case R.id.shop_list_ll_right:
			showProgressDialog();
			setLlEnabled(false);
			// The right tab follows the same pattern between 4 and 5.
			if (mFlag == 4) {
				mFlag = 5;
				getNetData(null);
			} else if (mFlag == 5) {
				mFlag = 4;
				getNetData(null);
			} else {
				mFlag = 4;
				getNetData(null);
			}
			setTextViewColor();
			break;
		case R.id.shop_ll_shopCar:
			int fGoodsSum=getGoodsSum();
			// An empty cart shows an info dialog instead of opening CartActivity.
			if (fGoodsSum == 0) {
				Utils.alertInfoDialog(getActivity(), null, "你还没有商品呢,先去逛逛吧!", -1);
				return;
			} else {
				Utils.gotoActivity(getActivity(), CartActivity.class, false,
						null);
			}
			break;
		}
	}
	
	/**
	 * Affects only the four sort tabs; the source icons stay clickable.
	 */
	private void setLlEnabled(boolean flag) {
		this.mLlMoren.setEnabled(flag);
		this.mLlLeft.setEnabled(flag);
		this.mLlMid.setEnabled(flag);
		this.mLlRight.setEnabled(flag);
	}
	
	private void setTextViewColor() {
		// Flags 0, 2 and 4 give their tab an orange up arrow, and flags 1, 3 and 5 give it an
		// orange down arrow. Flag 6 colours only the default text and turns every arrow grey, and
		// any other value leaves the tabs unchanged.
		if (mFlag == 0) {
			mTvMoren.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvLeft.setTextColor(getResources().getColor(R.color.orange));
			mTvMid.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvRight.setTextColor(getResources().getColor(R.color.main_text_black));
			
			mIvLeft.setImageResource(R.drawable.ic_shop_detail_orange_up);
			mIvMid.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvRight.setImageResource(R.drawable.ic_shop_detail_gray_up);
		} else if (mFlag == 1) {
			mTvMoren.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvLeft.setTextColor(getResources().getColor(R.color.orange));
			mTvMid.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvRight.setTextColor(getResources().getColor(R.color.main_text_black));
			
			mIvLeft.setImageResource(R.drawable.ic_shop_detail_orange_down);
			mIvMid.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvRight.setImageResource(R.drawable.ic_shop_detail_gray_up);
		} else if (mFlag == 2) {
			mTvMoren.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvLeft.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvMid.setTextColor(getResources().getColor(R.color.orange));
			mTvRight.setTextColor(getResources().getColor(R.color.main_text_black));
			
			mIvLeft.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvMid.setImageResource(R.drawable.ic_shop_detail_orange_up);
			mIvRight.setImageResource(R.drawable.ic_shop_detail_gray_up);
		} else if (mFlag == 3) {
			mTvMoren.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvLeft.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvMid.setTextColor(getResources().getColor(R.color.orange));
			mTvRight.setTextColor(getResources().getColor(R.color.main_text_black));
			
			mIvLeft.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvMid.setImageResource(R.drawable.ic_shop_detail_orange_down);
			mIvRight.setImageResource(R.drawable.ic_shop_detail_gray_up);
		} else if (mFlag == 4) {
			mTvMoren.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvLeft.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvMid.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvRight.setTextColor(getResources().getColor(R.color.orange));
			
			mIvLeft.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvMid.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvRight.setImageResource(R.drawable.ic_shop_detail_orange_up);
		} else if (mFlag == 5) {
			mTvMoren.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvLeft.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvMid.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvRight.setTextColor(getResources().getColor(R.color.orange));
			
			mIvLeft.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvMid.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvRight.setImageResource(R.drawable.ic_shop_detail_orange_down);
		} else if (mFlag == 6) {
			mTvMoren.setTextColor(getResources().getColor(R.color.orange));
			mTvLeft.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvMid.setTextColor(getResources().getColor(R.color.main_text_black));
			mTvRight.setTextColor(getResources().getColor(R.color.main_text_black));
			
			mIvLeft.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvMid.setImageResource(R.drawable.ic_shop_detail_gray_up);
			mIvRight.setImageResource(R.drawable.ic_shop_detail_gray_up);
		}
	}
	
	/**
	 * 设置距离
	 */
	private void setDistance(ArrayList<Shop> list) {
		// Copies each shop's getGpsAddress into its distance, in place. "-1", "200000000000" and
		// empty values become "2147483647", which is Integer.MAX_VALUE, so those shops rank as
		// farthest. A null or empty list is left untouched.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String distance = list.get(i).getGpsAddress();
				if ("-1".equals(distance) || "200000000000".equals(distance) || TextUtils.isEmpty(distance)) { // 说明发生了错误
					// 设为大距离 比较时靠后
					list.get(i).setDistance("2147483647");
				} else {
					list.get(i).setDistance(distance);
				}
				
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate and closes any open dialog before the fragment
		// goes away.
		EventBus.getDefault().unregister(this);
		progressDialogFinish();
	}
	
	/**
	 * EventBus订阅方法,在主线程接收事件
	 * @param flagStr 只处理"red"
	 */
	public void onEventMainThread(String flagStr) {
		if ("red".equals(flagStr)) {
		// 展示公共商家以及红色的按钮，其余周边的商家字体设置为黑色字体
			gonggongOrZhoubian = 0;
			mIvTopGonggong.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gonggong_orange));
			mIvTopZhoubian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zhoubian_gray));
			mLlMoren.setVisibility(View.GONE);
			mFlag = 0;
			setTextViewColor();
			showProgressDialog();
			getNetData(null);
		}
	}
	
	/**显示加载条**/
	private void showProgressDialog() {
		// mDialogFlag keeps overlapping requests from opening a second dialog on top of the first
		// one.
		if (!mDialogFlag) {
			moProgressLoading = ProgressDialog.show(getActivity(), null, "正在加载数据");
			mDialogFlag = true;
		}
	}
	/**加载条取消**/
	private void progressDialogFinish() {
		// Calling this when no dialog is showing does nothing and leaves mDialogFlag as it is.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
			mDialogFlag = false;
		}
	}
}
