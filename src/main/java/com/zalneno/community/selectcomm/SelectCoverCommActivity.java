/*
 * Lets the user pick a community in the city given by the "city" extra, then loads its property
 * info and moves to the main screen. onCreate binds views, listeners and the Handler before the
 * first request, because Business posts its replies to mHandler. The list reply fills mDataList
 * and a new SelectCommAdapter. The search box rebuilds the adapter from mDataList, and the OK
 * button sends the selected entry's "commNo" for a property-info request.
 */
package com.zalneno.community.selectcomm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class SelectCoverCommActivity extends BaseActivity implements XListView.IXListViewListener{
	private Context mContext;
	private EditText mEtSerch;
	private Button mBtnOk;
	private XListView mXlvList;
	private Handler mHandler;
	private SelectCommAdapter mAdapter;
	/**
	 * Full unfiltered list from the last successful load. The search filter always reads from it,
	 * so it starts as an empty list rather than null.
	 */
	private ArrayList<Map<String, String>> mDataList;
	/**
	 * First entry of the loaded list, handed to the adapter so that entry starts preselected. It
	 * keeps its old value when a reload returns null or an empty list.
	 */
	private Map<String, String> mMapSelect;
	private ProgressDialog moProgressLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_cover_comm);
		mContext=this;
		
		initView();
		setListener();
		setHandler();
		
		getNetData();
	}

	/**
	 * When the extra is missing or empty, no request is made and the empty adapter from initView
	 * stays on screen.
	 */
	private void getNetData() {
		String city = getIntent().getStringExtra("city");
		if(!TextUtils.isEmpty(city)){
			showProgressDialog();
			Business.getCommListByCityName(mContext, mHandler, city, "", "", "");
		}
	}

	@SuppressWarnings("unchecked")
	private void setHandler() {
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				// Adds a "nameSpell" key to each entry with a non-empty "commName". The value
				// comes from Utils.Hanzi2Spell, or is the name itself when that returns empty, so
				// the search box can match either form.
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS:
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(getCurrentTime());
					ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>)msg.obj;
					if(list!=null){
						for(Map<String, String> map:list){
							String commName = map.get("commName");
							if(!TextUtils.isEmpty(commName)){
								String nameSpell = Utils.Hanzi2Spell(commName);
								if(TextUtils.isEmpty(nameSpell)){
									nameSpell = commName;
								}
								map.put("nameSpell", nameSpell);
							}
						}
						mDataList = list;
					}
					if(mDataList!=null&&mDataList.size()>0){
						mMapSelect = mDataList.get(0);
					}
					// Every load builds a new adapter, so any earlier choice is replaced by
					// mMapSelect.
					mAdapter = new SelectCommAdapter(mContext, list, mMapSelect);
					mXlvList.setAdapter(mAdapter);
					break;
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL:
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case MsgTypes.GET_PROPERTY_INFO_SUCCESS:
					Map<String, String> lmCommInfo = (Map<String, String>)msg.obj;
					Utils.saveUserInfoLocal(mContext, lmCommInfo, false);
					
					Utils.gotoActivity(SelectCoverCommActivity.this, MainFragmentActivity.class, true, null);
					MyApplication.getInstance().exit();
					break;
				case MsgTypes.GET_PROPERTY_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				}
			};
		};
	}

	private void setListener() {
		mXlvList.setXListViewListener(this);
		// Pull-to-refresh calls onRefresh. Paging is off, so onLoadMore stays empty.
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		
		//搜索功能
		mEtSerch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The adapter is rebuilt on every edit. The spelling is matched against the
				// lower-cased query and the name against the query as typed, so typing "Ab" keeps
				// an entry whose nameSpell contains "ab". The new adapter has no preselection, so
				// the user must pick again.
				String str = s.toString();
				if(!TextUtils.isEmpty(str)){
					ArrayList<Map<String, String>> searchList = new ArrayList<Map<String,String>>();
					for(Map<String, String> map:mDataList){
						String commName = map.get("commName");
						String nameSpell = map.get("nameSpell");
						if((nameSpell!=null&&nameSpell.contains(str.toLowerCase()))||(commName!=null&&commName.contains(str))){
							searchList.add(map);
						}
					}
					mAdapter = new SelectCommAdapter(mContext, searchList, null);
					mXlvList.setAdapter(mAdapter);
				}else{
					mAdapter = new SelectCommAdapter(mContext, mDataList, null);
					mXlvList.setAdapter(mAdapter);
				}
			}
		});
		
		//点击确定按钮
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the first entry of the adapter's selection is used. An empty selection
				// shows a toast instead of sending a request.
				if(!Utils.isFastDoubleClick()){
					if(mAdapter.getSelectList().size()==0){
						CustomToast.showToast(mContext, "请选择小区", 1000);
					}else{
						@SuppressWarnings("unchecked")
						Map<String, String> map = mAdapter.getSelectList().get(0);
						
						showProgressDialog();
						Business.getPropertyInfo(mContext, mHandler, map.get("commNo"));
					}
				}
			}
		});
	}

	private void initView() {
		mBtnOk = (Button) findViewById(R.id.select_cover_comm_btn_ok);
		mEtSerch = (EditText) findViewById(R.id.select_cover_comm_et_serch);
		mXlvList = (XListView) findViewById(R.id.select_cover_comm_xlv_list);
		
		// An empty adapter is set up front, so mAdapter is not null if OK is tapped before any
		// data arrives.
		mAdapter = new SelectCommAdapter(mContext, null, null);
		mXlvList.setAdapter(mAdapter);
		
		mDataList = new ArrayList<Map<String,String>>();
	}
	
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	
	
	private void showProgressDialog(){
		moProgressLoading = ProgressDialog.show(mContext,null,  "正在加载数据");
	}
	
	/**
	 * Dismisses only a dialog that is showing, then drops the reference, so repeated calls from
	 * the handler and onDestroy do nothing more.
	 */
	private void progressDialogFinish(){
		if(moProgressLoading!=null&&moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	/**
	 * 格式化后的当前系统时间
	 */
	public String getCurrentTime() {
		long curTime = System.currentTimeMillis();
		return Utils.getTime(curTime);
	}
	
	/**
	 * Reloads without the progress dialog. Both list branches of mHandler call stopRefresh to
	 * close the pull header.
	 */
	@Override
	public void onRefresh() {
		//获取网络数据
		String city = getIntent().getStringExtra("city");
		if(!TextUtils.isEmpty(city)){
			Business.getCommListByCityName(mContext, mHandler, city, "", "", "");
		}
	}

	@Override
	public void onLoadMore() {
	}

}
