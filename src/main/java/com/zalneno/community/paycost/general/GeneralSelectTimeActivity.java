/*
 * Drives a fee-payment lookup screen: the user picks a payment year, then a period within that
 * year, then fills in a form built from that period's keyword list, and submits a query for unpaid
 * fees. onCreate wires the Handler first, and every network reply and picker choice then lands in
 * its handleMessage, which updates the text views and the shared lists. The year and period
 * choices come from the EducationalRecList loaded on start. Dropdown rows form numbered levels:
 * level 1 uses a fixed option list, and choosing it loads an option tree (mJsonData) that
 * setLlUserData does not fill. showLevelDataList walks that tree to offer options for levels 2 to
 * 5.
 */
package com.zalneno.community.paycost.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralSelectTimeActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * Receives network results and picker choices; all screen state changes happen inside its
	 * handleMessage.
	 */
	private Handler mHandler;
	/**
	 * Holds the most recently shown loading dialog, or null once it has been dismissed.
	 */
	private ProgressDialog moProgressLoading;
	private ImageView mIvImg;
	private TextView mTvName;
	private LinearLayout mLlYear;
	private LinearLayout mLlTime;
	private TextView mTvYear;
	private TextView mTvTime;
	private Button mBtnBottom;
	// 缴费年度List
	private List<String> mYearList = new ArrayList<String>();
	// 缴费时间List
	private List<String> mTimeList = new ArrayList<String>();
	/**
	 * Container for the extra form rows; it stays hidden until a period is chosen, and submit
	 * reads it only while it is shown.
	 */
	private LinearLayout mLlUserOut;
	private LinearLayout mLlUser;
	/**
	 * One map per form row, in keywordList order: keywordType, view (TextView or EditText), and
	 * for dropdowns also ll (the clickable row) and cengji (level number as a string).
	 */
	private List<Map<String, Object>> mViewList;
	/**
	 * Period records from the first query; each is read for year, period, educationalRecId and
	 * keywordList.
	 */
	private JSONArray mJsonArray;
	/**
	 * Options for the level-1 dropdown, taken from a keywordEnum in setLlUserData.
	 */
	private List<String> mFirstDataList;
	/**
	 * Message codes that the pickers are given; the handler reads msg.obj of these messages as the
	 * chosen text.
	 */
	private static final int UPDATE_YEAR = 100;
	private static final int UPDATE_TIME = 200;
	/**
	 * One code per dropdown level, so the handler knows which level's TextView to update.
	 */
	private static final int UPDATE_1 = -100;
	private static final int UPDATE_2 = -200;
	private static final int UPDATE_3 = -300;
	private static final int UPDATE_4 = -400;
	private static final int UPDATE_5 = -500;
	/**
	 * Id of the record that matches the chosen year and period; it is sent with the level-1 option
	 * query.
	 */
	private String mEducationalRecId;
	/**
	 * Option tree for levels 2 and deeper, keyed by "s" (children) and "d" (display text); null
	 * until the level-1 query succeeds, and reset whenever level 1 or the period changes.
	 */
	private JSONObject mJsonData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_pay_select_time);
		// The handler must exist before getNetData posts results to it, and the views must exist
		// before listeners are set on them.
		mContext = this;
		//初始化Handler
		setHandler();
		//初始化VIEW
		initView();
		//设置监听事件
		setListener();
		//获取网络数据
		getNetData();
	}

	private void getNetData() {
		//显示进度框
		showProgressDialog();
		// The reply arrives in mHandler as GET_GENERAL_PAY_PERIOD_LIST_SUCCESS or _FAILED, where
		// the dialog shown above is closed.
		Business.queryGeneralPayPeriod(mContext, mHandler, getIntent().getStringExtra("educationalId"));
	}

	private void setHandler() {
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
		// touch views directly.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 查询缴费时段成功
				case MsgTypes.GET_GENERAL_PAY_PERIOD_LIST_SUCCESS:
					progressDialogFinish();
					try {
						JSONObject jsonData = (JSONObject) msg.obj;
						if (jsonData != null) {
							// get throws JSONException when EducationalRecList is missing; the
							// catch below then leaves the year list empty, so the year row opens
							// no picker.
							mJsonArray = (JSONArray) jsonData.get("EducationalRecList");
							if (mJsonArray != null && mJsonArray.length() > 0) {
								// The set drops duplicate years, e.g. records for 2023/spring,
								// 2023/autumn and 2024/spring give two years; HashSet iteration
								// does not keep server order.
								Set<String> yearSet = new HashSet<String>();
								for (int i = 0; i < mJsonArray.length(); i++) {
									JSONObject item = (JSONObject) mJsonArray.get(i);
									if (item != null) {
										// 年度
										String year = item.getString("year");
										if (!TextUtils.isEmpty(year)) {
											yearSet.add(year);
										}
									}
								}
								// Years are appended to mYearList, which nothing here clears.
								Iterator<String> iterator = yearSet.iterator();
								while (iterator.hasNext()) {
									mYearList.add(iterator.next());
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 查询缴费时段失败
				case MsgTypes.GET_GENERAL_PAY_PERIOD_LIST_FAILED:
					progressDialogFinish();
					// Failure messages carry their text in msg.obj.
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// Year chosen: reselecting the current year changes nothing, so the chosen period
				// and form survive.
				case UPDATE_YEAR:
					String str = (String) msg.obj;
					if (!TextUtils.isEmpty(str)) {
						String currStr = mTvYear.getText().toString();
						if (!currStr.equals(str)) {
							mTvYear.setText(str);
							// 清空月份数据
							mTvTime.setText("");
							// 清空List
							mTimeList.clear();
							// 隐藏其他内容
							mLlUserOut.setVisibility(View.GONE);
							// Rebuilds the period options from every record whose year equals the
							// new choice, in server order.
							if (mJsonArray != null && mJsonArray.length() > 0) {
								try {
									for (int i = 0; i < mJsonArray.length(); i++) {
										JSONObject item = (JSONObject) mJsonArray.get(i);
										if (item != null) {
											// 年度
											String year = item.getString("year");
											if (str.equals(year)) {
												String period = item.getString("period");
												if (!TextUtils.isEmpty(period)) {
													mTimeList.add(period);
												}
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
				// Period chosen: the form is rebuilt only when the period actually changes, which
				// also discards any values already typed.
				case UPDATE_TIME:
					String timeStr = (String) msg.obj;
					if (!TextUtils.isEmpty(timeStr)) {
						String timeStr2 = mTvTime.getText().toString();
						if (!timeStr2.equals(timeStr)) {
							mTvTime.setText(timeStr);
							mLlUserOut.setVisibility(View.VISIBLE);
							// The row lists and views are cleared before setLlUserData, which
							// appends to them instead of replacing them.
							mViewList.clear();
							mFirstDataList.clear();
							mLlUser.removeAllViews();
							// 清空其它数据
							mJsonData = null;
							// 设置其它内容
							setLlUserData();
							// Click listeners go on after setLlUserData because the row views
							// exist only from then on.
							for (int i = 0; i < mViewList.size(); i++) {
								final Map<String, Object> itemMap = mViewList.get(i);
								String type = (String) itemMap.get("keywordType");
								// Only dropdown rows (type 10) open pickers; text rows (type 20)
								// are typed into directly.
								if ("10".equals(type)) {
									LinearLayout ll = (LinearLayout) itemMap.get("ll");
									ll.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String cengji= (String) itemMap.get("cengji");
											// Level 1 uses the fixed enum list; deeper levels need
											// the tree loaded after level 1 is chosen.
											if ("1".equals(cengji)) {
												if (mFirstDataList.size() > 0) {
													//弹出显示列表
													Utils.alertDataPickerDialog(GeneralSelectTimeActivity.this, mHandler, UPDATE_1, mFirstDataList);
												}
											}else {
												showLevelDataList(Integer.parseInt(cengji));
											}
										}
									});
								}
							}
						}
					}
					break;
				// Level-1 value chosen: first find the level-1 TextView and every deeper dropdown
				// TextView.
				case UPDATE_1:
					String nowStr = (String) msg.obj;
					String beforeStr = "";
					TextView tv1Child = null;
					// sum counts dropdown rows, e.g. levels 1, 2 and 3 give sum 3; sum 1 means no
					// deeper levels and so no tree to load.
					int sum = 1;
					List<TextView> tvList = new ArrayList<TextView>();
					for (int i = 0; i < mViewList.size(); i++) {
						final Map<String, Object> itemMap = mViewList.get(i);
						String type = (String) itemMap.get("keywordType");
						String cengji = (String) itemMap.get("cengji");
						if ("10".equals(type)) {
							TextView tv = (TextView) itemMap.get("view");
							if ("1".equals(cengji)) {
								tv1Child = tv;
								beforeStr = tv1Child.getText().toString();
							} else {
								tvList.add(tv);
								sum = sum + 1;
							}
						}
					}
					// Reloads when the value changed, or when deeper levels exist but the tree is
					// still missing, e.g. an earlier query failed and the same value is picked
					// again.
					if (!beforeStr.equals(nowStr) || (sum > 1 && mJsonData == null)) {
						tv1Child.setText(nowStr);
						if (sum > 1) {
							//清空jsonObject
							mJsonData = null;
							//清空其他textview
							for (TextView textView : tvList) {
								textView.setText("");
							}
							//获取学校数据
							showProgressDialog();
							// The reply arrives as GET_GENERAL_PAYCOST_SELECT_USER_SUCCESS/FAILED;
							// success stores the tree in mJsonData.
							Business.queryEducationalRecSelectKeyword(mContext, mHandler, getIntent().getStringExtra("educationalId"), mEducationalRecId, nowStr);
						}
					}
					break;
				// Deeper level chosen: locate the TextViews for levels 2 to 5 by their cengji tag.
				case UPDATE_2:
				case UPDATE_3:
				case UPDATE_4:
				case UPDATE_5:
					String nowStr1 = (String) msg.obj;
					TextView tv2 = null;
					TextView tv3 = null;
					TextView tv4 = null;
					TextView tv5 = null;
					for (int i = 0; i < mViewList.size(); i++) {
						final Map<String, Object> itemMap = mViewList.get(i);
						String type = (String) itemMap.get("keywordType");
						if ("10".equals(type)) {
							TextView tv = (TextView) itemMap.get("view");
							if ("2".equals((String)itemMap.get("cengji"))) {
								tv2 = tv;
							} else if ("3".equals((String)itemMap.get("cengji"))) {
								tv3 = tv;
							}else if ("4".equals((String)itemMap.get("cengji"))) {
								tv4 = tv;
							}else if ("5".equals((String)itemMap.get("cengji"))) {
								tv5 = tv;
							}
						}
					}
					// A changed value clears every deeper level, since their options depend on it;
					// e.g. a new level-2 value empties levels 3, 4 and 5.
					if (UPDATE_2 == msg.what) {
						String beforeStr1 = tv2.getText().toString();
						if (!beforeStr1.equals(nowStr1)) {
							tv2.setText(nowStr1);
							if (null != tv3) {
								tv3.setText("");
							}
							if (null != tv4 ) {
								tv4.setText("");
							}
							if (null != tv5) {
								tv5.setText("");
							}
						}
					}else if (UPDATE_3 == msg.what) {
						String beforeStr1 = tv3.getText().toString();
						if (!beforeStr1.equals(nowStr1)) {
							tv3.setText(nowStr1);
							if (null != tv4) {
								tv4.setText("");
							}
							if (null != tv5) {
								tv5.setText("");
							}
						}
					}else if (UPDATE_4 == msg.what) {
						String beforeStr1 = tv4.getText().toString();
						if (!beforeStr1.equals(nowStr1)) {
							tv4.setText(nowStr1);
							if (null != tv5) {
								tv5.setText("");
							}
						}
					}else if (UPDATE_5 == msg.what) {
						String beforeStr1 = tv5.getText().toString();
						if (!beforeStr1.equals(nowStr1)) {
							tv5.setText(nowStr1);
						}
					}
				break;
				// 查询下拉数据成功
				case MsgTypes.GET_GENERAL_PAYCOST_SELECT_USER_SUCCESS:
					progressDialogFinish();
					mJsonData = (JSONObject) msg.obj;
					break;
				// 查询下拉数据失败
				case MsgTypes.GET_GENERAL_PAYCOST_SELECT_USER_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// 缴费查询成功
				case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS:
					progressDialogFinish();
					JSONObject data = (JSONObject) msg.obj;
					if (data!=null) {
						try {
							String status = data.getString("status");
							//0 待缴费；1 费用已缴清；2 没有缴费信息
							if("0".equals(status)){
								// Passes the screen's own intent extras and the full reply, as a
								// JSON string, to the wait-pay screen.
								Map<String, String> sendMap = new HashMap<String, String>();
								sendMap.put("institutionType", getIntent().getStringExtra("institutionType"));
								sendMap.put("educationalName", getIntent().getStringExtra("educationalName"));
								sendMap.put("educationalId", getIntent().getStringExtra("educationalId"));
								sendMap.put("jsonStr", data.toString());
								sendMap.put("ticketId", getIntent().getStringExtra("ticketId"));
								sendMap.put("ticketName", getIntent().getStringExtra("ticketName"));
								sendMap.put("ticketPrice", getIntent().getStringExtra("ticketPrice"));
								sendMap.put("ticketType", getIntent().getStringExtra("ticketType"));
								
								Utils.gotoActivity(GeneralSelectTimeActivity.this, GeneralWaitPayActivity.class, false, sendMap);
							}else if("1".equals(status)){
								// Paid and no-record results only show a message; the screen stays
								// open.
								Utils.alertInfoDialog(GeneralSelectTimeActivity.this, mHandler, "费用已缴清", -1);
							}else if("2".equals(status)){
								Utils.alertInfoDialog(GeneralSelectTimeActivity.this, mHandler, "没有缴费信息", -1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					break;
				// 缴费查询失败
				case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_FAILED:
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
	 * Looks up the views, then sets the institution icon and name from the intent extras.
	 */
	private void initView() {
		mIvImg = (ImageView) findViewById(R.id.general_pay_select_time_iv_img);
		//设置图片
		GeneralPayUtils.setIconByTypeBig(mContext, getIntent().getStringExtra("institutionType"), mIvImg);
		mTvName = (TextView) findViewById(R.id.general_pay_select_time_tv_name);
		//设置名称
		mTvName.setText(getIntent().getStringExtra("educationalName"));
		mLlYear = (LinearLayout) findViewById(R.id.general_pay_select_time_ll_year);
		mLlTime = (LinearLayout) findViewById(R.id.general_pay_select_time_ll_time);
		mTvYear = (TextView) findViewById(R.id.general_pay_select_time_tv_year);
		mTvTime = (TextView) findViewById(R.id.general_pay_select_time_tv_time);
		mBtnBottom = (Button) findViewById(R.id.general_pay_select_time_btn_ok);
		mLlUserOut = (LinearLayout) findViewById(R.id.general_pay_select_time_ll_user_out);
		mLlUser = (LinearLayout) findViewById(R.id.general_pay_select_time_ll_user);
		// The row lists are created here, once, and only cleared afterwards.
		mViewList = new ArrayList<Map<String,Object>>();
		mFirstDataList = new ArrayList<String>();
	}

	private void setListener() {
		mLlYear.setOnClickListener(this);//选择年度
		mLlTime.setOnClickListener(this);//选择时间
		mBtnBottom.setOnClickListener(this);//缴费提交
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A picker opens only when there are options; with an empty list the click does nothing.
		case R.id.general_pay_select_time_ll_year:
			//点击选择年度时间
			if (mYearList.size() > 0) {
				//弹出显示列表
				Utils.alertDataPickerDialog(this, mHandler, UPDATE_YEAR, mYearList);
			}
			break;
		case R.id.general_pay_select_time_ll_time:
			//点击选择缴费时间
			if (mTimeList.size() > 0) {
				//弹出显示列表
				Utils.alertDataPickerDialog(this, mHandler, UPDATE_TIME, mTimeList);
			}
			break;
		// Submit needs a year, a period and every form row filled; the first gap shows a toast and
		// stops.
		case R.id.general_pay_select_time_btn_ok:
			//点击提交
			if (!Utils.isFastDoubleClick()) {
				//提交缴费请求
				//缴费年度
				String year  = mTvYear.getText().toString();
				if (TextUtils.isEmpty(year)) {
					CustomToast.showToast(mContext, "请选择缴费年度", 1000);
					return;
				}
				//缴费时段
				String period = mTvTime.getText().toString();
				if (TextUtils.isEmpty(period)) {
					CustomToast.showToast(mContext, "请选择缴费时段", 1000);
					return;
				}
				//其他填写内容
				StringBuffer sb = new StringBuffer();
				// 证明已经填写所选条件,可以执行查询
				if (mLlUserOut.isShown()) {
					// 还有其他需要填写的内容
					for (int i = 0; i < mViewList.size(); i++) {
						// Rows are read in mViewList order, which is the keywordList order.
						Map<String, Object> itemMap = mViewList.get(i);
						String type = (String) itemMap.get("keywordType");
						if ("10".equals(type)) {
							//下拉菜单
							TextView tv = (TextView) itemMap.get("view");
							String str = tv.getText().toString();
							if (TextUtils.isEmpty(str)) {
								CustomToast.showToast(mContext, "请完善信息", 1000);
								return;
							}
							// Each value is followed by a comma.
							sb.append(str).append(",");
						}else if ("20".equals(type)) {
							EditText et = (EditText) itemMap.get("view");
							String str = et.getText().toString();
							if (TextUtils.isEmpty(str)) {
								CustomToast.showToast(mContext, "请完善信息", 1000);
								return;
							}
							sb.append(str).append(",");
						}
					}
					showProgressDialog();
					// A leading comma is added, so values A and B are sent as ",A,B,"; if the form
					// container is not shown, no request is sent.
					Business.getGeneralPayCostDaijiao(mContext, mHandler, getIntent().getStringExtra("educationalId"), year, period, "," + sb.toString(), null);
				}
			}
			break;
		default:
			break;
		}
	}
	
	//寻找其他下拉选择的数据
	private void showLevelDataList(int cengji) {
		//待显示List
		List<String> dataList = new ArrayList<String>();
		// Without the tree nothing can be offered, so the click does nothing.
		if (mJsonData != null) {
			String cengjiStr1 = "";
			String cengjiStr2 = "";
			String cengjiStr3 = "";
			String cengjiStr4 = "";
			// Reads the current text of levels 1 to 4; these are the path into the tree.
			for (int i = 0; i < mViewList.size(); i++) {
				Map<String, Object> itemMap = mViewList.get(i);
				String type =(String) itemMap.get("keywordType");
				if ("10".equals(type)) {
					TextView tv = (TextView) itemMap.get("view");
					if ("1".equals((String)itemMap.get("cengji"))) {
						cengjiStr1 = tv.getText().toString();
					}else if ("2".equals((String)itemMap.get("cengji"))) {
						cengjiStr2 = tv.getText().toString();
					}else if ("3".equals((String)itemMap.get("cengji"))) {
						cengjiStr3 = tv.getText().toString();
					}else if ("4".equals((String)itemMap.get("cengji"))) {
						cengjiStr4 = tv.getText().toString();
					}
				}
			}
			JSONArray list=null;
			int msgWhat = 0;
			// Each level first needs the level above it to be filled; otherwise it returns without
			// a picker.
			switch (cengji) {
			case 2:
				if (TextUtils.isEmpty(cengjiStr1)) {
					return;
				}else {
					try {
						// Level 2 lists the tree's top "s" array; level 1 is not matched in the
						// tree, because the tree was loaded for the level-1 value.
						list = mJsonData.getJSONArray("s");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msgWhat = UPDATE_2;
				}
				break;
			case 3:
				if (TextUtils.isEmpty(cengjiStr2)) {
					return;
				}else {
					try {
						// Level 3 finds the top item whose "d" equals the level-2 text and uses
						// its "s"; e.g. {s:[{d:"A",s:[{d:"A1"}]}]} with level 2 "A" offers "A1".
						JSONArray list2 = mJsonData.getJSONArray("s");
						if (list2 != null && list2.length() > 0) {
							for (int i = 0; i < list2.length(); i++) {
								JSONObject item = list2.getJSONObject(i);
								if (item != null) {
									String d = item.getString("d");
									if (cengjiStr2.equals(d)) {
										list = item.getJSONArray("s");
										break;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msgWhat = UPDATE_3;
				}
				break;
			case 4:
				if (TextUtils.isEmpty(cengjiStr3)) {
					return;
				}else {
					try {
						// Level 4 follows the level-2 and then the level-3 match, two steps down.
						JSONArray list2 = mJsonData.getJSONArray("s");
						if (list2 != null && list2.length() > 0) {
							for (int i = 0; i < list2.length(); i++) {
								JSONObject item = list2.getJSONObject(i);
								if (item != null) {
									String d = item.getString("d");
									if (cengjiStr2.equals(d)) {
										JSONArray list3 = item.getJSONArray("s");
										if (list3 != null && list3.length() > 0) {
											for (int j = 0; j < list3.length(); j++) {
												JSONObject item3 = list3.getJSONObject(j);
												if (item3 != null) {
													String d3 = item3.getString("d");
													if (cengjiStr3.equals(d3)) {
														list = item3.getJSONArray("s");
														break;
													}
												}
											}
										}
										break;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msgWhat = UPDATE_4;
				}
				break;
			case 5:
				if (TextUtils.isEmpty(cengjiStr4)) {
					return;
				}else {
					try {
						// Level 5 follows levels 2, 3 and 4 in turn; any step with no match leaves
						// list null, so no picker opens.
						JSONArray list2 = mJsonData.getJSONArray("s");
						if (list2 != null && list2.length() > 0) {
							for (int i = 0; i < list2.length(); i++) {
								JSONObject item = list2.getJSONObject(i);
								if (item != null) {
									String d = item.getString("d");
									if (cengjiStr2.equals(d)) {
										JSONArray list3 = item.getJSONArray("s");
										if (list3 != null && list3.length() > 0) {
											for (int j = 0; j < list3.length(); j++) {
												JSONObject item3 = list3.getJSONObject(j);
												if (item3 != null) {
													String d3 = item3.getString("d");
													if (cengjiStr3.equals(d3)) {
														JSONArray list4 = item3.getJSONArray("s");
														if (list4 != null && list4.length() > 0) {
															for (int k = 0; k < list4.length(); k++) {
																JSONObject item4 = list4.getJSONObject(k);
																if (item4 != null) {
																	String d4 = item4.getString("d");
																	if (cengjiStr4.equals(d4)) {
																		list = item4.getJSONArray("s");
																		break;
																	}
																}
															}
														}
														break;
													}
												}
											}
										}
										break;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msgWhat = UPDATE_5;
				}
				break;

			// Levels above 5 find no list, so dataList stays empty and nothing is shown.
			default:
				break;
			}
			try {
				// Only the non-empty "d" texts of the found children become options.
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						if (item != null) {
							String d = item.getString("d");
							if (!TextUtils.isEmpty(d)) {
								dataList.add(d);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The chosen value comes back through mHandler with the level's own code.
			if (dataList.size() > 0) {
				//弹出显示列表
				Utils.alertDataPickerDialog(this, mHandler, msgWhat, dataList);
			}
		}
	}

	/**
	 * Builds the form rows for the chosen year and period and fills mViewList, mFirstDataList and
	 * mEducationalRecId; the caller must clear those first.
	 */
	private void setLlUserData() {
		// 缴费年度
		String year  = mTvYear.getText().toString();
		// 缴费时段
		String period = mTvTime.getText().toString();
		try {
			JSONArray keywordList = null;
			// Takes the first record that matches both year and period, then stops looking.
			if (mJsonArray != null && mJsonArray.length() > 0) {
				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject item = (JSONObject) mJsonArray.get(i);
					if (item != null) {
						// 年度
						String yearStr = item.getString("year");
						// 时段只在年度一致时读取
						if (year.equals(yearStr) && period.equals(item.getString("period"))) {
							mEducationalRecId = item.getString("educationalRecId");
							keywordList = (JSONArray) item.get("keywordList");
							break;
						}
					}
				}
			}
			// With no matching record or an empty keywordList no rows are added, though the
			// container was already made visible.
			if (keywordList!=null&&keywordList.length()>0) {
				boolean isSelectFlag = false;
				// Dropdowns are numbered 1, 2, 3... in the order they appear; text rows do not use
				// a number.
				int cengji = 1;
				for (int i = 0; i < keywordList.length(); i++) {
					JSONObject itemObj = keywordList.getJSONObject(i);
					if (itemObj!=null) {
						String type = itemObj.getString("keywordType");
						if ("10".equals(type)) {
							// Each dropdown row is inflated and added, and its TextView and
							// clickable row are kept for later lookups.
							View itemView = LayoutInflater.from(this).inflate(R.layout.activity_general_select_else_item_tv, null);
							LinearLayout llOut = (LinearLayout) itemView.findViewById(R.id.general_select_esle_item_tv_ll_out);
							TextView tvName = (TextView) itemView.findViewById(R.id.general_select_esle_item_tv_tv_name);
							tvName.setHint("请选择"+itemObj.getString("keywordName"));
							mLlUser.addView(itemView);
							Map<String, Object> itemMap = new HashMap<String, Object>();
							itemMap.put("keywordType", type);
							itemMap.put("view", tvName);
							itemMap.put("ll", llOut);
							itemMap.put("cengji", cengji+"");
							mViewList.add(itemMap);
							cengji = cengji + 1;
							// The first dropdown with a non-empty keywordEnum fills the level-1
							// options; later enums are skipped.
							if (!isSelectFlag) {
								JSONArray keywordEnum = itemObj.getJSONArray("keywordEnum");
								if (keywordEnum != null && keywordEnum.length() > 0) {
									for (int j = 0; j < keywordEnum.length(); j++) {
										String str = keywordEnum.getString(j);
										if (!TextUtils.isEmpty(str)) {
											mFirstDataList.add(str);
										}
									}
									isSelectFlag = true;
								}
							}
						}else if ("20".equals(type)) {
							// Text rows keep only their EditText, with no level and no click
							// target.
							View itemView = LayoutInflater.from(this).inflate(R.layout.activity_general_select_else_item_et, null);
							EditText etName = (EditText) itemView.findViewById(R.id.general_select_esle_item_tv_et_input);
							etName.setHint("请输入"+itemObj.getString("keywordName"));
							mLlUser.addView(itemView);
							Map<String, Object> itemMap = new HashMap<String, Object>();
							itemMap.put("keywordType", type);
							itemMap.put("view", etName);
							mViewList.add(itemMap);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses a dialog still showing, so it is not left on the window of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * 关闭进度条
	 */
	private void progressDialogFinish() {
		// Dismisses only a dialog that is showing, and drops the reference so a later call does
		// nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// Replaces the stored reference with the new dialog.
		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}
}
