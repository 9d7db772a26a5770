/*
 * Collects the first page of a borrower's personal details (name, ID number, birth date, sex,
 * phone, native place, household registration and address) and sends them to the server. On start
 * it asks the server for the saved user info and the province–city table at the same time, and one
 * shared Handler receives both replies and the later save reply. The province table is turned into
 * a map from province name to city array, which the four dropdown lists read when a province is
 * picked or a city box is tapped. A successful save opens PerfectInformationThreeActivity.
 */
package com.zalneno.community.finance.borrowing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

/**
 * 完善个人信息1
 */
public class PerfectInformationOneActivity extends BaseActivity {
	/**
	 * Set to this activity in onCreate, and used as the Context for toasts, the progress dialog
	 * and the adapters.
	 */
	private Context mContext;

	private EditText mEtName;			//姓名
	private EditText mEtCertNo;			//身份证号
	private EditText mEtPhone;			//手机号
	private EditText mEtSex;			//性别
	private EditText mEtBirthDay;		//出生日期
	private EditText mEtAddress;		//居住地址

	private Button mBtnNext;			//下一步

	private TextView mTvJgProvince;		//籍贯-省
	private TextView mTvJgCity;			//籍贯-市
	private TextView mTvHkProvince;		//户口-省
	private TextView mTvHkCity;			//户口-市

	private ListView mLvJgProvince;		//籍贯-省列表
	private ListView mLvJgCity;			//籍贯-市列表
	private ListView mLvHkProvince;		//户口-省列表
	private ListView mLvHkCity;			//户口-市列表

	private ProvinceAndCityAdapter mAdapterJgProvince;		//籍贯-省 列表适配器
	private ProvinceAndCityAdapter mAdapterJgCity;			//籍贯-市 列表适配器
	private ProvinceAndCityAdapter mAdapterHkProvince;		//户口-省 列表适配器
	private ProvinceAndCityAdapter mAdapterHkCity;			//户口-市 列表适配器

	private ProgressDialog moProgressLoading;

	/**
	 * After the province reply is handled, this maps province name to a JSONArray of city names,
	 * because the click handlers cast each value that way. It stays null until then, and every
	 * city lookup checks for that.
	 */
	private Map<String, Object> provinceAndCityMap;			//省市列表
	/**
	 * Province names in code order, shared by both province adapters.
	 */
	private ArrayList<String> provinceList;					//省列表

	private Handler mHandler;

	/**
	 * The server's isAuth value, kept only so that it can be sent back unchanged with the save
	 * request.
	 */
	private String mIsAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information_one);

		mContext = this;

		initView();
		setListener();
		setHandler();
		// setHandler must run before getNetData because both Business calls are given mHandler.
		// initView must run before setListener, since the listeners attach to the views it finds.
		getNetData();
	}

	/**
	 * 请求数据
	 */
	private void getNetData(){
		// The two requests share one dialog, and whichever reply comes first closes it.
		showProgressDialog();
		Business.getPersonLoanUserInfo(this, mHandler);
		Business.getProvinceAndCity(this, mHandler);
	}

	private void setHandler() {
		// Every server reply for this screen comes through here. Each case closes the dialog
		// first, and each failure case shows msg.obj as a toast.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case MsgTypes.UPDATE_PERSON_LOAN_USER_INFO_SUCESS: // 完成个人信息
						progressDialogFinish();
						Utils.gotoActivity(PerfectInformationOneActivity.this, PerfectInformationThreeActivity.class, false, null);
						break;
					case MsgTypes.UPDATE_PERSON_LOAN_USER_INFO_FAILED: // 完成个人信息失败
						progressDialogFinish();
						CustomToast.showToast(mContext,(String)msg.obj, 1000);
						break;
					case MsgTypes.GET_PERSON_LOAN_USER_INFO_SUCESS: // 查询个人信息
						progressDialogFinish();
						Map<String, String> infoMap = (Map<String, String>)msg.obj;
						if (infoMap != null) {
							// If isAuth is missing it stays null, and the submit handler then
							// sends an empty string instead.
							mIsAuth = infoMap.get("isAuth");
							String realName = infoMap.get("realName");
							String certCode = infoMap.get("certCode");
							String place = infoMap.get("place");
							String houseAddress = infoMap.get("houseAddress");
							String familyAddress = infoMap.get("familyAddress");
							if (!TextUtils.isEmpty(realName)) {
								mEtName.setText(realName);
								// A name that came from the server is locked, so the user cannot
								// change it. The same applies to the ID number below.
								mEtName.setEnabled(false);
							}
							if (!TextUtils.isEmpty(certCode)) {
								mEtCertNo.setText(certCode);
								mEtCertNo.setEnabled(false);
							}
							if (!TextUtils.isEmpty(familyAddress)) {
								mEtAddress.setText(familyAddress);
							}
							// Place is stored as "province|city", the same format the submit
							// handler builds, so the two halves go straight back into the two
							// dropdown boxes.
							if (!TextUtils.isEmpty(place) && place.contains("|")) {
								String[] placeStrs = place.split("\\|");
								if (placeStrs.length > 1) {
									mTvJgProvince.setText(placeStrs[0]);
									mTvJgCity.setText(placeStrs[1]);
								}
							}
							if (!TextUtils.isEmpty(houseAddress) && houseAddress.contains("|")) {
								String[] houseStrs = houseAddress.split("\\|");
								if (houseStrs.length > 1) {
									mTvHkProvince.setText(houseStrs[0]);
									mTvHkCity.setText(houseStrs[1]);
								}
							}
						}
						break;
					case MsgTypes.GET_PERSON_LOAN_USER_INFO_FAILED: // 查询个人信息失败
						progressDialogFinish();
						CustomToast.showToast(mContext,(String)msg.obj, 1000);
						break;
					case MsgTypes.GET_PROVINCE_AND_CITY_SUCESS:// 获取省市
						progressDialogFinish();
						Map<String, Object> provinceMap = (Map<String, Object>) msg.obj;
						if (provinceMap == null) {
							break;
						}
						// The reply's "cityList" entry holds keys of the form "code|province".
						provinceAndCityMap = ((Map<String, Object>)provinceMap.get("cityList"));
						provinceList = new ArrayList<String>();
						if (provinceAndCityMap != null) {
							// Empty keys are skipped before the keys are split.
							Set<String> provinceKeySet = provinceAndCityMap.keySet();
							Iterator<String> it = provinceKeySet.iterator();
							while (it.hasNext()) {
								String str = it.next();
								if (!TextUtils.isEmpty(str)) {
									provinceList.add(str);
								}
							}
							// 键为"编号|省名": 编号->省名, 省名->城市列表
							Map<String, String> proviceKeyMap = new HashMap<String, String>();
							Map<String, Object> proviceValueMap = new HashMap<String, Object>();
							for (String strKey : provinceList) {
								String[] strArr = strKey.split("\\|");
								proviceKeyMap.put(strArr[0], strArr[1]);
								proviceValueMap.put(strArr[1], provinceAndCityMap.get(strKey));
							}
							// From here on the map is keyed by province name instead of
							// "code|province", which is what the dropdown click handlers look up.
							provinceAndCityMap = proviceValueMap;
							provinceList.clear();
							// Rebuilds the list in code order by making the codes again. With 34
							// provinces it asks for "01" to "09" with a leading zero, then "10" to
							// "34", so the codes must have two digits and run from 01 with no
							// gaps.
							for (int i = 1; i <= proviceKeyMap.size(); i++) {
								if (i < 10) {
									provinceList.add(proviceKeyMap.get("0" + i));
								} else {
									provinceList.add(proviceKeyMap.get(i + ""));
								}
							}

							// Only the province adapters are filled here. City adapters get their
							// data only after a province is chosen or a city box is tapped.
							mAdapterJgProvince.setData(provinceList);//展示在籍贯 省的下拉控件
							mAdapterHkProvince.setData(provinceList);//展示在户口 省的下拉控件
						}
						break;
					case MsgTypes.GET_PROVINCE_AND_CITY_FAILED: // 获取省市失败
						progressDialogFinish();
						CustomToast.showToast(mContext,(String)msg.obj, 1000);
						break;
					default:
						break;
				}
			}
		};
	}

	private void setListener() {
		mEtCertNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strCertCode = s.toString();
				// Birth date and sex are derived only for an 18-character ID that Utils.isCertCode
				// accepts. Any other text clears both fields.
				if (strCertCode.length() == 18 && Utils.isCertCode(strCertCode)) {
					// Characters 6 to 13 hold the birth date. If they are "19900307", the field
					// shows "1990-03-07".
					mEtBirthDay.setText(strCertCode.substring(6, 10) + "-" + strCertCode.substring(10, 12) + "-" + strCertCode.substring(12, 14));
					String stsexCode = strCertCode.substring(16, 17);
					// Character 16 decides sex. An even digit such as 4 gives 女, and an odd digit
					// such as 3 gives 男.
					if (Integer.parseInt(stsexCode)%2 ==0) {
						mEtSex.setText("女");
					} else {
						mEtSex.setText("男");
					}
				} else {
					mEtSex.setText("");
					mEtBirthDay.setText("");
				}
			}
		});

		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extra taps that Utils.isFastDoubleClick reports are ignored, so one form does
				// not send several update requests.
				if(Utils.isFastDoubleClick()) {
					return;
				}

				String strName = mEtName.getText().toString();
				String strCertCode = mEtCertNo.getText().toString();
				String strBirth = mEtBirthDay.getText().toString();
				String strJgProvince = mTvJgProvince.getText().toString();
				String strJgCity = mTvJgCity.getText().toString();
				String strHkProvince = mTvHkProvince.getText().toString();
				String strHkCity = mTvHkCity.getText().toString();
				String strAddress = mEtAddress.getText().toString();

				// The checks stop at the first error and show its toast. Phone and sex are never
				// checked: phone comes from saved config and sex is derived from the ID.
				if (toastErrorText(strName, "请输入姓名"))
					return;
				if (toastErrorText(strCertCode, "请输入身份证号"))
					return;
				if (!Utils.isCertCode(strCertCode)) {
					CustomToast.showToast(mContext, "身份证号格式不正确", 1000);
					return;
				}
				if (toastErrorText(strBirth, "请输入身份证号"))
					return;
				// Native place and household registration are optional, but a province without a
				// city is rejected.
				if(!TextUtils.isEmpty(strJgProvince) && TextUtils.isEmpty(strJgCity)) {
					CustomToast.showToast(mContext, "请选择籍贯", 1000);
					return;
				}
				if(!TextUtils.isEmpty(strHkProvince) && TextUtils.isEmpty(strHkCity)) {
					CustomToast.showToast(mContext, "请选择户口所在地", 1000);
					return;
				}

				showProgressDialog();
				// Sent as "province|city" only when both parts are set, and as "" otherwise. This
				// matches the split done when the saved info is loaded.
				String place = "";
				if (!TextUtils.isEmpty(strJgProvince) && !TextUtils.isEmpty(strJgCity)) {
					place = strJgProvince+"|"+strJgCity;
				}
				String houseAddress = "";
				if (!TextUtils.isEmpty(strHkProvince) && !TextUtils.isEmpty(strHkCity)) {
					houseAddress = strHkProvince+"|"+strHkCity;
				}
				String isAuth = "";
				if (!TextUtils.isEmpty(mIsAuth)) {
					isAuth = mIsAuth;
				}
				// The reply comes back as UPDATE_PERSON_LOAN_USER_INFO_SUCESS or FAILED to
				// mHandler, where the dialog shown above is closed.
				Business.updatePersonLoanUserInfo(mContext, mHandler, strName, strCertCode, isAuth, strBirth, place, houseAddress, strAddress);
			}
		});

		// Province boxes only toggle their list. City boxes use their own listeners below, because
		// they may need to build the list first.
		setListShowOrGone(mTvJgProvince, mLvJgProvince);
		setListShowOrGone(mTvHkProvince, mLvHkProvince);

		mTvJgCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping toggles the list. A shown list is hidden and the arrow background turns
				// back to "down".
				if (!mLvJgCity.isShown()) {
					// If the city adapter already has rows, for example from a province pick, it
					// is shown as it is.
					if (mLvJgCity.getAdapter().getCount()>0) {
						ViewGroup.LayoutParams lp =  mLvJgCity.getLayoutParams();
						// Height is the row count times (the 40 passed through Utils.dip2px, plus
						// 1). With 5 cities and a converted value of 80, that is 5 × 81 = 405.
						lp.height = mLvJgCity.getAdapter().getCount()*(Utils.dip2px(mContext, 40.0F)+1);
						mLvJgCity.setLayoutParams(lp);
						mLvJgCity.setVisibility(View.VISIBLE);
						mTvJgCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
					} else {
						// No cities are loaded yet, so the list is built from the province text.
						// This covers a province filled in from saved user info, where no province
						// item was ever clicked.
						String proviceName = mTvJgProvince.getText().toString();
						if (!TextUtils.isEmpty(proviceName) && provinceAndCityMap!=null) {
							// The value is cast to JSONArray, matching the shape stored in
							// provinceAndCityMap.
							JSONArray cityArray = (JSONArray)provinceAndCityMap.get(proviceName);
							ArrayList<String> cityList=new ArrayList<String>();
							for (int i = 0; i < cityArray.length(); i++) {
								try {
									String cityName = (String)cityArray.get(i);
									if (!TextUtils.isEmpty(cityName)) {
										cityList.add(cityName);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mAdapterJgCity.setData(cityList);//展示在籍贯 市的下拉控件
							ViewGroup.LayoutParams lp =  mLvJgCity.getLayoutParams();
							lp.height = mLvJgCity.getAdapter().getCount()*(Utils.dip2px(mContext, 40.0F)+1);
							mLvJgCity.setLayoutParams(lp);
							mLvJgCity.setVisibility(View.VISIBLE);
							mTvJgCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
						}
					}
				} else {
					mLvJgCity.setVisibility(View.GONE);
					mTvJgCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				}
			}
		});
		// Same toggle-or-build logic as the native-place city box, applied to the household city
		// list.
		mTvHkCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mLvHkCity.isShown()) {
					if (mLvHkCity.getAdapter().getCount()>0) {
						ViewGroup.LayoutParams lp =  mLvHkCity.getLayoutParams();
						lp.height = mLvHkCity.getAdapter().getCount()*(Utils.dip2px(mContext, 40.0F)+1);
						mLvHkCity.setLayoutParams(lp);
						mLvHkCity.setVisibility(View.VISIBLE);
						mTvHkCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
					} else {
						String proviceName = mTvHkProvince.getText().toString();
						if (!TextUtils.isEmpty(proviceName) && provinceAndCityMap!=null) {
							JSONArray cityArray = (JSONArray)provinceAndCityMap.get(proviceName);
							ArrayList<String> cityList=new ArrayList<String>();
							for (int i = 0; i < cityArray.length(); i++) {
								try {
									String cityName = (String)cityArray.get(i);
									if (!TextUtils.isEmpty(cityName)) {
										cityList.add(cityName);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mAdapterHkCity.setData(cityList);//展示在户口 市的下拉控件
							ViewGroup.LayoutParams lp =  mLvHkCity.getLayoutParams();
							lp.height = mLvHkCity.getAdapter().getCount()*(Utils.dip2px(mContext, 40.0F)+1);
							mLvHkCity.setLayoutParams(lp);
							mLvHkCity.setVisibility(View.VISIBLE);
							mTvHkCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
						}
					}
				} else {
					mLvHkCity.setVisibility(View.GONE);
					mTvHkCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				}
			}
		});

		mLvJgProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String proviceName = mAdapterJgProvince.getItem(position);
				String beforeProvice = mTvJgProvince.getText().toString();
				// Picking a different province clears the city so that an old city cannot stay
				// paired with the new province. Picking the same province keeps it.
				if(!beforeProvice.equals(proviceName)) {
					mTvJgCity.setText("");
				}
				mTvJgProvince.setText(proviceName);
				mLvJgProvince.setVisibility(View.GONE);
				mTvJgProvince.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				// The city adapter is refilled on every pick, so the next tap on the city box
				// shows this province's cities.
				if (!TextUtils.isEmpty(proviceName) && provinceAndCityMap!=null) {
					JSONArray cityArray = (JSONArray)provinceAndCityMap.get(proviceName);
					ArrayList<String> cityList=new ArrayList<String>();
					for (int i = 0; i < cityArray.length(); i++) {
						try {
							String cityName = (String)cityArray.get(i);
							if (!TextUtils.isEmpty(cityName)) {
								cityList.add(cityName);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mAdapterJgCity.setData(cityList);
				}
			}
		});

		mLvHkProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String proviceName = mAdapterHkProvince.getItem(position);
				String beforeProvice = mTvHkProvince.getText().toString();
				if(!beforeProvice.equals(proviceName)) {
					mTvHkCity.setText("");
				}
				mTvHkProvince.setText(proviceName);
				mLvHkProvince.setVisibility(View.GONE);
				mTvHkProvince.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				if (!TextUtils.isEmpty(proviceName) && provinceAndCityMap!=null) {
					JSONArray cityArray = (JSONArray)provinceAndCityMap.get(proviceName);
					ArrayList<String> cityList=new ArrayList<String>();
					for (int i = 0; i < cityArray.length(); i++) {
						try {
							String cityName = (String)cityArray.get(i);
							if (!TextUtils.isEmpty(cityName)) {
								cityList.add(cityName);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mAdapterHkCity.setData(cityList);
				}
			}
		});

		// Picking a city only sets the text and closes the list. The province stays as it is.
		mLvJgCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cityName = mAdapterJgCity.getItem(position);
				mTvJgCity.setText(cityName);
				mLvJgCity.setVisibility(View.GONE);
				mTvJgCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
			}
		});

		mLvHkCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cityName = mAdapterHkCity.getItem(position);
				mTvHkCity.setText(cityName);
				mLvHkCity.setVisibility(View.GONE);
				mTvHkCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
			}
		});
	}

	/**
	 * 点击下拉TextView时,切换下拉菜单的显示与隐藏
	 * @param tv 被点击的下拉Textview
	 * @param list 需要弹出的下拉菜单
	 */
	private void setListShowOrGone(final TextView tv,final ListView list) {
		// The list is shown only when its adapter has rows. Before the province reply arrives,
		// tapping does nothing.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!list.isShown()) {
					if (list.getAdapter().getCount()>0) {
						ViewGroup.LayoutParams lp =  list.getLayoutParams();
						lp.height = list.getAdapter().getCount()*(Utils.dip2px(mContext, 40.0F)+1);
						list.setLayoutParams(lp);
						list.setVisibility(View.VISIBLE);
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
					}
				} else {
					list.setVisibility(View.GONE);
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				}
			}
		});
	}

	/**
	 * Returns true, after showing msg, when str is null or empty, so the caller can return at
	 * once.
	 */
	private boolean toastErrorText(String str, String msg) {
		boolean bValue = false;
		if(TextUtils.isEmpty(str)) {
			CustomToast.showToast(mContext, msg, 1000);
			bValue = true;
		}
		return bValue;
	}

	private void initView() {
		mEtName = (EditText) findViewById(R.id.perfect_info_one_et_name);
		mEtCertNo = (EditText) findViewById(R.id.perfect_info_one_et_cardcode);
		mEtPhone = (EditText) findViewById(R.id.perfect_info_one_et_phone);
		mEtSex = (EditText) findViewById(R.id.perfect_info_one_et_sex);

		mEtBirthDay = (EditText) findViewById(R.id.perfect_info_one_et_birth);
		mEtAddress = (EditText) findViewById(R.id.perfect_info_one_et_address);
		mBtnNext = (Button) findViewById(R.id.perfect_info_one_btn_next);
		mTvJgProvince = (TextView) findViewById(R.id.perfect_info_one_tv_home_province);
		mTvJgCity = (TextView) findViewById(R.id.perfect_info_one_tv_home_city);
		mTvHkProvince = (TextView) findViewById(R.id.perfect_info_one_tv_hk_province);
		mTvHkCity = (TextView) findViewById(R.id.perfect_info_one_tv_hk_city);

		mLvJgProvince = (ListView) findViewById(R.id.perfect_info_one_lv_home_province);
		mLvJgCity = (ListView) findViewById(R.id.perfect_info_one_lv_home_city);
		mLvHkProvince = (ListView) findViewById(R.id.perfect_info_one_lv_hk_province);
		mLvHkCity = (ListView) findViewById(R.id.perfect_info_one_lv_hk_city);

		// All four adapters start with null data and are filled later through setData.
		mAdapterJgProvince = new ProvinceAndCityAdapter(mContext, null);
		mAdapterJgCity = new ProvinceAndCityAdapter(mContext, null);
		mAdapterHkProvince = new ProvinceAndCityAdapter(mContext, null);
		mAdapterHkCity = new ProvinceAndCityAdapter(mContext, null);

		mLvJgProvince.setAdapter(mAdapterJgProvince);
		mLvJgCity.setAdapter(mAdapterJgCity);
		mLvHkProvince.setAdapter(mAdapterHkProvince);
		mLvHkCity.setAdapter(mAdapterHkCity);

		// Phone is not part of the server's user info. It is read from the locally saved
		// "user_info" config under "userAccount".
		mEtPhone.setText(Utils.getCfg(this, "user_info", "userAccount"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still open when the activity goes away, for example when it leaves
		// before a reply arrives.
		progressDialogFinish();
	}

	/*
	 * 展示加载数据对话框
	 */
	private void showProgressDialog() {
		// Each call makes a new dialog and replaces the field. progressDialogFinish only closes
		// the one the field points to.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	/*
	 * 关闭加载数据对话框
	 */
	private void progressDialogFinish() {
		// Nulls the field after dismissing, so later calls from other reply cases do nothing.
		if(moProgressLoading != null && moProgressLoading.isShowing() == true) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
}
