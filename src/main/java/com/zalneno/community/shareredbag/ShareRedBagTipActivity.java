/*
 * Shows a tip screen for the order in the "orderNo" extra. It fetches share-activity info, keeps
 * the first activity as mShareInfoMap and starts downloading its image. The user can then open
 * ShareRedBagActivity with that map, view the order details, or close everything but the main
 * screen. The share-info reply reaches mHandler, while the download's outcome arrives as a String
 * through EventBus; that is why the activity registers in onCreate and unregisters in onDestroy.
 * The "isDownOk" flag in mShareInfoMap carries this outcome to the share screen's thumbnail
 * choice.
 */
package com.zalneno.community.shareredbag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.OrderDetailActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareRedBagTipActivity extends BaseActivity {
	private Context mContext;
	private Button mBtnShare;
	private Button mBtnDetail;
	private Button mBtnLinli;
	/**
	 * Null until a reply contains at least one activity. The share button is made visible only
	 * then, and tapping it passes this map on.
	 */
	private Map<String, String> mShareInfoMap;
	
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_red_bag_tip);
		EventBus.getDefault().register(this);
		mContext=this;
		
		initView();
		setListener();
		setHandler();
		
		getNetData();
	}

	private void getNetData() {
		showProgressDialog("正在加载...");
		Business.shareRedBagInfo(mContext, mHandler, "", "", "1");
	}

	@SuppressWarnings("unchecked")
	private void setHandler() {
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Reads activityRelpy.activityList and turns each array element into a map of its
				// keys to getString values. A JSONException prints the trace and leaves
				// mShareInfoMap unset.
				case MsgTypes.GET_REDBAG_SHARE_INFO_SUCCESS:
					progressDialogFinish();
					
					try {
						JSONObject loJsonObj = (JSONObject)msg.obj;
						JSONObject activityRelpy = loJsonObj.getJSONObject("activityRelpy");
						JSONArray dataArray = activityRelpy.getJSONArray("activityList");
						
						ArrayList<Map<String, String>> newList = new ArrayList<Map<String, String>>();
						for(int i=0 ;i< dataArray.length() ;i++){
							Map<String, String> lmItem = new HashMap<String, String>();
							// loJsonObj is reused for each element once the outer fields have been
							// read.
							loJsonObj = dataArray.getJSONObject(i);
							Iterator<String> loIterator = loJsonObj.keys();
							while(loIterator.hasNext()){
								String lsKey = loIterator.next();
								String lsValue = loJsonObj.getString(lsKey);
								lmItem.put(lsKey, lsValue);
							}
							newList.add(lmItem);
						}
						if(newList!=null&&newList.size()>0){
							mBtnShare.setVisibility(View.VISIBLE);
							mShareInfoMap = newList.get(0);
							String imgUrl = mShareInfoMap.get("activityImgUrl");
							// isDownOk starts at "0", so the share screen uses its bundled logo
							// until the download event changes the flag. imageFileName is the same
							// name passed to the download: actNo "A12" and user "u7" give
							// "A12_u7".
							if(!TextUtils.isEmpty(imgUrl)){
								//下载分享图片
								mShareInfoMap.put("isDownOk", "0");
								mShareInfoMap.put("imageFileName", mShareInfoMap.get("actNo")+"_"+Utils.getUserNo(mContext));
								Utils.downloadImgFile(imgUrl, mShareInfoMap.get("actNo")+"_"+Utils.getUserNo(mContext), mContext);
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case MsgTypes.GET_REDBAG_SHARE_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				}
			};
		};
	}

	private void setListener() {
		//点击分享按钮，进入分享界面
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.gotoActivity(ShareRedBagTipActivity.this, ShareRedBagActivity.class, false, mShareInfoMap);
			}
		});
		
		//点击查看订单详情按钮
		mBtnDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("orderNo", getIntent().getStringExtra("orderNo"));
				
				// Opens OrderDetailActivity with the "orderNo" extra this screen received; the
				// back key does the same.
				Utils.gotoActivity(ShareRedBagTipActivity.this, OrderDetailActivity.class, true, map);
			}
		});
		
		//点击继续逛按钮
		mBtnLinli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Other activities are finished first, then MyApplication.isRedBagFlag is set to
				// true.
				closeAllButMainfrag();
				MyApplication.isRedBagFlag = true;
			}
		});
		
	}
	


	/**
	 * Finishes every activity in the application's list whose class name differs from
	 * MainFragmentActivity's fully qualified name, including this screen if it is listed.
	 */
	private void closeAllButMainfrag() {
		List<Activity> list = MyApplication.getInstance().getActivityList();
		String mainname = "com.zalneno.community.MainFragmentActivity";
		for (Activity activity : list) {
			String name = activity.getComponentName().getClassName();
			if(!mainname.equals(name)){
				activity.finish();
			}
		}
	}

	private void initView() {
		mBtnShare = (Button) findViewById(R.id.share_redbag_tip_btn_share);
		mBtnDetail = (Button) findViewById(R.id.share_redbag_tip_btn_orderdetail);
		mBtnLinli = (Button) findViewById(R.id.share_redbag_tip_btn_linli);
	}
	
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
		// Unregistering stops download events from reaching a destroyed screen.
		EventBus.getDefault().unregister(this);
	}
	
	private void progressDialogFinish(){
		if(moProgressLoading!=null&&moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void showProgressDialog(String msg){
		moProgressLoading = ProgressDialog.show(this,null,  msg);
	}
	
	/**
	 * Called on the main thread for any String posted to the default EventBus. "100" and "101" set
	 * isDownOk to "1" or "0", and every branch, including unrelated strings, dismisses the
	 * progress dialog.
	 */
	public void onEventMainThread(String result) {
		if("100".equals(result)){  //成功
			progressDialogFinish();
			mShareInfoMap.put("isDownOk", "1");
		}else if("101".equals(result)){ //失败
			progressDialogFinish();
			mShareInfoMap.put("isDownOk", "0");
		}else{
			progressDialogFinish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderNo", getIntent().getStringExtra("orderNo"));
			
			Utils.gotoActivity(this, OrderDetailActivity.class, true, map);
		}
		return false;
	}

}
