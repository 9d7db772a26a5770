/*
 * Shows the result of a utility bill query and lets the user go on to payment. onCreate binds the
 * views, wires the next button and builds the handler, and only then starts
 * Business.getPayCostInfo with the intent's area, function code, user ID and query type, so the
 * reply can reach mHandler. The handler turns the JSON reply into a map, fills the summary text
 * views and the fee list, and builds mSendMap, which the next button hands to PayCostActivity.
 * mSendMap stays null until a reply parses, so the button does nothing before that.
 */
package com.zalneno.community.paycost.life;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.network.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费查询结果列表
 */
public class CostOfQueryResultActivity extends BaseActivity {

	private Context mContext;

	private TextView mTvName;// 姓名
	private TextView mTvNum;// 户号
	private TextView mTvProject;// 缴费项目
	private TextView mTvAddress;// 地址
	private TextView mTvOwe;// 欠费总额
	private TextView mTvShould;// 本次应缴金额
	private Button mBtnTop;// 下一步

	private LinearLayout mLlBottom;// 下一步隐藏则出现二行提示

	private ListView mLvList;// 缴费详情列表
	private CostOfQueryAdapter mAdapter;// 适配器

	/**
	 * Extras for PayCostActivity, rebuilt on each successful reply. Its keys match the ones
	 * PayCostActivity reads from its own intent, such as areaNo, funCode and DebtAmt.
	 */
	private Map<String, String> mSendMap;

	private Handler mHandler;// 异步通信

	private ProgressDialog moProgressLoading;

	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place and never
	 * replaced, so the adapter keeps seeing the same object.
	 */
	private ArrayList<Map<String, String>> mDataList;// 数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_of_query_res);

		mContext = this;

		// Order matters here. setListener needs the views from initView, and setHandler must run
		// before getNetData, or the network call would receive a null handler.
		initView();
		setListener();
		setHandler();
		getNetData();
	}

	/**
	 * 联网查询缴费
	 */
	private void getNetData() {
		showProgressDialog("正在加载...");
		// The reply comes back to mHandler either as GET_PAYCOST_INFO_SUCCESS carrying a
		// JSONObject, or as GET_PAYCOST_INFO_FAILED carrying a message string.
		Business.getPayCostInfo(mContext, mHandler, getIntent().getStringExtra("areaNo"), getIntent().getStringExtra("funCode"),
				getIntent().getStringExtra("userID"), getIntent().getStringExtra("queryType"));
	}

	/**
	 * 异步通信
	 */
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_PAYCOST_INFO_SUCCESS:
					progressDialogFinish();

					// 数据转化
					Map<String, Object> dataMap = null;
					try {
						// Each entry of rtnData's fee array becomes a flat map of string values.
						// getString turns numbers into text, so a numeric value 12.5 is stored as
						// "12.5".
						JSONObject msgObj1 = (JSONObject) msg.obj;
						JSONObject rtnData1 = msgObj1.getJSONObject("rtnData");
						JSONArray jArrCommon1 = rtnData1.getJSONArray("i866JNRLPayFeeList");

						ArrayList<Map<String, String>> i866JNRLPayFeeList = new ArrayList<Map<String, String>>();
						for (int i = 0; i < jArrCommon1.length(); i++) {
							Map<String, String> lmItem = new HashMap<String, String>();
							JSONObject loJsonObj = jArrCommon1.getJSONObject(i);
							Iterator<String> loIterator = loJsonObj.keys();
							while (loIterator.hasNext()) {
								String lsKey = loIterator.next();
								String lsValue = loJsonObj.getString(lsKey);
								lmItem.put(lsKey, lsValue);
							}
							i866JNRLPayFeeList.add(lmItem);
						}

						// The whole reply goes through JSONParser.parseHybrid with the fee array
						// key named as an exception. The entry under that key is then replaced
						// with the list of string maps built above, and the ArrayList cast further
						// down relies on that.
						dataMap = JSONParser.parseHybrid(msgObj1, new String[] { "i866JNRLPayFeeList" });
						dataMap.remove("i866JNRLPayFeeList");
						dataMap.put("i866JNRLPayFeeList", i866JNRLPayFeeList);
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showToast(mContext, "数据解析失败", 1000);
					}

					if (dataMap != null) {
						// Each field is written only when its value is non-empty, so a missing
						// value leaves the view's layout text in place rather than blanking it.
						if (!TextUtils.isEmpty((String) dataMap.get("UserName"))) {
							mTvName.setText((String) dataMap.get("UserName"));
						}

						if (!TextUtils.isEmpty((String) dataMap.get("UserID"))) {
							mTvNum.setText((String) dataMap.get("UserID"));
						}

						if (!TextUtils.isEmpty((String) dataMap.get("chargeFeeName"))) {
							mTvProject.setText((String) dataMap.get("chargeFeeName"));
						}

						if (!TextUtils.isEmpty((String) dataMap.get("address"))) {
							mTvAddress.setText((String) dataMap.get("address"));
						}

						if (!TextUtils.isEmpty((String) dataMap.get("TotalRepay"))) {
							// Amounts are shown as "￥ " + value + "元"; for example, a TotalRepay
							// of "86.50" becomes "￥ 86.50元".
							mTvOwe.setText("￥ " + dataMap.get("TotalRepay") + "元");
						}

						if (!TextUtils.isEmpty((String) dataMap.get("DebtAmt"))) {
							mTvShould.setText("￥ " + dataMap.get("DebtAmt") + "元");
						}

						// Mixes fields from the reply with extras this screen was started with. A
						// field missing from the reply is stored as null.
						mSendMap = new HashMap<String, String>();
						mSendMap.put("address", (String) dataMap.get("address"));
						mSendMap.put("UserName", (String) dataMap.get("UserName"));
						mSendMap.put("chargeFeeName", (String) dataMap.get("chargeFeeName"));
						mSendMap.put("OrgSerialNo", (String) dataMap.get("OrgSerialNo"));
						mSendMap.put("DebtAmt", (String) dataMap.get("DebtAmt"));// 应缴金额
						mSendMap.put("areaNo", getIntent().getStringExtra("areaNo"));
						mSendMap.put("areaName", getIntent().getStringExtra("areaName"));
						mSendMap.put("funCode", getIntent().getStringExtra("funCode"));
						mSendMap.put("userID", getIntent().getStringExtra("userID"));
						mSendMap.put("queryType", getIntent().getStringExtra("queryType"));

						ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) dataMap.get("i866JNRLPayFeeList");
						// An empty or missing fee list leaves the current rows and the adapter's
						// send map untouched.
						if (list != null && list.size() > 0) {
							mDataList.clear();
							mDataList.addAll(list);

							mAdapter.notifyDataSetChanged();
							mAdapter.setSendMap(mSendMap);
						}

						// 过滤无效缴费
						String typeNo = getIntent().getStringExtra("funCode");
						// For the four listed function codes the next button stays visible
						// whatever the due amount. For any other code, a DebtAmt that parses to
						// zero, such as "0.00", hides it.
						if ("5101000001".equals(typeNo) || "5101000002".equals(typeNo) || "5102000001".equals(typeNo) || "5102000002".equals(typeNo)) {
						} else {
							if (!TextUtils.isEmpty((String) dataMap.get("DebtAmt")) && 0 == Double.parseDouble((String) dataMap.get("DebtAmt"))) {
								mBtnTop.setVisibility(View.GONE);
							}
						}
					}
					break;
				case MsgTypes.GET_PAYCOST_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 添加各控件监听事件
	 */
	private void setListener() {
		// 下一步
		mBtnTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fast repeated taps are dropped. Taps made before a successful reply do nothing
				// because mSendMap is still null.
				if (!Utils.isFastDoubleClick()) {
					if (mSendMap != null) {
						Utils.gotoActivity(CostOfQueryResultActivity.this, PayCostActivity.class, false, mSendMap);
					}
				}
			}
		});
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		mTvName = (TextView) findViewById(R.id.cost_query_res_tv_name);
		mTvNum = (TextView) findViewById(R.id.cost_query_res_tv_num);
		mTvProject = (TextView) findViewById(R.id.cost_query_res_tv_project);
		mTvAddress = (TextView) findViewById(R.id.cost_query_res_tv_address);
		mTvOwe = (TextView) findViewById(R.id.cost_query_res_tv_owe);
		mTvShould = (TextView) findViewById(R.id.cost_query_res_tv_should);
		mBtnTop = (Button) findViewById(R.id.cost_query_res_btn_top);

		mLlBottom = (LinearLayout) findViewById(R.id.cost_query_res_ll_bottom);

		// 该缴费类型隐藏下一步，显示底部提示
		if ("5110000002".equals(getIntent().getStringExtra("funCode"))) {
			mBtnTop.setVisibility(View.GONE);
			mLlBottom.setVisibility(View.VISIBLE);
		}

		mLvList = (ListView) findViewById(R.id.cost_query_res_lv_list);
		mDataList = new ArrayList<Map<String, String>>();
		mAdapter = new CostOfQueryAdapter(mContext, mDataList);
		mLvList.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity closes while the query is still pending.
		progressDialogFinish();
	}

	/**
	 * 关闭等待圈
	 */
	private void progressDialogFinish() {
		// The field is set to null after dismiss, so later calls, such as the one in onDestroy
		// after a reply has arrived, do nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示等待圈
	 * 
	 * @param notice 提示内容
	 */
	private void showProgressDialog(String notice) {
		// Each call replaces the stored reference, so progressDialogFinish can only dismiss the
		// most recent dialog.
		moProgressLoading = ProgressDialog.show(this, null, notice);
	}

}
