/*
 * Gathers a borrower's education and work details on a form, pre-fills it from the server and
 * sends it back. onCreate finds the views, wires the listeners, builds mHandler and asks Business
 * for the dropdown code tables and the province/city list. Every network reply comes back as a
 * Message to mHandler. The code-table reply fills the six dropdown adapters and only then requests
 * the saved education/work record, so stored codes can be turned into labels. Each dropdown
 * TextView keeps the chosen code in its tag and the label in its text; Next reads both, validates,
 * submits, and on success opens PerfectInformationTwoActivity.
 */
package com.zalneno.community.finance.borrowing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PerfectInformationThreeActivity extends BaseActivity {
		private Context mContext;
		private Button mBtnNext;//下一步
		private EditText mEtSchool;//学校
		private EditText mEtCompanyName;//公司名称
		private EditText mEtPostion;//职位
		private EditText mEtEmail;//邮箱
		private EditText mEtAddress;//公司地址
		private EditText mEtPhone;//公司电话
		
		private TextView mTvProvince;//省份
		private TextView mTvCity;//城市
		private ListView mLvProvince;
		private ListView mLvCity;
		private ProvinceAndCityAdapter mAdapterProvince;
		private ProvinceAndCityAdapter mAdapterCity;
		
		private TextView mTvEducation;//学历
		private TextView mTvType;//企业类型
		private TextView mTvIncome;//收入
		private TextView mTvIndustry;//企业行业
		private TextView mTvSize;//企业规模
		private TextView mTvYears;//工作年限
		
		private ListView mLvEducation;//学历
		private ListView mLvIncome;//收入
		private ListView mLvType;//类型
		private ListView mLvIndustry;//行业
		private ListView mLvSize;//规模
		private ListView mLvYears;//年限
		
		private BasicConstsAdapter mAdapterEducation;
		private BasicConstsAdapter mAdapterIncome;
		private BasicConstsAdapter mAdapterType;
		private BasicConstsAdapter mAdapterIndustry;
		private BasicConstsAdapter mAdapterSize;
		private BasicConstsAdapter mAdapterYears;
		
		/**
		 * The single dialog reference; showProgressDialog assigns it, and progressDialogFinish
		 * sets it back to null after dismissing.
		 */
		private ProgressDialog moProgressLoading;
		private Handler mHandler;
		
		/**
		 * Holds the server's "cityList" map, keyed by "code|name", only briefly. The province
		 * handler then replaces it with a map from province name to a JSONArray of city names, and
		 * the city listeners read that second form.
		 */
		private Map<String, Object> provinceAndCityMap;
		/**
		 * First collects the non-empty raw "code|name" keys, then is cleared and refilled with
		 * province names in code order for the province adapter.
		 */
		private ArrayList<String> provinceList;
		
		
		/**
		 * Each table maps a numbered code such as "01" to a label. These stay null until
		 * GET_BASICINFO_ARRAY_SUCESS arrives, and the saved-info prefill looks codes up in them.
		 */
		private	Map<String, String> mEducationMap;//学历的常量
		private	Map<String, String> mIncomeMap;//收入的常量
		private	Map<String, String> mTypeMap;//企业类型
		private	Map<String, String> mIndustryMap;//企业行业
		private	Map<String, String> mSizeMap;//企业规模
		private	Map<String, String> mYearsMap;//工作年限
				
				
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_perfect_information_three);
			mContext = this;
			
			// The order matters: listeners attach to views found by initView, and getNetData hands
			// over mHandler, so setHandler must run before any request is made.
			initView();
			
			setListener();
			setHandler();
			getNetData();
		}
		
		/**
		 * Both requests start behind one dialog, and the first reply of any kind dismisses it,
		 * because every handler case calls progressDialogFinish.
		 */
		private void getNetData() {
			showProgressDialog();
			//获取教育情况信息必要的数据
			Business.getBasicInfoArray(this, mHandler);
			//获取省市名称
			Business.getProvinceAndCity(this, mHandler);
		}

		@SuppressWarnings("unchecked")
		private void setHandler() {
			// The Handler is built without a Looper argument, so it binds to the thread running
			// onCreate, the main thread, which lets handleMessage update views directly.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MsgTypes.GET_BASICINFO_ARRAY_SUCESS:
						//企业信息当中的基础数据常量
						progressDialogFinish();
						// msg.obj is read as a map of six named tables. A missing key leaves that
						// field null, and mapToList then gives its adapter an empty list.
						Map<String, Object> map3 = (Map<String, Object>) msg.obj;
						if (map3 != null) {
							mEducationMap = (Map<String, String>) map3.get("degree");
							mIncomeMap = (Map<String, String>) map3.get("monthIncome");
							mTypeMap = (Map<String, String>) map3.get("companyType");
							mIndustryMap = (Map<String, String>) map3.get("companyTrades");
							mSizeMap = (Map<String, String>) map3.get("companyScale");
							mYearsMap = (Map<String, String>) map3.get("workingYear");
							
							//给每个类型的adpater添加数据
							mAdapterEducation.setData(mapToList(mEducationMap));
							mAdapterIncome.setData(mapToList(mIncomeMap));
							mAdapterType.setData(mapToList(mTypeMap));
							mAdapterIndustry.setData(mapToList(mIndustryMap));
							mAdapterSize.setData(mapToList(mSizeMap));
							mAdapterYears.setData(mapToList(mYearsMap));
							
							//获取教育就业信息
							Business.getEducationWorkInfo(mContext, mHandler);
						}
						break;
					case MsgTypes.GET_BASICINFO_ARRAY_FAILED:
						progressDialogFinish();
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
					case MsgTypes.GET_PROVINCE_AND_CITY_SUCESS:
						//获取省市列表
						progressDialogFinish();
						Map<String,Object> provinceAndCityMap2 = (Map<String,Object>)msg.obj;
						if (provinceAndCityMap2 != null) {
							// The values under "cityList" are later cast to JSONArray, and the
							// keys are split on "|" into a code and a province name.
							provinceAndCityMap = (Map<String, Object>) provinceAndCityMap2.get("cityList");
							provinceList = new ArrayList<String>();
							if (provinceAndCityMap != null) {
								//封装省市到数据结构
								Set<String> keysProvince = provinceAndCityMap.keySet();
								Iterator<String> iterator = keysProvince.iterator();
								while (iterator.hasNext()) {
									String key = iterator.next();
									if (!TextUtils.isEmpty(key)) {
										provinceList.add(key);
									}
								}
								
								Map<String,String> mapProvince = new HashMap<String,String>();
								Map<String,Object> mapProvinceAndCity = new HashMap<String,Object>();
								for (String value : provinceList) {
									// For a key "03|A", mapProvince gets "03" -> "A" and
									// mapProvinceAndCity gets "A" -> that key's city array, so
									// later lookups use the bare name.
									String[] values = value.split("\\|");
									mapProvince.put(values[0], values[1]);
									mapProvinceAndCity.put(values[1], provinceAndCityMap.get(value));
								}
								provinceAndCityMap = mapProvinceAndCity;
								
								//按编号顺序填充省份适配器
								provinceList.clear();
								// Names are rebuilt by code, with zero padding below 10. For three
								// provinces this reads "01", "02" and "03". A code outside that
								// run is skipped, and a gap in the run adds the null that
								// HashMap.get returns.
								for (int i = 1; i <= mapProvince.size(); i++) {
									if (i < 10) {
										provinceList.add(mapProvince.get("0"+i));
									}else{
										provinceList.add(mapProvince.get(""+i));
									}
								}
								mAdapterProvince.setData(provinceList);
							}
						}
						break;
					case MsgTypes.GET_PROVINCE_AND_CITY_FAILED:
						progressDialogFinish();
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
					case MsgTypes.GET_EDUCATION_WORK_INFO_SUCESS:
						//获取教育和就业信息成功后
						progressDialogFinish();
						Map<String, String> mapeducationWork = (Map<String, String>) msg.obj;
						if (mapeducationWork != null) {
							String education = mapeducationWork.get("education");
							String schoolName = mapeducationWork.get("schoolName");
							String companyName = mapeducationWork.get("companyName");
							String position = mapeducationWork.get("position");
							String income = mapeducationWork.get("income");
							String workMail = mapeducationWork.get("workMail");
							String workCity = mapeducationWork.get("workCity");
							String companyType = mapeducationWork.get("companyType");
							String companyAddress = mapeducationWork.get("companyAddress");
							String companyBusiness = mapeducationWork.get("companyBusiness");
							String personNumber = mapeducationWork.get("personNumber");
							String workYears = mapeducationWork.get("workYears");
							String companyPhone = mapeducationWork.get("companyPhone");
							
							// workCity is stored as "province|city", the same form the Next button
							// builds, and splitting it fills both TextViews.
							if (!TextUtils.isEmpty(workCity)&&workCity.contains("|")) {
								String[] valueCity = workCity.split("\\|");
								if (valueCity.length > 0) {
									mTvProvince.setText(valueCity[0]);
									mTvCity.setText(valueCity[1]);
								}
							}
							// Each text field is written only when the saved value is non-empty,
							// so a blank server value never clears the field.
							if (!TextUtils.isEmpty(schoolName)) {
								mEtSchool.setText(schoolName);
							}
							if (!TextUtils.isEmpty(companyName)) {
								mEtCompanyName.setText(companyName);
							}
							if (!TextUtils.isEmpty(position)) {
								mEtPostion.setText(position);
							}
							if (!TextUtils.isEmpty(workMail)) {
								mEtEmail.setText(workMail);
							}
							if (!TextUtils.isEmpty(companyAddress)) {
								mEtAddress.setText(companyAddress);
							}
							if (!TextUtils.isEmpty(companyPhone)) {
								mEtPhone.setText(companyPhone);
							}
							
							// For each dropdown the tag gets the saved code that is sent back on
							// submit, and the text gets its label from the matching table loaded
							// earlier.
							if (!TextUtils.isEmpty(education)) {
								mTvEducation.setTag(education);
								mTvEducation.setText(mEducationMap.get(education));
							}
							if (!TextUtils.isEmpty(income)) {
								mTvIncome.setTag(income);
								mTvIncome.setText(mIncomeMap.get(income));
							}
							if (!TextUtils.isEmpty(companyType)) {
								mTvType.setTag(companyType);
								mTvType.setText(mTypeMap.get(companyType));
							}
							if (!TextUtils.isEmpty(companyBusiness)) {
								mTvIndustry.setTag(companyBusiness);
								mTvIndustry.setText(mIndustryMap.get(companyBusiness));
							}
							if (!TextUtils.isEmpty(personNumber)) {
								mTvSize.setTag(personNumber);
								mTvSize.setText(mSizeMap.get(personNumber));
							}
							if (!TextUtils.isEmpty(workYears)) {
								mTvYears.setTag(workYears);
								mTvYears.setText(mYearsMap.get(workYears));
							}
						}
						break;
					case MsgTypes.GET_EDUCATION_WORK_INFO_FAILED:
						progressDialogFinish();
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
						
					case MsgTypes.UPDATE_EDUCATION_WORK_INFO_SUCESS:
						progressDialogFinish();
						// The false and null arguments are passed to Utils.gotoActivity as they
						// stand. This only runs after the update request reports success.
						Utils.gotoActivity(PerfectInformationThreeActivity.this, PerfectInformationTwoActivity.class, false, null);
						break;
					case MsgTypes.UPDATE_EDUCATION_WORK_INFO_FAILED:
						progressDialogFinish();
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
					default:
						break;
					}
				}

				
			};
		}
		
		/**
		 * Turns a code table into a list of one-entry maps ordered by code. A table of size 12 is
		 * read as "01" to "09", then "10", "11" and "12". Each entry keeps its code as the key so
		 * setListviewItemClick can recover it. A null table yields an empty list. Keys outside
		 * this run are left out, and a missing key gives an entry with a null value.
		 */
		private ArrayList<Map<String,String>> mapToList(Map<String,String> map){
			ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
			if (map != null) {
				for (int i = 1; i <= map.size(); i++) {
					Map<String,String> map2 = new HashMap<String,String>();
					if (i < 10) {
						map2.put("0"+i, map.get("0"+i));
					}else{
						map2.put(""+i, map.get(""+i));
					}
					list.add(map2);
				}
				return list;
			}
			return list;
		}
		
		/**
		 * Returns true after showing errorText when text is null or empty, so callers go on only
		 * when it returns false.
		 */
		private boolean toastErrorText(String text,String errorText){
			boolean boo = false;
			if (TextUtils.isEmpty(text)) {
				CustomToast.showToast(mContext, errorText, 1000);
				boo = true;
			}
			return boo;
		}
		
		private void setListener() {
			mBtnNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!Utils.isFastDoubleClick()) {
						// The dropdown values are read from tags, so they are codes rather than
						// labels. A tag stays null until the user picks an item or the prefill
						// sets it, so optional codes such as type or years can reach the update as
						// null.
						String education = (String) mTvEducation.getTag();
						
						String school = mEtSchool.getText().toString();
						String company = mEtCompanyName.getText().toString();
						String position = mEtPostion.getText().toString();
						String income = (String)mTvIncome.getTag();
						String mail = mEtEmail.getText().toString();
						
						String province = mTvProvince.getText().toString();
						String city = mTvCity.getText().toString();
						
						String address = mEtAddress.getText().toString();
						String type = (String)mTvType.getTag();
						String industry = (String)mTvIndustry.getTag();
						String size = (String)mTvSize.getTag();
						String years = (String)mTvYears.getTag();
						
						String phone = mEtPhone.getText().toString();
						
						//处理错误信息
						if (!toastErrorText(company, "请输入公司名称") 
								&& !toastErrorText(position, "请输入职位")){
								if (!toastErrorText(income, "请选择月收入")) {
									if (!TextUtils.isEmpty(mail)&&!Utils.isEmailString(mail)) {
										CustomToast.showToast(mContext, "邮箱格式不正确", 1000);
										return;
									}
									
									if (!TextUtils.isEmpty(province)&&TextUtils.isEmpty(city)) {
										CustomToast.showToast(mContext, "请选择工作城市", 1000);
										return;
									}
									
									
									
									// The dialog opens only after every check passes, so no dialog
									// is left open when validation returns early.
									showProgressDialog();
									// workCity stays empty unless both parts are set. Otherwise it
									// becomes "province|city", the form the prefill parses.
									String workCity = "";
									if (!TextUtils.isEmpty(province)&&!TextUtils.isEmpty(city)) {
										workCity = province + "|" +city;
									}
									Business.updateEducationWorkInfo(mContext, mHandler, 
											education, school, company, position, income, mail, workCity,
											type, address, industry, size, years, phone);
								}
							}
					}
				}
			});
			
			// The province list uses the generic toggle because its adapter is filled at load
			// time. The city needs its own listener because its adapter can still be empty until a
			// province is chosen.
			setListShowOrGone(mTvProvince, mLvProvince);
			mTvCity.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When the list has rows it opens at once. When it is empty, rows are first
					// built from the shown province's JSONArray. The height is count * (40dp in px
					// + 1), so 5 cities at density 2 give 5 * (80 + 1) = 405 px, enough to list
					// every row.
					if (!mLvCity.isShown()) {
						if (mLvCity.getAdapter().getCount()>0) {
							ViewGroup.LayoutParams layoutParams = mLvCity.getLayoutParams();
							layoutParams.height = mLvCity.getAdapter().getCount() 
									* (Utils.dip2px(mContext, 40)+1);
							mLvCity.setLayoutParams(layoutParams);
							mLvCity.setVisibility(View.VISIBLE);
							mTvCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
						}else{
							//根据选择的省初始化市的adapter
							String textProvince = mTvProvince.getText().toString();
							if (!TextUtils.isEmpty(textProvince)&&provinceAndCityMap!=null) {
								JSONArray jsonArray = (JSONArray) provinceAndCityMap.get(textProvince);
								ArrayList<String> list = new ArrayList<String>();
								// Empty strings in the array are skipped, and a JSONException on
								// one index is printed while the loop goes on to the next.
								for (int i = 0; i < jsonArray.length(); i++) {
									try {
										String obj = (String) jsonArray.get(i);
										if (!TextUtils.isEmpty(obj)) {
											list.add(obj);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								mAdapterCity.setData(list);
								ViewGroup.LayoutParams layoutParams = mLvCity.getLayoutParams();
								layoutParams.height = mLvCity.getAdapter().getCount() 
										* (Utils.dip2px(mContext, 40)+1);
								mLvCity.setLayoutParams(layoutParams);
								mLvCity.setVisibility(View.VISIBLE);
								mTvCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
							}
						}
					}else{
						// Tapping while the list is open hides it and swaps the arrow background
						// back to the down state.
						mLvCity.setVisibility(View.GONE);
						mTvCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
					}
				}
			});
			mLvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String text = mAdapterProvince.getItem(position);
					String textBefore = mTvProvince.getText().toString();
					// The city is cleared only when the province really changes, so picking the
					// same province again keeps an earlier or prefilled city.
					if (!textBefore.equals(text)) {
						mTvCity.setText("");
					}
					mTvProvince.setText(text);
					mLvProvince.setVisibility(View.GONE);
					mTvProvince.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
					
					
					//根据省的选择刷新市的适配器
					if (!TextUtils.isEmpty(text)&&provinceAndCityMap!=null) {
						JSONArray jsonArray = (JSONArray) provinceAndCityMap.get(text);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								String obj = (String) jsonArray.get(i);
								if (!TextUtils.isEmpty(obj)) {
									list.add(obj);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mAdapterCity.setData(list);
					}
				}
			});
			
			mLvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the city name is stored; it is joined with the province on submit.
					String text = mAdapterCity.getItem(position);
					mTvCity.setText(text);
					mLvCity.setVisibility(View.GONE);
					mTvCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				}
			});

			setListShowOrGone(mTvEducation, mLvEducation);
			setListShowOrGone(mTvIncome, mLvIncome);
			setListShowOrGone(mTvType, mLvType);
			setListShowOrGone(mTvIndustry, mLvIndustry);
			setListShowOrGone(mTvSize, mLvSize);
			setListShowOrGone(mTvYears, mLvYears);
			
			
			setListviewItemClick(mTvEducation, mLvEducation, mAdapterEducation);
			setListviewItemClick(mTvIncome, mLvIncome, mAdapterIncome);
			setListviewItemClick(mTvType, mLvType, mAdapterType);
			setListviewItemClick(mTvIndustry, mLvIndustry, mAdapterIndustry);
			setListviewItemClick(mTvSize, mLvSize, mAdapterSize);
			setListviewItemClick(mTvYears, mLvYears, mAdapterYears);
		}

		/** 选中列表项后把文字和编号写到对应的TextView上并收起列表 */
		private void setListviewItemClick(final TextView tv, final ListView list, final BasicConstsAdapter adapter) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each row is a one-entry map made by mapToList, so its only key is the code.
					// The code goes to the tag for submission and the label to the text.
					Map<String, String> map = adapter.getItem(position);
					Iterator<String> iterator = map.keySet().iterator();
					String key = iterator.next();
					String text = map.get(key);
					tv.setText(text);
					tv.setTag(key);
					list.setVisibility(View.GONE);
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				}
			});
		}

		/** 点击TextView时展开或收起对应的列表 */
		private void setListShowOrGone(final TextView tv, final ListView list) {
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isShown is true only when the list and all its ancestors are visible. The
					// list opens only if the adapter has rows, so a tap before the data arrives
					// does nothing. The height uses the same count * (40dp + 1 px) formula as the
					// city list.
					if (!list.isShown()) {
						if (list.getAdapter().getCount()>0) {
							ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
							layoutParams.height = list.getAdapter().getCount() 
									* (Utils.dip2px(mContext, 40)+1);
							list.setLayoutParams(layoutParams);
							list.setVisibility(View.VISIBLE);
							tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
						}
					}else{
						list.setVisibility(View.GONE);
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
					}
				}
			});
		}
		
		private void initView() {
			mBtnNext = (Button) findViewById(R.id.perfect_info_three_btn_next);
			mEtSchool = (EditText) findViewById(R.id.perfect_info_three_et_school);
			mEtCompanyName = (EditText) findViewById(R.id.perfect_info_three_et_company);
			mEtPostion = (EditText) findViewById(R.id.perfect_info_three_et_position);
			mEtEmail = (EditText) findViewById(R.id.perfect_info_three_et_email);
			mEtAddress = (EditText) findViewById(R.id.perfect_info_three_et_address);
			mEtPhone = (EditText) findViewById(R.id.perfect_info_three_et_phone);
			
			mTvProvince = (TextView) findViewById(R.id.perfect_info_three_tv_job_province);
			mTvCity = (TextView) findViewById(R.id.perfect_info_three_tv_job_city);
			mLvProvince = (ListView) findViewById(R.id.perfect_info_three_lv_job_province);
			mLvCity = (ListView) findViewById(R.id.perfect_info_three_lv_job_city);
			// Every adapter starts with null data and is attached now. It is filled later through
			// setData from the handler or the province listener.
			mAdapterProvince = new ProvinceAndCityAdapter(mContext, null);
			mAdapterCity = new ProvinceAndCityAdapter(mContext, null);
			mLvProvince.setAdapter(mAdapterProvince);
			mLvCity.setAdapter(mAdapterCity);
			
			mTvEducation = (TextView) findViewById(R.id.perfect_info_three_tv_xueli);
			mTvIncome = (TextView) findViewById(R.id.perfect_info_three_tv_income);
			mTvType = (TextView) findViewById(R.id.perfect_info_three_tv_type);
			mTvIndustry = (TextView) findViewById(R.id.perfect_info_three_tv_industry);
			mTvSize = (TextView) findViewById(R.id.perfect_info_three_tv_size);
			mTvYears = (TextView) findViewById(R.id.perfect_info_three_tv_year);
			
			mLvEducation = (ListView) findViewById(R.id.perfect_info_three_lv_xueli);
			mLvIncome = (ListView) findViewById(R.id.perfect_info_three_lv_income);
			mLvType = (ListView) findViewById(R.id.perfect_info_three_lv_type);
			mLvIndustry = (ListView) findViewById(R.id.perfect_info_three_lv_industry);
			mLvSize = (ListView) findViewById(R.id.perfect_info_three_lv_size);
			mLvYears = (ListView) findViewById(R.id.perfect_info_three_lv_year);
			mAdapterEducation = new BasicConstsAdapter(mContext, null);
			mLvEducation.setAdapter(mAdapterEducation);
			mAdapterIncome = new BasicConstsAdapter(mContext, null);
			mLvIncome.setAdapter(mAdapterIncome);
			mAdapterType = new BasicConstsAdapter(mContext, null);
			mLvType.setAdapter(mAdapterType);
			mAdapterIndustry = new BasicConstsAdapter(mContext, null);
			mLvIndustry.setAdapter(mAdapterIndustry);
			mAdapterSize = new BasicConstsAdapter(mContext, null);
			mLvSize.setAdapter(mAdapterSize);
			mAdapterYears = new BasicConstsAdapter(mContext, null);
			mLvYears.setAdapter(mAdapterYears);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Dismissing here keeps a dialog that is still waiting on a reply from staying up over
			// an activity that has been destroyed.
			progressDialogFinish();
		}
		
		
		/** 打开等待对话框 */
		private void showProgressDialog() {
			// ProgressDialog.show creates and displays the dialog in one call with no title, and
			// it cannot be cancelled by the user through this call.
			moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
		}

		/** 关闭等待对话框 */
		private void progressDialogFinish() {
			// Can be called many times: after the first dismissal the reference is null, so later
			// replies and onDestroy skip the dismiss.
			if (moProgressLoading != null && moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();// 隐藏对话框
				moProgressLoading = null;
			}
		}
}
