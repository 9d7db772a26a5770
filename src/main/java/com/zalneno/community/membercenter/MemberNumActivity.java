/*
 * Shows a member's point totals and a paged list of point records for the current user. onCreate
 * finds the views, sets up the pull-to-refresh list and the header tap, then calls getNetData.
 * getNetData shows a progress dialog, requests the totals, and calls onRefresh to load the first
 * page of records. Refresh replaces the contents of mDataList and load-more appends to it; the
 * adapter reads that same list instance. mMoreFlag carries the next page number from one full-page
 * response to the next load-more request.
 */
package com.zalneno.community.membercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;
import com.zalneno.httprequesttools.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员积分
 */
public class MemberNumActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * mTvLeft and mTvRight receive the total and consumed points from the summary request. In this
	 * class mTvTop only acts as a tap target that opens MemberNumListActivity.
	 */
	private TextView mTvTop, mTvLeft, mTvRight;
	private XListView mXlvList;
	/**
	 * The adapter is given this same instance in initView, so the refresh and load-more callbacks
	 * change it in place with clear and addAll rather than replacing it.
	 */
	private ArrayList<Map<String, String>> mDataList;
	private MemberNumListAdapter mAdapter;
	private Context mContext;
	// 加载更多时请求的页码
	private int mMoreFlag = 1;
	// 加载数据框
	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must be set before initView, because findViewById only finds views in the
		// inflated content.
		setContentView(R.layout.activity_member_num);
		mContext = this;
		// initView must come first: setListener and the network callbacks use the views and the
		// adapter that it creates.
		initView();
		setListener();
		getNetData();
	}

	/**
	 * 获取网络数据，初始化视图
	 */
	private void getNetData() {
		// Only the two callbacks of the summary request below dismiss this dialog; the record
		// request started by onRefresh never touches it.
		showProgressDialog();
		
		// GET with no query map: the base server URL, a fixed merchant path segment and the
		// current user number make up the whole request.
		String url = Consts.URL_HTTP_SERVER_MEMBER_CENTER + "/merId/" + "049053160121003"
				+ "/userScore/" + Utils.getUserNo(mContext);
		Business.okHttpRequest(mContext, Consts.OkHttpType.GET, url, null, null, new HttpCallback() {
			@Override
			public void onSuccess(int i, String s) {
				super.onSuccess(i, s);
				progressDialogFinish();
				try {
					JSONObject jsonData = new JSONObject(s);
					if (jsonData != null) {
						// 会员总积分
						String numLeft = jsonData.getString("totalScore");
						// An empty value keeps whatever text the layout already shows.
						if (!Utils.isStrEmpty(numLeft)) {
							mTvLeft.setText(numLeft);
						}
						// 已消费积分
						String numRight = jsonData.getString("consumedScore");
						if (!Utils.isStrEmpty(numRight)) {
							mTvRight.setText(numRight);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, String s) {
				super.onFailure(i, s);
				progressDialogFinish();
				try {
					// The failure body is parsed as JSON carrying rtnMsg; any other body is only
					// logged and no toast appears.
					JSONObject jsonObj = new JSONObject(s);
					CustomToast.showToast(mContext, jsonObj.getString("rtnMsg"), 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The record list request goes out right away, in parallel with the summary request rather
		// than after its response.
		onRefresh();
	}

	/**
	 * 设置监听器，初始化监听器
	 */
	private void setListener() {
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		// Load-more starts disabled; onRefresh enables it only after a full page comes back.
		mXlvList.setPullLoadEnable(false);
		mTvTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoActivity(MemberNumActivity.this, MemberNumListActivity.class, false, null);
			}
		});
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		mTvTop = (TextView) findViewById(R.id.member_num_tv_top);
		mTvLeft = (TextView) findViewById(R.id.member_num_tv_left);
		mTvRight = (TextView) findViewById(R.id.member_num_tv_right);
		mXlvList = (XListView) findViewById(R.id.member_num_xlv_list);
		
		mDataList = new ArrayList<Map<String, String>>();
		mAdapter = new MemberNumListAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that may still be open if the activity closes before the summary
		// response arrives.
		progressDialogFinish();
	}

	/**
	 * 结束进度提示框
	 */
	private void progressDialogFinish() {
		// Does nothing when no dialog exists. The reference is cleared only after a dismiss.
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}

	/**
	 * 显示进度提示框
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}
	
	/*-------------------------------上下拉刷新操作  開始---------------------------------*/
	/**
	 * 每页数量
	 */
	private String getPageSize() {
		// Returned as a string because it goes straight into the query map. The callbacks parse it
		// back to an int to detect a full page.
		return "20";
	}
	
	@Override
	public void onRefresh() {
		// Records are filtered to the current user and sorted newest gainTime first. Refresh
		// always asks for page 1.
		String url = Consts.URL_HTTP_SERVER_MEMBER_CENTER + "/merId/" + "049053160121003" + "/scoreRecord";
		Map<String, String> getMap = new HashMap<String, String>();
		getMap.put("_filter", "userNo|" +  Utils.getUserNo(mContext));
		getMap.put("_sort", "gainTime|DESC");
		getMap.put("_pageno", "1");
		getMap.put("_pagesize", getPageSize());
		
		Business.okHttpRequest(mContext, Consts.OkHttpType.GET, url, null, getMap, new HttpCallback() {
			@Override
			public void onSuccess(int i, String s) {
				super.onSuccess(i, s);
				mXlvList.stopRefresh();
				// The refresh time label is updated only on success; a failure just stops the
				// header animation.
				mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
				try {
					JSONArray jsonArray = new JSONArray(s);
					if (jsonArray != null) {
						ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
						// Each record's keys are flattened into a string map, with non-string
						// values turned into their text by getString. A non-object element makes
						// the cast throw.
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject item = (JSONObject) jsonArray.get(j);
							Iterator<String> loIterator = item.keys();
							Map<String, String> itemMap = new HashMap<String, String>();
							while (loIterator.hasNext()) {
								String lsKey = loIterator.next();
								itemMap.put(lsKey, item.getString(lsKey));
							}

							dataList.add(itemMap);
						}
						
						// The list is replaced only after the whole array has parsed, so a JSON
						// error partway through keeps the old rows on screen.
						mDataList.clear();
						mDataList.addAll(dataList);
						mAdapter.notifyDataSetChanged();

						// A full page is taken to mean more may follow. For example, 20 rows
						// enable load-more and set the next page to 2, while 7 rows disable it and
						// reset the counter to 1.
						if (Integer.parseInt(getPageSize()) == dataList.size()) {
							mXlvList.setPullLoadEnable(true);
							mMoreFlag = 2;
						} else {
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = 1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, String s) {
				super.onFailure(i, s);
				mXlvList.stopRefresh();
				try {
					JSONObject jsonObj = new JSONObject(s);
					CustomToast.showToast(mContext, jsonObj.getString("rtnMsg"), 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		String url = Consts.URL_HTTP_SERVER_MEMBER_CENTER + "/merId/" + "049053160121003" + "/scoreRecord";
		Map<String, String> getMap = new HashMap<String, String>();
		getMap.put("_filter", "userNo|" +  Utils.getUserNo(mContext));
		getMap.put("_sort", "gainTime|DESC");
		// mMoreFlag is 2 after a full refresh and grows by one after each full load-more page.
		getMap.put("_pageno", mMoreFlag + "");
		getMap.put("_pagesize", getPageSize());
		
		Business.okHttpRequest(mContext, Consts.OkHttpType.GET, url, null, getMap, new HttpCallback() {

			@Override
			public void onSuccess(int i, String s) {
				super.onSuccess(i, s);
				mXlvList.stopLoadMore();
				try {
					JSONArray jsonArray = new JSONArray(s);
					if (jsonArray != null) {
						ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject item = (JSONObject) jsonArray.get(j);
							Iterator<String> loIterator = item.keys();
							Map<String, String> itemMap = new HashMap<String, String>();
							while (loIterator.hasNext()) {
								String lsKey = loIterator.next();
								itemMap.put(lsKey, item.getString(lsKey));
							}

							dataList.add(itemMap);
						}
						
						// Appended after the existing rows, unlike refresh, which clears first.
						mDataList.addAll(dataList);
						mAdapter.notifyDataSetChanged();
						
						// For example, a full page 2 sets mMoreFlag to 3 for the next pull. A
						// short page disables load-more and resets it to 1.
						if (Integer.parseInt(getPageSize()) == dataList.size()) {
							mXlvList.setPullLoadEnable(true);
							mMoreFlag++;
						} else {
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = 1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, String s) {
				super.onFailure(i, s);
				// Only the footer animation stops; mMoreFlag is unchanged, so the next pull asks
				// for the same page again.
				mXlvList.stopLoadMore();
				try {
					JSONObject jsonObj = new JSONObject(s);
					CustomToast.showToast(mContext, jsonObj.getString("rtnMsg"), 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/*-------------------------------上下拉刷新操作  结束---------------------------------*/
	
	/**
	 * ListView适配器
	 */
	private class MemberNumListAdapter extends BaseAdapter {
        // 数据源
        private ArrayList<Map<String, String>> dataList;
        // 布局填充器
        private LayoutInflater inflater;
        // 上下文
        private Context mContext;
        
        /**
         * 构造函数
         */
        public MemberNumListAdapter(Context mContext,
                ArrayList<Map<String, String>> dataList) {
            // The activity's list is stored directly, so its changes show after
            // notifyDataSetChanged. A null list is replaced by an empty one.
            if (mContext != null) {
                this.mContext = mContext;
                inflater = LayoutInflater.from(this.mContext);
            }
            
            if (dataList != null) {
                this.dataList = dataList;
            } else {
                this.dataList = new ArrayList<Map<String, String>>();
            }
        }
        
        @Override
        public int getCount() {
            return this.dataList.size();
        }
        
        @Override
        public Map<String, String> getItem(int position) {
            return this.dataList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; the records carry no id that is used here.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row view is inflated only when there is none to recycle. The holder stored in
            // the tag saves repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_member_num_list, null);
                
                holder.mViewTop = convertView.findViewById(R.id.item_member_num_list_view_top);
                holder.mTvContent = (TextView) convertView.findViewById(R.id.item_member_num_list_tv_content);
                holder.mTvTime = (TextView) convertView.findViewById(R.id.item_member_num_list_tv_time);
                holder.mTvNum = (TextView) convertView.findViewById(R.id.item_member_num_list_tv_num);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Both branches are needed: a recycled view keeps the visibility from its previous
            // position, so row 0 hides the top view and every other row shows it.
            if (position == 0) {
                holder.mViewTop.setVisibility(View.GONE);
            } else {
                holder.mViewTop.setVisibility(View.VISIBLE);
            }
            
            // 获取代表当前条目的Map对象
            Map<String, String> dataMap = dataList.get(position);
            // 规则明细
            holder.mTvContent.setText(getMapValue(dataMap, "ruleDetail"));
            // 发放时间
            holder.mTvTime.setText(getMapValue(dataMap, "gainTime"));
            // 奖励分
            String score = getMapValue(dataMap, "gainScore");
            int num;
            try {
            	num = Integer.parseInt(score);
            } catch (NumberFormatException e) {
            	holder.mTvNum.setTextColor(Color.parseColor("#30e290"));
            	holder.mTvNum.setText(score);
            	return convertView;
            }
            // A missing or non-integer gainScore shows as received in cyan. Positive values get a plus sign and
            // orange-red text; zero and negatives show unchanged in cyan. For example, 5 becomes
            // "+5" and -3 stays "-3".
            if (num > 0) {
            	holder.mTvNum.setTextColor(Color.parseColor("#ff6c00"));
            	holder.mTvNum.setText("+" + num);
            } else {
            	holder.mTvNum.setTextColor(Color.parseColor("#30e290"));
            	holder.mTvNum.setText("" + num);
            }
            
            return convertView;
        }
        
        /**
         * 获取Map中key对应的value的值，若为空，返回空字符串
         */
        private String getMapValue(Map<String, String> dataMap, String key) {
            // Null and empty values are treated alike, so a missing key displays as an empty
            // string.
            String str = dataMap.get(key);
            if(Utils.isStrEmpty(str)) {
                str = "";
            }
            
            return str;
        }
        
        /**
         * Stored as the row view's tag and fetched again on reuse.
         */
        class ViewHolder {
            View mViewTop;
            TextView mTvContent, mTvTime, mTvNum;
        }
    }
}
