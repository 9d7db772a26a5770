/*
 * Shows two collapsible groups of point rules fetched from the scoreRule endpoint. getNetData
 * shows a progress dialog and sends two GET requests that differ only in the ruleType filter: 1
 * fills the top group and 2 fills the bottom group. Each successful response inflates one row per
 * rule into its LinearLayout. Tapping a group's outer layout toggles the group and its arrow icon.
 */
package com.zalneno.community.membercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.httprequesttools.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员积分规则
 */
public class MemberNumListActivity extends BaseActivity {
	/**
	 * The outer layouts are the clickable headers; the inner mLlTop and mLlDown hold the rule rows
	 * added at runtime.
	 */
	private LinearLayout mLlTopOut, mLlTop, mLlDownOut, mLlDown;
	private Context mContext;
	private ImageView mIvTop, mIvDown;
	// 加载数据框
	private ProgressDialog moProgressLoading;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_member_num_list);
        mContext = this;
        
        initView();
        setListener();
        getNetData();
    }
    
    /**
     * 获取网络数据，初始化视图
     */
    private void getNetData() {
		showProgressDialog();
		
		// Both requests share this URL and differ only in their query map.
		String url = Consts.URL_HTTP_SERVER_MEMBER_CENTER + "/merId/" + "049053160121003" + "/scoreRule";
		// Top
		Map<String, String> getMapTop = new HashMap<String, String>();
		// Two field|value conditions joined by $$: rule type 1 with the rule switch set to 1.
		getMapTop.put("_filter", "ruleType|1$$ruleSwitch|1");
		Business.okHttpRequest(mContext, Consts.OkHttpType.GET, url, null, getMapTop, new HttpCallback() {
			@Override
			public void onSuccess(int i, String s) {
				super.onSuccess(i, s);
				
				// Whichever of the two requests returns first dismisses the dialog; the later call
				// finds the reference null and does nothing.
				progressDialogFinish();
				try {
					JSONArray jsonArray= new JSONArray(s);
					// An empty array adds no rows, so the group stays empty.
					if (jsonArray != null && jsonArray.length() > 0) {
						View itemView = null;
						View viewTop = null;
						TextView tvLeft = null, tvRight = null;
						JSONObject itemObj = null;
						String rightStr = "", frequency = "";
						int stepScore = 0;
						for (int j = 0; j < jsonArray.length(); j++) {
							// 实例化Item视图
							itemView = LayoutInflater.from(mContext).inflate(R.layout.item_member_num_ll_list, null);
							// 获取视图控件
							viewTop = itemView.findViewById(R.id.item_member_num_ll_list_view_top);
							tvLeft = (TextView) itemView.findViewById(R.id.item_member_num_ll_list_tv_left);
							tvRight = (TextView) itemView.findViewById(R.id.item_member_num_ll_list_tv_right);
							// 上方线条显示与隐藏
							if (j == 0) {
								viewTop.setVisibility(View.VISIBLE);
							} else {
								viewTop.setVisibility(View.GONE);
							}
							// 主题
							itemObj = (JSONObject) jsonArray.get(j);
							tvLeft.setText(itemObj.getString("ruleDetail"));
							// 次数
							frequency = itemObj.getString("frequency");
							// 积分
							stepScore = Integer.parseInt(itemObj.getString("stepScore"));
							if (stepScore > 0) {
								// 大于0--橙红色
								tvRight.setTextColor(Color.parseColor("#ff6c00"));
								rightStr = "+" + stepScore;
							} else {
								// 小于等于0--青色
								tvRight.setTextColor(Color.parseColor("#30e290"));
								rightStr = "" + stepScore;
							}
							// A non-empty frequency is appended after a slash. For example,
							// stepScore 10 with frequency "X" shows "+10/X" in orange-red;
							// stepScore 0 with an empty frequency shows "0" in cyan.
							if (!Utils.isStrEmpty(frequency)) {
		                         rightStr = rightStr + "/" + frequency;
		                    }
							tvRight.setText(rightStr);
							
							// Rows are only appended and never cleared, in the order the server
							// returned them.
							mLlTop.addView(itemView);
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
					JSONObject jsonObj = new JSONObject(s);
					CustomToast.showToast(mContext, jsonObj.getString("rtnMsg"), 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Down
		Map<String, String> getMapDown = new HashMap<String, String>();
		// Same as the top request but with rule type 2, filling the bottom group.
		getMapDown.put("_filter", "ruleType|2$$ruleSwitch|1");
		Business.okHttpRequest(mContext, Consts.OkHttpType.GET, url, null, getMapDown, new HttpCallback() {
			@Override
			public void onSuccess(int i, String s) {
				super.onSuccess(i, s);
				
				progressDialogFinish();
				try {
					JSONArray jsonArray= new JSONArray(s);
					if (jsonArray != null && jsonArray.length() > 0) {
						View itemView = null;
						View viewTop = null;
						TextView tvLeft = null, tvRight = null;
						JSONObject itemObj = null;
						String rightStr = "", frequency = "";
						int stepScore = 0;
						for (int j = 0; j < jsonArray.length(); j++) {
							// 实例化Item视图
							itemView = LayoutInflater.from(mContext).inflate(R.layout.item_member_num_ll_list, null);
							// 获取视图控件
							viewTop = itemView.findViewById(R.id.item_member_num_ll_list_view_top);
							tvLeft = (TextView) itemView.findViewById(R.id.item_member_num_ll_list_tv_left);
							tvRight = (TextView) itemView.findViewById(R.id.item_member_num_ll_list_tv_right);
							// 上方线条显示与隐藏
							if (j == 0) {
								viewTop.setVisibility(View.VISIBLE);
							} else {
								viewTop.setVisibility(View.GONE);
							}
							// 主题
							itemObj = (JSONObject) jsonArray.get(j);
							tvLeft.setText(itemObj.getString("ruleDetail"));
							// 次数
							frequency = itemObj.getString("frequency");
							// 积分
							stepScore = Integer.parseInt(itemObj.getString("stepScore"));
							if (stepScore > 0) {
								// 大于0--橙红色
								tvRight.setTextColor(Color.parseColor("#ff6c00"));
								rightStr = "+" + stepScore;
							} else {
								// 小于等于0--青色
								tvRight.setTextColor(Color.parseColor("#30e290"));
								rightStr = "" + stepScore;
							}
							if (!Utils.isStrEmpty(frequency)) {
		                         rightStr = rightStr + "/" + frequency;
		                    }
							tvRight.setText(rightStr);
							
							// Bottom-group rows follow the same layout and formatting as the top
							// group.
							mLlDown.addView(itemView);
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
					JSONObject jsonObj = new JSONObject(s);
					CustomToast.showToast(mContext, jsonObj.getString("rtnMsg"), 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    /**
     * 设置监听器，初始化监听器
     */
    private void setListener() {
    	mLlTopOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown is also false when an ancestor is hidden. A right arrow marks a
				// collapsed group and a down arrow an expanded one.
				if (mLlTop.isShown()) {
					mLlTop.setVisibility(View.GONE);
					mIvTop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_gray));
				} else {
					mLlTop.setVisibility(View.VISIBLE);
					mIvTop.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_gray));
				}
			}
		});
    	
    	mLlDownOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the top header, applied to the bottom group and its arrow.
				if (mLlDown.isShown()) {
					mLlDown.setVisibility(View.GONE);
					mIvDown.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right_gray));
				} else {
					mLlDown.setVisibility(View.VISIBLE);
					mIvDown.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_gray));
				}
			}
		});
    }
    
    /**
     * 初始化视图控件
     */
    private void initView() {
    	mLlTopOut = (LinearLayout) findViewById(R.id.member_num_list_ll_top_out);
    	mLlTop = (LinearLayout) findViewById(R.id.member_num_list_ll_top);
    	mLlDownOut = (LinearLayout) findViewById(R.id.member_num_list_ll_down_out);
    	mLlDown = (LinearLayout) findViewById(R.id.member_num_list_ll_down);
    	mIvTop = (ImageView) findViewById(R.id.member_num_list_iv_top);
    	mIvDown = (ImageView) findViewById(R.id.member_num_list_iv_down);
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still open if the activity closes before either rule request has
		// answered.
		progressDialogFinish();
	}
    
	/**
	 * 结束进度提示框
	 */
	private void progressDialogFinish() {
		// Does nothing once the reference is null, which is the case after the first callback has
		// run.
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
}
