/*
 * Lets the user pick a city and a fee type and enter a payment number, then opens the query result
 * screen with those choices. On start it shows a progress dialog and asks Business for the city
 * list, passing the locally stored area version. When that reply says the area data is to be used,
 * the reply is kept in mCityInfoMap and the type list is requested. Once the types arrive, both
 * lists replace the tables in PaycostDBAdapter and the pickers are enabled. Picker dialogs send
 * the chosen entry back through the same Handler under codes 998 and 999.
 */
package com.zalneno.community.paycost.life;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缴费查询
 * 
 * @ClassName: CostOfQueryActivity
 */
public class CostOfQueryActivity extends BaseActivity {

	private Context mContext;
	private TextView mTvName, mTvType;
	private EditText mEtNum;
	private RadioGroup mRgView;
	private RadioButton mRbTop, mRbBottom;
	private Button mBtnOk;
	private ProgressDialog moProgressLoading;
	private PaycostDBAdapter mDb;
	/**
	 * Holds the fee types for the chosen city. It is refilled only when the city changes, and
	 * while it is empty the type picker does not open.
	 */
	private List<Map<String, String>> mTypeList;
	private Handler mHandler;
	/**
	 * Holds the city-list reply between the two requests, so areaVer and areaList can be saved
	 * once the type list succeeds. It is set back to null when the type step fails or returns
	 * nothing.
	 */
	private Map<String, Object> mCityInfoMap;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_cost_of_query);
		mContext = this;
		mDb = new PaycostDBAdapter(mContext);
		mTypeList = new ArrayList<Map<String, String>>();
		initView();
		setListener();
		// The listeners read the mHandler field only when clicked, so they may be set first.
		// setHandler must run before getNetData, because the request captures mHandler when it is
		// made.
		setHandler();
		getNetData();
	}

	private void getNetData() {
		showProgressDialog("正在加载...");

		// Defaults to an empty string when no area version has been saved yet.
		String AreaVer = Utils.getCfg(mContext, "app_info", "areaVer", "");
		Business.getPayCostCityList(mContext, mHandler, "1001", AreaVer);
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 998: {// 获取城市
					@SuppressWarnings("unchecked")
					Map<String, String> cityMap = (Map<String, String>) msg.obj;
					if (cityMap != null) {
						String oldName = mTvName.getText().toString();
						// Picking the same city again keeps the current fee type. A different city
						// clears the type and loads that city's types by its payFeesTypeCode. The
						// tag keeps areaCode, which is later sent as areaNo.
						if (!oldName.equals(cityMap.get("areaName"))) {
							mTvName.setText(cityMap.get("areaName"));
							mTvName.setTag(cityMap.get("areaCode"));
							mTypeList.clear();
							mTypeList.addAll(mDb.findTypes(cityMap.get("payFeesTypeCode")));
							mTvType.setText("");
							mTvType.setTag("");
						}
					}

				}
					break;
				case 999: {// 获取费用类型
					@SuppressWarnings("unchecked")
					Map<String, String> typeMap = (Map<String, String>) msg.obj;
					if (typeMap != null) {
						mTvType.setText(typeMap.get("payFeesName"));
						// The tag keeps the fee code, which is sent as funCode. The radio group is
						// shown only for the two fee codes listed below.
						mTvType.setTag(typeMap.get("payFeesCode"));

						if ("5102000002".equals(typeMap.get("payFeesCode"))
								|| "5102000001".equals(typeMap.get("payFeesCode"))) {
							mRgView.setVisibility(View.VISIBLE);
						} else {
							mRgView.setVisibility(View.GONE);
						}

					}
				}
					break;
				case MsgTypes.GET_PAYCOST_CITYLIST_SUCCESS: {// 网络请求区域信息是否正确
					@SuppressWarnings("unchecked")
					Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
					if (dataMap != null) {
						String area = (String) dataMap.get("area");
						// Only the string "true" leads on to the type request. Any other value
						// stops the loading and enables the pickers over whatever is already
						// stored in mDb.
						if ("true".equals(area)) {
							mCityInfoMap = dataMap;
							Business.getPayCostTypeList(mContext, mHandler);
						} else {
							progressDialogFinish();
							mTvName.setEnabled(true);
							mTvType.setEnabled(true);
						}
					}
				}
					break;
				case MsgTypes.GET_PAYCOST_CITYLIST_FAILED: {// 网络请求不正确
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
				}
					break;
				case MsgTypes.GET_PAYCOST_TYPELIST_SUCCESS: {// 网络请求费用类型

					progressDialogFinish();
					@SuppressWarnings("unchecked")
					List<Map<String, String>> dataList = (List<Map<String, String>>) msg.obj;
					if (dataList != null && dataList.size() > 0) {
						// The version is saved and the tables are cleared and refilled only after
						// both replies arrive. Deleting first means entries missing from the new
						// lists do not stay behind.
						Utils.setCfg(mContext, "app_info", "areaVer", (String) mCityInfoMap.get("areaVer"));
						mDb.deleteCity();
						mDb.deleteType();

						mDb.addCity((List<Map<String, String>>) mCityInfoMap.get("areaList"));
						mDb.addType(dataList);
						mTvName.setEnabled(true);
						mTvType.setEnabled(true);
					} else {
						// An empty type list leaves the stored tables and version as they were and
						// does not enable the pickers here.
						mCityInfoMap = null;
					}
				}
					break;
				case MsgTypes.GET_PAYCOST_TYPELIST_FAILED: {// 网络请求费用类型失败
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					mCityInfoMap = null;
				}
					break;
				default:
					break;
				}
			}

		};
	}

	private void setListener() {
		mTvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// The city list is read from mDb on every click, so it reflects the most
					// recent save.
					Utils.alertDataPickerDialog(CostOfQueryActivity.this, mHandler, 998, mDb.findAllCity(), "areaName");
				}
			}
		});
		mTvType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					if (mTypeList.size() > 0) {
						Utils.alertDataPickerDialog(CostOfQueryActivity.this, mHandler, 999, mTypeList, "payFeesName");
					}
				}
			}
		});
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// The checks run in order city, type, number, and only the first empty field
					// is reported.
					if (TextUtils.isEmpty(mTvName.getText().toString())) {
						CustomToast.showToast(mContext, "请选择您所在的城市", 1000);
					} else if (TextUtils.isEmpty(mTvType.getText().toString())) {
						CustomToast.showToast(mContext, "请选择缴费类别", 1000);
					} else if (TextUtils.isEmpty(mEtNum.getText().toString())) {
						CustomToast.showToast(mContext, "请输入缴费号码", 1000);
					} else {
						Map<String, String> sendMap = new HashMap<String, String>();
						sendMap.put("areaNo", (String) mTvName.getTag());
						sendMap.put("areaName", mTvName.getText().toString());
						sendMap.put("funCode", (String) mTvType.getTag());
						sendMap.put("userID", mEtNum.getText().toString());

						// isShown is true only when the group and all its ancestors are visible.
						// queryType is "1" for the top button, "0" for the bottom one, and empty
						// when neither is checked or the group is hidden.
						if (mRgView.isShown()) {
							if (mRbTop.isChecked()) {
								sendMap.put("queryType", "1");
							} else if (mRbBottom.isChecked()) {
								sendMap.put("queryType", "0");
							} else {
								sendMap.put("queryType", "");
							}
						} else {
							sendMap.put("queryType", "");
						}
						Utils.gotoActivity(CostOfQueryActivity.this, CostOfQueryResultActivity.class, false, sendMap);
					}

				}
			}
		});
	}

	private void initView() {
		mTvName = (TextView) findViewById(R.id.cost_of_query_tv_city);
		mTvType = (TextView) findViewById(R.id.cost_of_query_tv_type);
		mEtNum = (EditText) findViewById(R.id.cost_of_query_et_num);
		mRgView = (RadioGroup) findViewById(R.id.cost_of_query_rg);
		mRbTop = (RadioButton) findViewById(R.id.cost_of_query_rg_top);
		mRbBottom = (RadioButton) findViewById(R.id.cost_of_query_rg_bottom);
		mBtnOk = (Button) findViewById(R.id.cost_of_query_btn_ok);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * Dismisses and clears the dialog only while it is showing, so calling this more than once,
	 * including from onDestroy, does nothing extra.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void showProgressDialog(String message) {
		moProgressLoading = ProgressDialog.show(CostOfQueryActivity.this, null, message);
	}

}
