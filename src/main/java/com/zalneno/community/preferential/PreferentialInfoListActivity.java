/*
 * Shows a paged list of preferential info with a filter panel that slides out over it. onCreate
 * sets the filter flags, finds the views, attaches listeners, builds mHandler, then asks Business
 * whether new info exists. Business reports results back to mHandler by message type; a full page
 * of 10 rows allows loading more. The createTime of the last row is kept as the flag for the next
 * page request. Filter state is held in "1"/"0" string fields kept in step with the checkboxes,
 * and closing the panel reloads the list with those flags.
 */
package com.zalneno.community.preferential;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the XListView pull listener: onRefresh reloads from the start, onLoadMore requests
 * the page after mLastDataFlag.
 */
public class PreferentialInfoListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Context mContext;
	
	//选择区域
	private LinearLayout mLlLeft;
	private View mViewLeft;
	private LinearLayout mLlRight;
	private LinearLayout mLlRightUp;
	private Button mBtnSelect;
	
	//列表
	private XListView mXlvList;
	private PreferentialInfoListAdapter mAdapter;
	private Handler mHandler;
	private LinearLayout mLinlayoutNoMore;
	/**
	 * createTime of the last row received; while null or empty, onLoadMore just stops without
	 * requesting.
	 */
	private String mLastDataFlag;
	
	//对话框
	private ProgressDialog moProgressLoading;
	
	//选择标志
	private String mIsAll;
	/**
	 * Like mIsAll above, each flag is "1" when its checkbox is checked and "0" otherwise, and is
	 * passed to Business as a string.
	 */
	private String mGoing;
	private String mUnstart;
	private String mEnded;
	private String mByEndTime;
	private String mMoreComm;
	private CheckBox mCbIsAll;
	private CheckBox mCbGoing;
	private CheckBox mCbUnstart;
	private CheckBox mCbEnded;
	private CheckBox mCbByEndTime;
	private CheckBox mCbMoreComm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferential_info_list);
		
		mContext = this;
		
		initSelectInfo();
		
		initView();
		setListener();

		setHandler();
		
		// Must run after setHandler, since it passes mHandler to Business.
		checkNewPrefereceInfoMsg();
	}
	
	public void checkNewPrefereceInfoMsg(){
		// Without a stored time the current time is sent; the stored value is then cleared, and
		// only the CHECK_NEW_PREFERECEINFO_MSG_SUCCESS branch writes the server's "time" back.
		String lsLastPropertyTime = Utils.getCfg(mContext, "cfg_utils", "Last_Preferential_Info_Time");
		if (TextUtils.isEmpty(lsLastPropertyTime)){
			lsLastPropertyTime = Utils.getTime(System.currentTimeMillis());
		}
		Business.checkNewPrefereceInfo(mContext, mHandler, lsLastPropertyTime);
		Utils.setCfg(mContext, "cfg_utils", "Last_Preferential_Info_Time", "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// With a "startman" extra, the screen forwards the intent's extras straight to the detail
		// screen instead of loading the list.
		String startMan = getIntent().getStringExtra("startman");
		if(TextUtils.isEmpty(startMan)) {
			getNetList("", true);
		} else {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("infoSource", getIntent().getStringExtra("infoSource"));
			dataMap.put("no", getIntent().getStringExtra("no"));
			dataMap.put("shopName", getIntent().getStringExtra("shopName"));
			dataMap.put("beginTime", getIntent().getStringExtra("beginTime"));
			dataMap.put("endTime", getIntent().getStringExtra("endTime"));
			dataMap.put("address", getIntent().getStringExtra("address"));
			
			Utils.gotoActivity(this, PreferentialInfoDetailActivity.class, false, dataMap);
		}
		// Replacing the intent clears "startman", so the next onResume, such as after returning
		// from the detail screen, loads the list instead of forwarding again.
		setIntent(new Intent());
	}
	
	private void setHandler(){
		// Created on the main thread from onCreate, so results are handled on the UI thread and
		// may touch views directly.
		mHandler = new Handler() {
			
		    @SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
		    
		        switch (msg.what) {
		        // 刷新成功
		        case MsgTypes.GET_PREFERENTIAL_INFO_LIST_SUCCESS:
		        	progressDialogFinish();
		        	mXlvList.stopRefresh();
		        	//刷新时间
		        	mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
		        	//获得数据并将所有数据重新载入
		        	ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) msg.obj;
		        	if(newDataList != null) {
		        		 mAdapter.setData(newDataList);
		        		 // A page of exactly 10 rows is taken to mean more may follow; for
		        		 // example, 7 rows disables load-more and shows the no-more footer. The
		        		 // footer is removed before it is added, so repeated short pages never
		        		 // stack it twice.
		        		 if(newDataList.size() == 10) {
		        			 //可加载更多
		        			 mXlvList.setPullLoadEnable(true);
		        			 mXlvList.removeFooterView(mLinlayoutNoMore);
		        		 } else {
		        			 //不可加载更多
		        			 mXlvList.setPullLoadEnable(false);
		        			 mXlvList.removeFooterView(mLinlayoutNoMore);
		        			 mXlvList.addFooterView(mLinlayoutNoMore);
		        		 }
		        		//设置最后一条数据的时间
		        		if(newDataList.size() > 0) {
		        			// This value becomes the flag getNetList sends when loading the next
		        			// page.
		        			mLastDataFlag = newDataList.get(newDataList.size() - 1).get("createTime");
		        		}
		        	}
		            break;
		        case MsgTypes.GET_PREFERENTIAL_INFO_LIST_FAILED:
		        	progressDialogFinish();
		        	mXlvList.stopRefresh();
		        	// The message text in msg.obj is shown for 1000 ms; the rows already shown are
		        	// kept.
		        	CustomToast.showToast(mContext, msg.obj.toString(), 1000);
		            break;
		        // 加载更多
		        case MsgTypes.GET_PREFERENTIAL_INFO_MORE_LIST_SUCCESS:
		        	progressDialogFinish();
		        	mXlvList.stopLoadMore();
		        	//获得数据并在数据后面添加新数据
		        	ArrayList<Map<String, String>> moreDataList = (ArrayList<Map<String, String>>) msg.obj;
		        	if(moreDataList != null) {
		        		// Load-more results are appended, whereas a refresh replaces the whole
		        		// adapter data.
		        		mAdapter.addData(moreDataList);
		        		if(moreDataList.size() == 10) {
		        			//可加载更多
		        			mXlvList.setPullLoadEnable(true);
	        				mXlvList.removeFooterView(mLinlayoutNoMore);
		        		} else {
		        			//不可加载更多
		        			mXlvList.setPullLoadEnable(false);
		        			 mXlvList.removeFooterView(mLinlayoutNoMore);
		        			 mXlvList.addFooterView(mLinlayoutNoMore);
		        		}
		        		//设置最后一条数据的时间
		        		if(moreDataList.size() > 0) {
		        			mLastDataFlag = moreDataList.get(moreDataList.size() - 1).get("createTime");
		        		}
		        	}
		            break;
		        case MsgTypes.GET_PREFERENTIAL_INFO_MORE_LIST_FAILED:
		        	progressDialogFinish();
		        	mXlvList.stopLoadMore();
		        	CustomToast.showToast(mContext, msg.obj.toString(), 1000);
		            break;
		            
		        case MsgTypes.CHECK_NEW_PREFERECEINFO_MSG_SUCCESS:
		        	Map<String, String> prefereceData = (Map<String, String>)msg.obj;
		        	if (null != prefereceData){
		        		// Stores the server's time so the next checkNewPrefereceInfoMsg sends it
		        		// instead of the current time.
		        		Utils.setCfg(mContext, "cfg_utils", "Last_Preferential_Info_Time", prefereceData.get("time"));
		        	}
		        	break;
		        }
		    }
		};
	}
	
	/**
	 * An empty flag requests the list from the start, and mLastDataFlag requests the next page;
	 * showDialogFlag is false for pull gestures, which show their own indicator.
	 */
	private void getNetList(String flag, boolean showDialogFlag){
		
		//未选择任何状态时，默认显示所有
		if("0".equals(mIsAll)&&"0".equals(mGoing)&&"0".equals(mUnstart)&&"0".equals(mEnded)){
			mIsAll = "1";
			mGoing = "1";
			mUnstart = "1";
			mEnded = "1";
		}
		
		//显示对话框
		if(showDialogFlag) {
			// Any dialog still showing is dismissed first, so only one dialog is ever referenced
			// by moProgressLoading.
			progressDialogFinish();
			moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
		}
		
		Business.getPreferentialInfoList(mContext, mHandler, flag, mIsAll, mGoing, mUnstart, mEnded, mByEndTime, mMoreComm);
	}
	
	//初始化选择信息
	private void initSelectInfo(){
		mIsAll = "1";
		mGoing = "1";
		mUnstart = "1";
		mEnded = "1";
		mByEndTime = "0";
		mMoreComm = "0";
	}
	
	/**
	 * Called when the panel finishes opening, so the checkboxes show the flags actually used;
	 * setChecked here also fires the change listeners.
	 */
	private void setCheckBox(){
		
		if("0".equals(mIsAll)&&"0".equals(mGoing)&&"0".equals(mUnstart)&&"0".equals(mEnded)){
			mIsAll = "1";
			mGoing = "1";
			mUnstart = "1";
			mEnded = "1";
		}
		setTrueOrFalse(mCbIsAll, mIsAll);
		setTrueOrFalse(mCbGoing, mGoing);
		setTrueOrFalse(mCbUnstart, mUnstart);
		setTrueOrFalse(mCbEnded, mEnded);
		setTrueOrFalse(mCbByEndTime, mByEndTime);
		setTrueOrFalse(mCbMoreComm, mMoreComm);
		
	}
	
	/**
	 * Only "1" checks the box; "0", null or any other value leaves it unchecked.
	 */
	private void setTrueOrFalse(CheckBox cb, String flag){
		if("1".equals(flag)){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}
	}
	
	private void setListener(){
		mBtnSelect.setOnClickListener(new SelectBtnOnClickListener());
		mViewLeft.setOnClickListener(new LeftViewOnClickListener());
		mCbIsAll.setOnCheckedChangeListener(new IsAllCheckChange());
		// One listener class serves all three status boxes and tells them apart by view id.
		mCbGoing.setOnCheckedChangeListener(new ThreeStatusCheckChange());
		mCbUnstart.setOnCheckedChangeListener(new ThreeStatusCheckChange());
		mCbEnded.setOnCheckedChangeListener(new ThreeStatusCheckChange());
		mCbByEndTime.setOnCheckedChangeListener(new ByEndTimeCheckChange());
		mCbMoreComm.setOnCheckedChangeListener(new ByEndTimeCheckChange());
		//刷新
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);//支持刷新
		mXlvList.setPullLoadEnable(true);//支持加载
		//监听
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mAdapter.getCount() > 0){
					
					// The adapter index is position minus one, so position 0 and any position past
					// the adapter's last row open nothing.
					if(mAdapter.getCount() > (position-1) && (position-1) >= 0) {
						Map<String, String> dataMap = mAdapter.getItem(position-1);
						Utils.gotoActivity(PreferentialInfoListActivity.this, PreferentialInfoDetailActivity.class, false, dataMap);
					}
				}
			}
		});
	}
	
	private void initView(){
		
		mLlLeft = (LinearLayout)findViewById(R.id.preferential_list_ll_left);
		mViewLeft = findViewById(R.id.preferential_list_view_surface);
		mLlRight = (LinearLayout)findViewById(R.id.preferential_list_ll_right);
		mLlRightUp = (LinearLayout)findViewById(R.id.preferential_list_ll_right_up);
		mBtnSelect = (Button)findViewById(R.id.preferential_list_btn_select);
		
		//列表
		mXlvList = (XListView)findViewById(R.id.preferential_list_xlv_list);
		
		//显示列表
		mAdapter = new PreferentialInfoListAdapter(mContext, null);
		mXlvList.setAdapter(mAdapter);
		
		//无更多
		mLinlayoutNoMore = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
		
		mCbIsAll = (CheckBox)findViewById(R.id.preferential_list_cb_isall);
		mCbGoing = (CheckBox)findViewById(R.id.preferential_list_cb_going);
		mCbUnstart = (CheckBox)findViewById(R.id.preferential_list_cb_unstart);
		mCbEnded = (CheckBox)findViewById(R.id.preferential_list_cb_ended);
		mCbByEndTime = (CheckBox)findViewById(R.id.preferential_list_cb_byendtime);
		mCbMoreComm = (CheckBox)findViewById(R.id.preferential_list_cb_morecomm);
	}
	
	private void startRightAnimation(){
		
		// Reverses the select button's slide, moving mLlLeft from 200 dp left back to 0 over 300
		// ms.
		TranslateAnimation loAnimRight = new TranslateAnimation(-Utils.dip2px(mContext, 200), 0, 0, 0);
		loAnimRight.setDuration(300);
		loAnimRight.setFillAfter(true);
		loAnimRight.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mViewLeft.setVisibility(View.GONE);
				mLlRightUp.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mLlRight.setVisibility(View.GONE);
				// Re-applies mLlLeft's current bounds once the animation that is held by
				// setFillAfter has ended.
				mLlLeft.layout( mLlLeft.getLeft(), mLlLeft.getTop(), mLlLeft.getRight(), mLlLeft.getBottom());
				// Closing the panel applies the filter: the list reloads from the start with a
				// dialog, then the button and list are enabled again.
				getNetList("", true);
				mBtnSelect.setEnabled(true);
				mXlvList.setEnabled(true);
				
			}
		});
		
		mLlLeft.startAnimation(loAnimRight);
	}
	
	/**
	 * 监听手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the filter panel while it is shown, and finishes the activity otherwise.
			if(mLlRight.isShown()){
				startRightAnimation();
			}else{
				finish();
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the activity.
		progressDialogFinish();
	}
	//取消对话框显示
	private void progressDialogFinish() {
		
		if(moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	//全选监听
	private class IsAllCheckChange implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Checking "all" checks the three status boxes, and unchecking it clears them; each
			// setChecked also fires ThreeStatusCheckChange for that box.
			if(isChecked){
				
				mIsAll = "1";
				mGoing = "1";
				mUnstart = "1";
				mEnded = "1";
				
				mCbGoing.setChecked(true);
				mCbUnstart.setChecked(true);
				mCbEnded.setChecked(true);
				
			}else{
				
				mIsAll = "0";
				mGoing = "0";
				mUnstart = "0";
				mEnded = "0";
				
				mCbGoing.setChecked(false);
				mCbUnstart.setChecked(false);
				mCbEnded.setChecked(false);
				
			}
		}
		
	}
	
	private class ThreeStatusCheckChange implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			switch (buttonView.getId()) {
			case R.id.preferential_list_cb_going:
				if(isChecked){
					mGoing = "1";
					if(mCbUnstart.isChecked()&&mCbEnded.isChecked()){
						mCbIsAll.setChecked(true);
						mIsAll = "1";
					}
				}else{
					mGoing = "0";
					// Unchecking one status while the other two are checked unchecks "all".
					// IsAllCheckChange then clears all three, and the two other boxes and their
					// flags are set back. For example, with all checked, unchecking "going" leaves
					// unstart and ended at "1" and going at "0".
					if(mCbUnstart.isChecked()&&mCbEnded.isChecked()){
						mCbIsAll.setChecked(false);
						mIsAll = "0";
						
						mCbUnstart.setChecked(true);
						mCbEnded.setChecked(true);
						
						mUnstart = "1";
						mEnded = "1";
					}
				}
				break;
			case R.id.preferential_list_cb_unstart:
				if(isChecked){
					mUnstart = "1";
					// Checking the last unchecked status checks "all" too, which again sets all
					// three flags to "1".
					if(mCbGoing.isChecked()&&mCbEnded.isChecked()){
						mCbIsAll.setChecked(true);
						mIsAll = "1";
					}
				}else{
					mUnstart = "0";
					if(mCbGoing.isChecked()&&mCbEnded.isChecked()){
						mCbIsAll.setChecked(false);
						mIsAll = "0";
						
						mCbGoing.setChecked(true);
						mCbEnded.setChecked(true);
						
						mGoing = "1";
						mEnded = "1";
					}
				}
				break;
			case R.id.preferential_list_cb_ended:
				if(isChecked){
					mEnded = "1";
					if(mCbGoing.isChecked()&&mCbUnstart.isChecked()){
						mCbIsAll.setChecked(true);
						mIsAll = "1";
					}
				}else{
					mEnded = "0";
					if(mCbGoing.isChecked()&&mCbUnstart.isChecked()){
						mCbIsAll.setChecked(false);
						mIsAll = "0";
						
						mCbGoing.setChecked(true);
						mCbUnstart.setChecked(true);
						
						mGoing = "1";
						mUnstart = "1";
					}
				}
				break;
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Handles the two ordering options, byendtime and morecomm, each of which only sets its own
	 * flag.
	 */
	private class ByEndTimeCheckChange implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.preferential_list_cb_byendtime:
				if(isChecked){
					mByEndTime = "1";
				}else{
					mByEndTime = "0";
				}
				break;
			case R.id.preferential_list_cb_morecomm:
				if(isChecked){
					mMoreComm = "1";
				}else{
					mMoreComm = "0";
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	private class LeftViewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			startRightAnimation();
		}
		
	}
	
	private class SelectBtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// Opens the panel by sliding mLlLeft 200 dp left over 300 ms; the button and list stay
			// disabled until the panel is closed.
			TranslateAnimation loAnimLeft = new TranslateAnimation( 0, -Utils.dip2px(mContext, 200), 0, 0);
			loAnimLeft.setDuration(300);
			loAnimLeft.setFillAfter(true);
			loAnimLeft.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					mBtnSelect.setEnabled(false);
					mXlvList.setEnabled(false);
					mLlRight.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					
					mViewLeft.setVisibility(View.VISIBLE);
					mLlRightUp.setVisibility(View.VISIBLE);
					mLlLeft.layout( mLlLeft.getLeft(), mLlLeft.getTop(), mLlLeft.getRight(), mLlLeft.getBottom());
					// Syncs the checkboxes to the current flags once the panel is fully open.
					setCheckBox();
					
				}
			});
			
			mLlLeft.startAnimation(loAnimLeft);
			
		}
		
	}
	
	@Override
	public void onRefresh() {
		// A pull refresh reloads from the start without the dialog, and the handler stops the
		// refresh indicator.
		getNetList("", false);
	}
	@Override
	public void onLoadMore() {
		// With no last createTime there is no next page to ask for, so the load-more indicator is
		// just stopped.
		if(TextUtils.isEmpty(mLastDataFlag)) {
			//没有数据无需加载
			mXlvList.stopLoadMore();
		} else {
			//加载
			getNetList(mLastDataFlag, false);
		}
	}
}
