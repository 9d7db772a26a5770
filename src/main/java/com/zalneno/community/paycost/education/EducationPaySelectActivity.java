/*
 * Runs a form where the user picks a city, school, class and term and types a number before
 * opening the education payment screen. The location client fills the city from the device
 * position at start. Tapping the city or school opens a list screen for a result, and a newly
 * chosen school starts a class-list request whose reply arrives on the handler. Class and term
 * choices come back from a picker dialog as handler messages. Each chosen code is kept in its
 * view's tag, and changing a choice clears everything below it so lower lists never belong to a
 * stale parent.
 */
package com.zalneno.community.paycost.education;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.selectcomm.CityListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教育缴费 选择
 */
public class EducationPaySelectActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private Handler mHandler;
	private ProgressDialog moProgressLoading;
	
	private LocationClient mLocationClient;
	private BDLocationListener myListener;
	private LinearLayout mLlBottom, mLlSchool, mLlClass, mLlYear;
	private TextView mTvCity, mTvSchool, mTvClass, mTvYear;
	private EditText mEtNum;
	private Button mBtnBottom;

	/**
	 * Full class entries from the last class-list reply, each holding className, classNo and its
	 * own yearList; used to refill terms when a class is picked.
	 */
	private ArrayList<Map<String, Object>> mClassAllList = new ArrayList<Map<String, Object>>();
	/**
	 * Only className and classNo of each entry, the shape the picker dialog reads through the
	 * "className" key.
	 */
	private ArrayList<Map<String, String>> mClassDataList = new ArrayList<Map<String, String>>();
	/**
	 * Terms of the currently chosen class; it stays empty until a class is picked, so the term row
	 * does nothing before then.
	 */
	private ArrayList<Map<String, String>> mYearDataList = new ArrayList<Map<String, String>>();
	
	/**
	 * UPDATE_CITY and UPDATE_SCHOOL are activity request codes, while UPDATE_CLASS and UPDATE_YEAR
	 * share the handler's switch with MsgTypes codes, so their values have to differ from those.
	 */
	private static final int UPDATE_CITY = 100;
	private static final int UPDATE_SCHOOL = 200;
	private static final int UPDATE_CLASS = 300;
	private static final int UPDATE_YEAR = 400;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_pay_select);
		
		mContext = this;
		setHandler();
		initView();
		setListener();
		// Location starts last, after initView, because its callback writes into mTvCity.
		setLocation();
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_CLASS_LIST_BY_SCHOOL_SUCCESS://获取班级列表成功
					progressDialogFinish();
					ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
					try {
						JSONObject retObj = (JSONObject) msg.obj;
						if (retObj != null) {
							JSONArray teamListJA = (JSONArray)retObj.get("teamList");
							if (teamListJA != null) {
								for (int i = 0; i < teamListJA.length(); i++) {
									JSONObject obj = (JSONObject)teamListJA.get(i);
									Map<String, Object> oneMap = new HashMap<String, Object>();
									
									// For grade "3" and team "2", className becomes "32" and
									// classNo becomes "3;2".
									oneMap.put("className", obj.getString("grade") + obj.getString("team"));//年级班级 显示用
									oneMap.put("classNo", obj.getString("grade") + ";" + obj.getString("team"));//年级号——班级号 传递后台用
									
									ArrayList<Map<String, String>> yearList = new ArrayList<Map<String,String>>();
									// Each term string serves as both the display name and the
									// code.
									JSONArray timeJA = (JSONArray)obj.get("term");
									if (timeJA != null) {
										for (int n = 0; n < timeJA.length(); n++) {
											String oneTime = (String)timeJA.get(n);
											Map<String, String> oneYear = new HashMap<String, String>();
											oneYear.put("yearName", oneTime);
											oneYear.put("yearNo", oneTime);
											yearList.add(oneYear);
										}
									}
									oneMap.put("yearList", yearList);
									
									retList.add(oneMap);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An empty reply changes nothing here; the lists were already emptied when the
					// school was chosen, so the class and term pickers stay closed.
					if(retList != null && retList.size() > 0) {
						mClassAllList.clear();
						mClassDataList.clear();
						mYearDataList.clear();
						mClassAllList.addAll(retList);
						for (Map<String, Object> oneMap : retList) {
							// Copies only the two string keys so the picker gets Map<String,
							// String> entries.
							Map<String, String> oneMap2 = new HashMap<String, String>();
							oneMap2.put("className", (String)oneMap.get("className"));
							oneMap2.put("classNo", (String)oneMap.get("classNo"));
							mClassDataList.add(oneMap2);
						}
					}
					break;
				case MsgTypes.GET_CLASS_LIST_BY_SCHOOL_FAILED:
					progressDialogFinish();
					// The failure case expects the message text in msg.obj.
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				case UPDATE_CLASS:
					// Expects one of the mClassDataList maps in msg.obj, from the picker opened
					// with UPDATE_CLASS in onClick.
					Map<String, String> classMap = (Map<String, String>)msg.obj;
					if (classMap != null) {
						String newClass = classMap.get("classNo");
						String oldClass = (String)mTvClass.getTag();
						// Picking the same class again keeps the chosen term. A different class
						// clears the term and loads terms from the mClassAllList entry whose
						// classNo matches.
						if (!newClass.equals(oldClass)) {
							mTvClass.setText(classMap.get("className"));
							mTvClass.setTag(newClass);
							mTvYear.setText("");
							mTvYear.setTag("");
							mYearDataList.clear();
							for (Map<String, Object> oneMap : mClassAllList) {
								if (newClass.equals((String)oneMap.get("classNo"))) {
									mYearDataList.addAll((ArrayList<Map<String, String>>)oneMap.get("yearList"));
									break;
								}
							}
						}
					}
					break;
				case UPDATE_YEAR:
					// Unlike the class, the term is always replaced with no comparison.
					Map<String, String> yearMap = (Map<String, String>)msg.obj;
					if (yearMap != null) {
						mTvYear.setText(yearMap.get("yearName"));
						mTvYear.setTag(yearMap.get("yearNo"));
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initView() {
		mLlBottom = (LinearLayout) findViewById(R.id.education_pay_select_ll_bottom);
		mLlSchool = (LinearLayout) findViewById(R.id.education_pay_select_ll_school);
		mLlClass = (LinearLayout) findViewById(R.id.education_pay_select_ll_class);
		mLlYear = (LinearLayout) findViewById(R.id.education_pay_select_ll_year);
		
		mTvCity = (TextView) findViewById(R.id.education_pay_select_tv_city);
		mTvSchool = (TextView) findViewById(R.id.education_pay_select_tv_school);
		mTvClass = (TextView) findViewById(R.id.education_pay_select_tv_class);
		mTvYear = (TextView) findViewById(R.id.education_pay_select_tv_year);
		
		mEtNum = (EditText) findViewById(R.id.education_pay_select_et_num);
		
		mBtnBottom = (Button) findViewById(R.id.education_pay_select_btn_ok);
	}
	
	private void setListener() {
		mTvCity.setOnClickListener(this);
		mLlSchool.setOnClickListener(this);
		mLlClass.setOnClickListener(this);
		mLlYear.setOnClickListener(this);
		mBtnBottom.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.education_pay_select_tv_city:
			Map<String, String> sendMap = new HashMap<String, String>();
			String cityName = mTvCity.getText().toString();
			// The placeholder text counts as no city, so the city list opens with an empty name.
			if ("选择城市".equals(cityName)) {
				cityName = "";
			}
			sendMap.put("cityName", cityName);
			Utils.gotoActivityForResult(EducationPaySelectActivity.this, CityListActivity.class, sendMap, UPDATE_CITY);
			break;
		case R.id.education_pay_select_ll_school:
			// The school list needs a real city name, so this row is ignored while the placeholder
			// shows.
			if (!"选择城市".equals(mTvCity.getText().toString())) {
				Map<String, String> sendSchoolMap = new HashMap<String, String>();
				sendSchoolMap.put("cityName", mTvCity.getText().toString());
				Utils.gotoActivityForResult(EducationPaySelectActivity.this, EducationPaySchoolListActivity.class, sendSchoolMap, UPDATE_SCHOOL);
			}
			break;
		case R.id.education_pay_select_ll_class:
			// Opens only once a class list has arrived; the term row below likewise waits for a
			// chosen class.
			if (mClassDataList.size() > 0) {
				Utils.alertDataPickerDialog(this, mHandler, UPDATE_CLASS, mClassDataList, "className");
			}
			break;
		case R.id.education_pay_select_ll_year:
			if (mYearDataList.size() > 0) {
				Utils.alertDataPickerDialog(this, mHandler, UPDATE_YEAR, mYearDataList, "yearName");
			}
			break;
		case R.id.education_pay_select_btn_ok:
			// Only the number and the term tag are checked. A non-empty term tag implies a school
			// and class were chosen, because choosing either one clears it.
			if (!TextUtils.isEmpty(mEtNum.getText().toString()) && !TextUtils.isEmpty((String)mTvYear.getTag())) {
				Map<String, String> map = new HashMap<String, String>();
				// Tags carry codes rather than display text: the school ID, a classNo such as
				// "3;2", and the term string.
				map.put("school", (String)mTvSchool.getTag());
				map.put("class", (String)mTvClass.getTag());
				map.put("year", (String)mTvYear.getTag());
				map.put("num", mEtNum.getText().toString());
				Utils.gotoActivity(this, EducationPayCostActivity.class, false, map);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the form as it is.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == UPDATE_CITY) {//返回到选择城市的界面
				String newCityName = data.getStringExtra("cityName");
				String oldCityName = mTvCity.getText().toString();
				// A new city resets the school, class and term; returning the same city keeps the
				// current choices.
				if (!newCityName.equals(oldCityName)) {
					mTvCity.setText(newCityName);
					mTvSchool.setText("");
					mTvSchool.setTag("");
					mTvClass.setText("");
					mTvClass.setTag("");
					mTvYear.setText("");
					mTvYear.setTag("");
					mClassAllList.clear();
					mClassDataList.clear();
					mYearDataList.clear();
				}
			} else if (requestCode == UPDATE_SCHOOL) {//返回到选择学校的界面
				String newSchool = data.getStringExtra("educationalID");
				String oldSchool = (String)mTvSchool.getTag();
				// Schools are compared by ID, so picking the same school again sends no request.
				if (!newSchool.equals(oldSchool)) {
					//显示发送请求
					mLlBottom.setVisibility(View.VISIBLE);
					mTvSchool.setText(data.getStringExtra("educationalName"));
					mTvSchool.setTag(data.getStringExtra("educationalID"));
					mTvClass.setText("");
					mTvClass.setTag("");
					mTvYear.setText("");
					mTvYear.setTag("");
					// progressDialogFinish closes this dialog in both the success and the failure
					// branch of the handler.
					showProgressDialog("正在加载...");
					Business.getClassListBySchool(mContext, mHandler, newSchool);//获取班级列表
					// Emptied here so classes from the old school cannot be picked while the new
					// list loads.
					mClassAllList.clear();
					mClassDataList.clear();
					mYearDataList.clear();
				}
			}
		}
	}
	
	/**
	 * 初始化定位
	 */
	private void setLocation() {
		mLocationClient = new LocationClient(mContext);
		myListener = new MyLocationListener();
		// The listener is registered before start so the first fix reaches it.
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		mOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		mOption.setIsNeedAddress(true);//返回的定位结果包含地址信息 设置定位参数
		mOption.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(mOption);
		mLocationClient.start(); // 调用此方法开始定位
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
		// Stopping the client ends location callbacks once the activity is gone.
		mLocationClient.stop();
	}
	 
	//关闭进度条
	private void progressDialogFinish() {
		// A dialog is dismissed and the field reset only while it is showing.
		if (null != moProgressLoading) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}

	//弹出进度条
	private void showProgressDialog(String message) {
		// The new dialog replaces whatever this field held.
		moProgressLoading = ProgressDialog.show(this, null, message);
	}
	
	/**
	 * Every fix overwrites the city text with the reported city. If none comes back it writes the
	 * placeholder, which onClick treats as no city. Each fix also closes any open progress dialog.
	 */
	private class MyLocationListener implements BDLocationListener {
		 
        @Override  
        public void onReceiveLocation(BDLocation location) {
        	progressDialogFinish();
            if (location != null && !TextUtils.isEmpty(location.getCity())) {
            	mTvCity.setText(location.getCity());
            } else {
            	mTvCity.setText("选择城市");
            }
           }  
     }  
}
