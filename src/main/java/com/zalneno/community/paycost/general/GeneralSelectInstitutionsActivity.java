/*
 * Shows a paged list of institutions for the institution type and city in the launching intent,
 * with a letter strip that jumps to groups of rows by their "educationalNamePinyin" value.
 * Business.getGeneralPayJigouList sends results to mHandler, which parses each JSON page into
 * string maps. A refresh replaces mDataList and a load-more appends to it. After every parsed page
 * the letter index is rebuilt from the whole list. Tapping a row opens GeneralSelectTimeActivity.
 * Pressing Enter in the search box hands the text to GeneralSearchInstitutionsActivity instead of
 * filtering this list.
 */
package com.zalneno.community.paycost.general;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.MyLetterListView;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 生活缴费
 * 
 */
@SuppressLint("HandlerLeak")
public class GeneralSelectInstitutionsActivity extends BaseActivity implements XListView.IXListViewListener{
	private Context mContext;
	private TextView mTvTitle,mTvTip;
	private EditText mEtSearch;
	private MyLetterListView mLlvLetter;
	private XListView mXlvList;
	
	private ArrayList<Map<String, String>> mDataList;
	private GeneralSelectInstitutionsAdapter mAdapter;
	/**
	 * Next page number as a string, or empty when no more pages are to be requested.
	 */
	private String mMoreFlag;
	
	private Handler mHandler;
	
	private ProgressDialog moProgressLoading;
	
	/**
	 * Maps each index string to the list row it jumps to; replaced by setLetterListView after
	 * every successful page.
	 */
	private HashMap<String, Integer> alphaIndexer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_pay_select_jigou);
		mContext = this;
		setHandler();
		initView();
		setListener();
		showProgressDialog();
		// The first request asks for page one by passing an empty page argument; the handler and
		// views set up above must exist before it.
		getNetData("");
	}
	
	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
                // A refresh reply dismisses the first-load dialog, stamps the refresh time and
                // then replaces the list contents.
                case MsgTypes.GET_GENERAL_PAY_JIGOU_LIST_SUCCESS:
                	progressDialogFinish();
                	mXlvList.stopRefresh();
                	mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                	try {
                	JSONObject jsonData = (JSONObject) msg.obj;
					if(jsonData!=null){
							Map<String, Object> newMap = new HashMap<String, Object>();
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							// A missing "institutionList" or "page" key throws JSONException, so
							// the list, the paging state and the letter strip stay as they were.
							JSONArray array = (JSONArray) jsonData.get("institutionList");
							if (array!=null) {
								for (int i = 0; i < array.length(); i++) {  
				                    JSONObject item = (JSONObject) array.get(i);  
				                    Iterator<?> loIterator = item.keys();  
				                    Map<String, String> itemMap = new HashMap<String, String>();  
				                    while (loIterator.hasNext()) {  
				                        String lsKey = (String) loIterator.next();  
				                       itemMap.put(lsKey,item.getString(lsKey));
				                    }  
				                    list.add(itemMap);
				                }
							}
							newMap.put("dataList", list);
							newMap.put("curPage", jsonData.getString("page"));
							ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap.get("dataList");
							if (newList!=null) {
								mDataList.clear();
								mDataList.addAll(newList);
								mAdapter.notifyDataSetChanged();
								
								// Paging follows the reply size: 10 rows for page "2" set
								// mMoreFlag to "3" and enable pull-up loading, while fewer rows
								// disable it and clear the flag.
								if(Integer.parseInt(getPageSize())==newList.size()){
									mXlvList.setPullLoadEnable(true);
									mMoreFlag = Integer.parseInt((String) newMap.get("curPage"))+1+"";
								}else{
									mXlvList.setPullLoadEnable(false);
									mMoreFlag = "";
								}
							}
							//按拼音生成字母索引
							setLetterListView();
					}
                    } catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
                // 获取列表数据（刷新）
                case MsgTypes.GET_GENERAL_PAY_JIGOU_LIST_FAILED:
               	 	progressDialogFinish();
                    mXlvList.stopRefresh();
                    CustomToast.showToast(mContext, (String) msg.obj, 1000);
                    break;
                // A load-more reply only stops the footer's loading state, because the first-load
                // dialog belongs to refresh replies.
                case MsgTypes.GET_MORE_GENERAL_PAY_JIGOU_LIST_SUCCESS:
                	mXlvList.stopLoadMore();
                	try {
                	JSONObject jsonData = (JSONObject) msg.obj;
					if(jsonData!=null){
							Map<String, Object> moreMap = new HashMap<String, Object>();
							ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
							JSONArray array = (JSONArray) jsonData.get("institutionList");
							if (array!=null) {
								for (int i = 0; i < array.length(); i++) {  
				                    JSONObject item = (JSONObject) array.get(i);  
				                    Iterator<?> loIterator = item.keys();  
				                    Map<String, String> itemMap = new HashMap<String, String>();  
				                    while (loIterator.hasNext()) {  
				                        String lsKey = (String) loIterator.next();  
				                       itemMap.put(lsKey,item.getString(lsKey));
				                    }  
				                    list.add(itemMap);
				                }
							}
							moreMap.put("dataList", list);
							moreMap.put("curPage", jsonData.getString("page"));
							ArrayList<Map<String, String>> moreList = (ArrayList<Map<String, String>>) moreMap.get("dataList");
							if (moreList!=null) {
								// An empty page stops further loading and keeps the existing rows;
								// the letter strip is still rebuilt from them.
								if (moreList.size()==0) {
									mXlvList.setPullLoadEnable(false);
									mMoreFlag = "";
								} else {
									mDataList.addAll(moreList);
									mAdapter.notifyDataSetChanged();
									if(Integer.parseInt(getPageSize())==moreList.size()){
										mXlvList.setPullLoadEnable(true);
										mMoreFlag = Integer.parseInt((String) moreMap.get("curPage"))+1+"";
									}else{
										mXlvList.setPullLoadEnable(false);
										mMoreFlag = "";
									}
								}
							}
							//按拼音生成字母索引
							setLetterListView();
					}
                    } catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
                // 获取列表数据（添加）
                case MsgTypes.GET_MORE_GENERAL_PAY_JIGOU_LIST_FAILED:
                	mXlvList.stopLoadMore();
                    CustomToast.showToast(mContext, (String) msg.obj, 1000);
                    break;
				}
			}
		};
	}
	
	/**
	 * 按拼音生成字母索引列表
	 */
	private void setLetterListView() {
		// Each run of equal "educationalNamePinyin" values gets one entry, pointing at the run's
		// first row. Rows with an empty value are skipped, and a row that follows an empty
		// value starts a new run. The first row is compared with " ". A
		// value that repeats after a different one overwrites the stored index with the later row
		// and appears twice in strList.
		if (mDataList!=null&&mDataList.size()>0) {
			// Rebuilt from the full mDataList on every call, so entries from earlier pages are
			// recomputed rather than merged.
			alphaIndexer = new HashMap<String, Integer>();
			List<String> strList = new ArrayList<String>();
			for (int i = 0; i < mDataList.size(); i++) {
				String currentStr = mDataList.get(i).get("educationalNamePinyin");  
				String previewStr = (i - 1) >= 0 ? mDataList.get(i - 1).get("educationalNamePinyin") : " ";  
				if (!TextUtils.isEmpty(currentStr)&&(!currentStr.equals(previewStr))) {  
					alphaIndexer.put(mDataList.get(i).get("educationalNamePinyin"), i); 
					strList.add(mDataList.get(i).get("educationalNamePinyin"));
				}
			}
			// The strip's height scales with the number of entries and is capped at the list
			// view's measured height.
			int maxHeight = mXlvList.getMeasuredHeight();
			if (20<strList.size()) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 25), maxHeight);
				mLlvLetter.setLayoutParams(params);
			} else {
				// Each entry gets one twentieth of the list height, using integer division: an 800
				// px list with 5 entries gives 800/20*5 = 200 px, and with more than 20 entries
				// the strip uses the full 800 px.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 25), maxHeight/20*strList.size());
				mLlvLetter.setLayoutParams(params);
			}
			// Copies the entries to an array in list order, so the strip shows them in the order
			// their rows first appear.
			String[] strArray = new String[strList.size()];
			for (int i = 0; i < strList.size(); i++) {
				strArray[i] = strList.get(i);
			}
			mLlvLetter.setStringArray(strArray);
			mLlvLetter.setVisibility(View.VISIBLE);
		} else {
			// With no rows, the strip is hidden instead of being shown with nothing in it.
			mLlvLetter.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.general_pay_select_jigou_tv_title);
		// Title, tip and search hint all come from intent extras, so their text depends on what
		// the launching screen passed.
		mTvTitle.setText(getIntent().getStringExtra("institutionTypeName"));
		
		mTvTip = (TextView) findViewById(R.id.general_pay_select_jigou_tv_tip);
		mTvTip.setText("请选择"+getIntent().getStringExtra("institutionName"));
		
		mEtSearch = (EditText) findViewById(R.id.general_pay_select_jigou_et_serch);
		mEtSearch.setHint("请输入"+getIntent().getStringExtra("institutionName")+"名称");
		
		mLlvLetter = (MyLetterListView) findViewById(R.id.general_pay_select_jigou_mll_list);
		
		mXlvList = (XListView) findViewById(R.id.general_pay_select_jigou_xlv_list);
		mDataList = new ArrayList<Map<String, String>>();
		mAdapter = new GeneralSelectInstitutionsAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}

	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);
		
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter indexes are one behind list positions: position 1 opens the first item
				// and position 0 does nothing.
				if(mAdapter.getCount()>0&&(mAdapter.getCount()>(position-1))&&((position-1)>=0)){
					Map<String, String> sendMap = mAdapter.getItem(position-1);
					sendMap.put("institutionType", getIntent().getStringExtra("institutionType"));
					Utils.gotoActivity(GeneralSelectInstitutionsActivity.this, GeneralSelectTimeActivity.class, false, sendMap);
				}
			}
		});
		// Search does not filter this list; it starts a separate results screen.
		mEtSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter acts, so one press opens one screen.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String searchStr = mEtSearch.getText().toString();
					if(!TextUtils.isEmpty(searchStr)){
						Map<String, String> sendMap = new HashMap<String, String>();
						sendMap.put("str", searchStr);
						// These keys are the extras that GeneralSearchInstitutionsActivity reads
						// for its request.
						sendMap.put("institutionType", getIntent().getStringExtra("institutionType"));
						sendMap.put("cityName", getIntent().getStringExtra("cityName"));
						Utils.gotoActivity(GeneralSelectInstitutionsActivity.this, GeneralSearchInstitutionsActivity.class, false, sendMap);
					}
					// Enter is consumed even with an empty box, so the EditText never handles
					// Enter itself.
					return true;
				}
				return false;
			}
		});
		
		mLlvLetter.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Strings that have no stored row are ignored.
				if(alphaIndexer.get(s)!=null){
					int position = alphaIndexer.get(s);
					// Adds one to the stored row index, the same one-row offset that item clicks
					// remove.
					mXlvList.setSelection(position + 1);  
				}
			}
		});
	}
	
	private void getNetData(String more) {
		// Unlike the search screen, no search string is sent, so the reply is not narrowed by any
		// search text.
		Business.getGeneralPayJigouList(mContext, mHandler, more, getPageSize(), getIntent().getStringExtra("institutionType"), getIntent().getStringExtra("cityName"));
	}
	
	private String getPageSize() {
		return "10";
	}
	
	@Override
	public void onRefresh() {
		getNetData("");
	}

	@Override
	public void onLoadMore() {
		// No request is made once a short or empty page has cleared mMoreFlag.
		if (!TextUtils.isEmpty(mMoreFlag)) {
			getNetData(mMoreFlag);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity is destroyed before the first refresh reply
		// arrives.
		progressDialogFinish();
	}
	
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	private void progressDialogFinish() {
		// Clearing the field after dismissing makes repeated calls harmless, since refresh replies
		// and onDestroy can each reach here.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	};
}
