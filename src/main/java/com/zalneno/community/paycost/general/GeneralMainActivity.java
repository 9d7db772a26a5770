/*
 * Shows the general fee-payment home screen. It locates the user's city, fetches the fee types
 * offered there, and shows the user's latest payment record with a button to start paying it. Work
 * flows through one Handler: the location callback and click listeners call Business request
 * methods with mHandler, and handleMessage switches on MsgTypes codes to update views or open
 * follow-up screens. mDataVo links these steps. It is set when the latest-record reply arrives and
 * is read later by the pay button, the time-list reply and the unpaid-detail reply. A progress
 * dialog is shown before some requests and is dismissed by the matching reply or failure.
 */
package com.zalneno.community.paycost.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.selectcomm.CityListActivity;
import com.zalneno.community.selectcomm.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralMainActivity extends BaseActivity {
	
	/**
	 * Request code passed to the city list screen and checked in onActivityResult, so only that
	 * screen's result changes the city.
	 */
	private static final int UPDATE_CITY = 100;
	
	//自定义Handler
	private Handler mHandler;
	//上下文
	private Context mContext;
	
	//标题栏
	private TextView mTvCity;
	
	//上栏
	private Button mBtnTop;
	
	//加载中
	private ImageView mIvIng;
	//暂无缴费
	private ImageView mIvEd;
	//加载失败
	private ImageView mIvNodata;
	
	//列表栏
	private GridView mGvList;
	
	//gridview数据源
	private ArrayList<Map<String,String>> mDataList;
	//适配器
	private GeneralMainAdapter mAdapter;
	
	//中栏
	private LinearLayout mLlMid;
	private RelativeLayout mRlMidMore;
	private ImageView mIvMidMore;
	private TextView mTvMidTop;
	private TextView mTvMidBottom;
	private Button mBtnMid;
	
	//透明view
	private View mViewBottom;
	
	//进度框
	private ProgressDialog moProgressLoading;
	
	//BaiDu定位声明
	private BDLocationListener myListener;
	//BaiDu定位对象
	private LocationClient mLocationClient;
	//缴费类型信息
	private JSONObject mDataVo;
	
	/**
	 * Order matters here. The handler must exist before any request, and initView must create
	 * mDataList and mAdapter before replies or clicks use them. Location starts next, and its
	 * callback sends the city fee-type request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_pay_main);
		mContext = GeneralMainActivity.this;
		
		setHandler();
		initView();
		setListener();
		
		//注册定位监听接口
		setLocation();
		
		//在子线程中执行
		new Thread(){
			@Override
			public void run() {
				//加载数据库
				DBManager dbManager = new DBManager(mContext);  
				dbManager.openDateBase(); 
			}
		}.start();
		
		//请求网络接口
		getNetData();
	}
	
	
	
	/**
	 * 请求网络接口
	 */
	private void getNetData(){
		
		//获得用户最新的缴费记录
		Business.getGeneralPayNewRecord(mContext,mHandler);
		//获得用户有无待缴记录
		Business.getGeneralPayRedFlag(mContext, mHandler);
	}
	
	/**
	 * 自定义Handler
	 */
	private void setHandler(){
		// The Handler is created from onCreate, so it runs on the UI thread and each branch can
		// touch views directly. The casts below expect msg.obj to be a JSONObject on success and a
		// String message on failure.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//获得支持业务网点列表
				case MsgTypes.GET_PAY_TYPE_LIST_SUCCESS:
					
					// Dismissed first so the dialog closes even when the reply holds no usable
					// items.
					progressDialogFinish();
					
					// Each element of cityInfo.cityInstitutionTypeList becomes one map of all its
					// keys, with values read through getString. For example, an item {"a":1}
					// becomes a map with "a" mapped to "1". These maps feed the adapter and later
					// become the item-click extras.
					ArrayList<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
					
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if(null != jsonData){
							JSONObject cityInfo = (JSONObject) jsonData.get("cityInfo");
							if(null != cityInfo){
								JSONArray array = (JSONArray) cityInfo.get("cityInstitutionTypeList");
								if(null != array && array.length() > 0){
									for (int i = 0; i < array.length(); i++) {
										JSONObject item = (JSONObject) array.get(i);
										Iterator<String> loIterator = item.keys();
										Map<String, String> itemMap = new HashMap<String, String>();
										while(loIterator.hasNext()){
											String lsKey = loIterator.next();
											itemMap.put(lsKey, item.getString(lsKey));
										}
										dataList.add(itemMap);
									}
								}
							}
						}
	    			} catch (Exception e){
	    				e.printStackTrace();
	    			}
					
					// An empty result leaves the previous grid and placeholder images as they
					// were. Only a non-empty list replaces the contents and shows the grid.
					if(dataList.size() > 0){
						mDataList.clear();
						mDataList.addAll(dataList);
						mAdapter.notifyDataSetChanged();
						mGvList.setVisibility(View.VISIBLE);
						mIvIng.setVisibility(View.GONE);
						mIvNodata.setVisibility(View.GONE);
						mIvEd.setVisibility(View.GONE);
					}
					
					break;
					
				//请求失败
				case MsgTypes.GET_PAY_TYPE_LIST_FAILED:
				case MsgTypes.GET_GENERAL_PAYCOST_GET_RED_FLAG_FAILED:
				case MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_FAILED:
					
					// These three failures share the same handling: close the dialog and show the
					// message that msg.obj must carry as a String.
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					
					break;
					
				//获得查询列表
				case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS:
					progressDialogFinish();
					
					JSONObject jsonData = (JSONObject) msg.obj;
					if(null != jsonData){
						//根据status显示支付还是提示信息
						try {
							// Status "0" passes the detail JSON and the institution fields from
							// mDataVo on as strings to the waiting-payment screen. Statuses "1"
							// and "2" only show a notice, and any other value does nothing.
							String status = jsonData.getString("status");
							if("0".equals(status)){
								Map<String,String> sendMap = new HashMap<String,String>();
								sendMap.put("institutionType", mDataVo.getString("institutionType"));
								sendMap.put("educationalName", mDataVo.getString("educationalName"));
								sendMap.put("educationalId", mDataVo.getString("educationalId"));
								sendMap.put("jsonStr", jsonData.toString());
								//跳转窗口
								Utils.gotoActivity(GeneralMainActivity.this, GeneralWaitPayActivity.class, false, sendMap);
							}else if("1".equals(status)){
								//提示信息：已缴清
								Utils.alertInfoDialog(GeneralMainActivity.this, mHandler, "费用已缴清", -1);
							}else if("2".equals(status)){
								//提示信息：没有缴费信息
								Utils.alertInfoDialog(GeneralMainActivity.this, mHandler, "没有缴费信息", -1);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
					break;
					
				//查询列表失败
				case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_FAILED:
					
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					
					break;
					
					
				//获得有无待缴记录
				case MsgTypes.GET_GENERAL_PAYCOST_GET_RED_FLAG_SUCCESS:
					
					try {
						// An isPay of "0" shows the badge on the record-list row; any other value
						// hides it. This reply leaves the progress dialog untouched.
						JSONObject loData = (JSONObject) msg.obj;
						if(null != loData){
							if("0".equals(loData.getString("isPay"))){
								mIvMidMore.setVisibility(View.VISIBLE);
							}else{
								mIvMidMore.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
					
				//获得最新缴费记录
				case MsgTypes.GET_GENERAL_PAYCOST_NEW_RECORD_SUCCESS:
					
					try {
						JSONObject loData2 = (JSONObject) msg.obj;
						if(null != loData2){
							JSONObject loVO = loData2.getJSONObject("dataVo");
							if(null != loVO){
								
								// Kept for the pay button and the later time-list and detail
								// replies, which read educationalId, educationalName,
								// institutionType and keyword from it.
								mDataVo = loVO;
								
								mLlMid.setVisibility(View.VISIBLE);
								mTvMidTop.setText(loVO.getString("educationalName"));
								mTvMidBottom.setText(loVO.getString("keyword"));
								
								//显示按钮，可以授权缴费
								if("0".equals(loVO.getString("isPay"))){
									mBtnMid.setVisibility(View.VISIBLE);
								}else{
									mBtnMid.setVisibility(View.GONE);
								}
							}else{
								mLlMid.setVisibility(View.GONE);
								mBtnMid.setVisibility(View.GONE);
								mTvMidTop.setText("");
								mTvMidBottom.setText("");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
					
				//获得最新缴费记录失败
				case MsgTypes.GET_GENERAL_PAYCOST_NEW_RECORD_FAILED:
					
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					
					break;
					
				//获得缴费时间列表成功
				case MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_SUCCESS:
					
					JSONObject loData3;
					try {
						loData3 = (JSONObject) msg.obj;
						if(null != loData3){
							// With exactly one payment period, the unpaid-detail request is sent
							// directly with that entry's year and period. The dialog stays open
							// until the detail success or failure message arrives. With zero or
							// several periods, the dialog closes and the user picks a period on
							// the next screen.
							JSONArray loArr = loData3.getJSONArray("dataList");
							if(null != loArr){
								if(loArr.length() == 1){
									
									// The keyword is sent wrapped in commas, so a keyword K goes
									// out as ",K,".
									Business.getGeneralPayCostDaijiao(mContext, 
											mHandler, 
											//_机构ID
											mDataVo.getString("educationalId"),
											//_缴费年份
											loArr.getJSONObject(0).getString("year"),
											//_缴费期数
											loArr.getJSONObject(0).getString("period"),
											//缴费码
											"," + mDataVo.getString("keyword") + ",",
											//回调信息机构ID
											null
											);
									
								}else{
									
									progressDialogFinish();
									
									Map<String,String> sendMap = new HashMap<String,String>();
									sendMap.put("institutionType", mDataVo.getString("institutionType"));
									sendMap.put("educationalId", mDataVo.getString("educationalId"));
									sendMap.put("educationalName", mDataVo.getString("educationalName"));
									sendMap.put("keyword", mDataVo.getString("keyword"));
									Utils.gotoActivity(GeneralMainActivity.this, GeneralFastSelectTimeActivity.class, false, sendMap);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
					
				default:
					break;
				}
			}
			
		};
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		mTvCity = (TextView) this.findViewById(R.id.general_pay_main_tv_city);
		mBtnTop = (Button) this.findViewById(R.id.general_pay_main_btn_top);
		mIvIng = (ImageView) this.findViewById(R.id.general_pay_main_iv_ing);
		mIvEd = (ImageView) this.findViewById(R.id.general_pay_main_iv_ed);
		mIvNodata = (ImageView) this.findViewById(R.id.general_pay_main_iv_nodata);
		mGvList = (GridView) this.findViewById(R.id.general_pay_main_gv_list);
		
		// The adapter holds this same list object. Later code therefore clears and refills it in
		// place and calls notifyDataSetChanged instead of replacing it.
		mDataList = new ArrayList<Map<String,String>>();
		mAdapter = new GeneralMainAdapter(mContext,mDataList);
		mGvList.setAdapter(mAdapter);
		
		mViewBottom = this.findViewById(R.id.general_pay_main_view_bottom);
		// Sizes the bottom spacer to the full screen width with half that height, e.g. 1080 by 540
		// pixels on a screen 1080 pixels wide.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels / 2);
		mViewBottom.setLayoutParams(params);
		
		mLlMid = (LinearLayout) this.findViewById(R.id.general_pay_main_ll_mid);
		mRlMidMore = (RelativeLayout) this.findViewById(R.id.general_pay_main_rl_mid_more);
		mIvMidMore = (ImageView) this.findViewById(R.id.general_pay_main_iv_mid_more);
		mTvMidTop = (TextView) this.findViewById(R.id.general_pay_main_tv_mid_top);
		mTvMidBottom = (TextView) this.findViewById(R.id.general_pay_main_tv_mid_bottom);
		mBtnMid = (Button) this.findViewById(R.id.general_pay_main_btn_mid);
		
	}
	
	/**
	 * 控件监听事件
	 */
	private void setListener(){
		
		//上栏：点击，缴费记录或缴费码缴费
		mBtnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//防止多次点击
				if(!Utils.isFastDoubleClick()){
					Utils.gotoActivity(GeneralMainActivity.this, GeneralListActivity.class, false,null);
				}
			}
		});
		
		//点击：切换城市
		mTvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//防止多次点击
				if(!Utils.isFastDoubleClick()){
					Map<String,String> sendMap = new HashMap<String,String>();
					String cityName = mTvCity.getText().toString();
					// A label containing 定位 is the text set when location gives no city, so an
					// empty city name is sent instead.
					if(cityName.contains("定位")){
						cityName = "";
					}
					sendMap.put("cityName",cityName);
					
					Utils.gotoActivityForResult(GeneralMainActivity.this, CityListActivity.class, sendMap, UPDATE_CITY);
				}
			}
		});
		
		//GridView条目监听
		mGvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				//跳转选择机构页面
				Map<String,String> sendMap = mDataList.get(position);
				String cityName = mTvCity.getText().toString();
				sendMap.put("cityName",cityName);
				
				Utils.gotoActivity(GeneralMainActivity.this, GeneralSelectInstitutionsActivity.class, false,sendMap);
			}
		});
		
		//点击：缴费记录列表
		mRlMidMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//防止多次点击
				if(!Utils.isFastDoubleClick()){
					//去掉记录标志
					mIvMidMore.setVisibility(View.GONE);
					
					//跳转缴费记录页面
					Utils.gotoActivity(GeneralMainActivity.this, GeneralHistoryRecordListActivity.class, false,null);
				}
			}
		});
		
		//点击：授权缴费按钮，构造一些信息，到GeneralWaitPayActivity显示待缴列表
		mBtnMid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//防止多次点击
				if(!Utils.isFastDoubleClick()){
					//加载对话框
					showProgressDialog("正在加载...");
					
					
					// mDataVo is set only by the latest-record reply. The time-list reply then
					// chooses between a direct detail request and the period-selection screen.
					try {
						//授权缴费(查询)
						Business.getTimeListByKey(mContext, 
							mHandler, 
							//机构ID
							mDataVo.getString("educationalId"),
							//传入缴费码备用
							mDataVo.getString("keyword"),
							null);
						
					} catch (JSONException e) {
						e.printStackTrace();
						// On a JSON error no request is sent, so no reply will close the dialog;
						// it is closed here instead.
						progressDialogFinish();
					}
					
				}
			}
		});
		
	}
	
	/**
	 * ActivityForResult回调，切换城市
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result carrying data matters; cancelling the city list leaves this screen
		// unchanged.
		if(resultCode == RESULT_OK && null != data){
			if(requestCode == UPDATE_CITY){
				String newCityName = data.getStringExtra("cityName");
				String oldCityName = mTvCity.getText().toString();
				
				//与原城市不同，重新请求网络接口
				if(!newCityName.equals(oldCityName)){
					
					mTvCity.setText(newCityName);
					mGvList.setVisibility(View.GONE);
					mIvIng.setVisibility(View.GONE);
					mIvNodata.setVisibility(View.VISIBLE);
					mIvEd.setVisibility(View.GONE);
					
					//清除数据
					mDataList.clear();
					mAdapter.notifyDataSetChanged();
					
					//加载对话框
					showProgressDialog("正在加载...");
					
					//重新请求网络接口，刷新城市列表
					Business.getPayTypeListByCity(mContext, mHandler, newCityName);
				}
			}
		}
	}
	
	
	/**
	 * 定位监听接口
	 */
	private void setLocation(){
		
		// The listener is registered before start so the first fix is not missed. Address results
		// are enabled so the listener can read the city name from each fix.
		mLocationClient = new LocationClient(mContext);
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 定位监听内部类
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Closes any open dialog before acting on the fix.
			progressDialogFinish();
			
			//有定位结果
			if(null != location){
				// A fix with a city name replaces the label and fetches that city's fee types. A
				// null fix, or one without a city, shows the 定位 label and the mIvEd image and
				// leaves the grid hidden.
				if(!TextUtils.isEmpty(location.getCity())){
					
					
					mTvCity.setText(location.getCity());
					mGvList.setVisibility(View.GONE);
					mIvIng.setVisibility(View.GONE);
					mIvNodata.setVisibility(View.VISIBLE);
					mIvEd.setVisibility(View.GONE);
					
					// The request and dialog are skipped while the activity is finishing, so no
					// dialog opens on a closing window.
					if(!GeneralMainActivity.this.isFinishing()){
						//加载对话框
						showProgressDialog("正在加载...");
						
						//请求网络接口，获得支持缴费类型列表
						Business.getPayTypeListByCity(mContext,mHandler,location.getCity());
					}
					
				}else{
					mTvCity.setText("定位");
					mGvList.setVisibility(View.GONE);
					mIvIng.setVisibility(View.GONE);
					mIvNodata.setVisibility(View.GONE);
					mIvEd.setVisibility(View.VISIBLE);
				}
				
			}else{
				mTvCity.setText("定位");
				mGvList.setVisibility(View.GONE);
				mIvIng.setVisibility(View.GONE);
				mIvNodata.setVisibility(View.GONE);
				mIvEd.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * 销毁方法
	 */
	@Override
	protected void onDestroy() {
		// Stopping the client here keeps later fixes from driving this activity's views after it
		// is destroyed.
		super.onDestroy();
		
		//进度框销毁
		progressDialogFinish();
		
		//停止定位
		mLocationClient.stop();
	}
	
	/**
	 * 销毁进度条
	 */
	private void progressDialogFinish() {
		// Does nothing when no dialog exists or it is not showing. The field is cleared only after
		// a dismiss.
		if(null != moProgressLoading){
			if(moProgressLoading.isShowing()){
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}
	
	/**
	 * 显示加载对话框
	 */
	private void showProgressDialog(String msg) {
		// Stored in moProgressLoading so that progressDialogFinish can close it later.
		moProgressLoading = ProgressDialog.show(GeneralMainActivity.this, null, 
				msg);
	}
	
	/**
	 * 监听按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the launching intent's isStart extra equals StartActivity, back opens
		// MainFragmentActivity through gotoActivity with true. Otherwise back just finishes this
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			String isStart = this.getIntent().getStringExtra("isStart");
			if("StartActivity".equals(isStart)){
				//跳转信息窗口
				Utils.gotoActivity(this, MainFragmentActivity.class, true, null);
			}else{
				this.finish();
			}
		}
		// Returns false for every key, including back after it has been handled above.
		return false;
	}
	
}
