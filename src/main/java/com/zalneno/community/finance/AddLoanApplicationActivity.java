/*
 * Runs a loan application form: it pre-fills name and phone from stored user config, offers fixed
 * certificate-type and loan-purpose lists, and loads province, city, region and community choices
 * over the network. Each selector is a TextView that opens or hides a ListView; picking an item
 * writes the name into the TextView and, for coded lists, the code into its tag. Both startup
 * requests answer through one Handler, and the city and region lists are filtered only after both
 * replies have arrived. Submission checks every field in order, then sends tag codes and the
 * scaled amount through Business.addLoanApplication.
 */
package com.zalneno.community.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Map.Entry;
import java.util.Set;

public class AddLoanApplicationActivity extends BaseActivity{

	private Context mContext;
	/**
	 * Receives every Business reply; it is created in onCreate, so all list and form updates after
	 * startup run on the UI thread.
	 */
	private Handler mHandler;
	/**
	 * One shared loading dialog; showProgressDialog sets it and progressDialogFinish nulls it, so
	 * a later dismiss call does nothing.
	 */
	private ProgressDialog moProgressLoading;

	private EditText mEtName;
	private EditText mEtCertNo;
	private EditText mEtPhone;
	private EditText mEtMoney;
	private EditText mEtTime;
	/**
	 * Selector views: the text holds the shown name, and for certificate, reason and community the
	 * tag holds the code that is submitted.
	 */
	private TextView mTvCertType;
	private TextView mTvReason;
	private TextView mTvProvince;
	private TextView mTvCity;
	private TextView mTvRegion;
	private TextView mTvComm;
	
	private ListView mLvCertList;
	private ListView mLvReasonList;
	private ListView mLvProvinceList;
	private ListView mLvCityList;
	private ListView mLvRegionList;
	private ListView mLvCommList;
	
	private LoanAdapter mAdapterCert;
	private LoanAdapter mAdapterReason;
	private LoanAdapter mAdapterProvince;
	private LoanAdapter mAdapterCity;
	private LoanAdapter mAdapterRegion;
	private LoanAdapter mAdapterComm;
	
	/**
	 * Full city and region tables from the server; the city and region adapters show subsets of
	 * these, filtered by parent number.
	 */
	private ArrayList<Map<String, String>> mCityDataList;
	private ArrayList<Map<String, String>> mRegionDataList;
	/**
	 * Kept so setCityAndRegion can still run if the property info reply arrives after the province
	 * list.
	 */
	private ArrayList<Map<String, String>> mProvinceDataList;
	/**
	 * Set once the property info request answers, on success or failure. Together with
	 * mProvinceDataList it makes setCityAndRegion run when the second of the two replies lands,
	 * whichever order they come in.
	 */
	private boolean mPropertyInfoDone;
	
	private Button mBtnOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_loan_application);
		
		mContext = this;
		
		// Order matters: views and adapters must exist before setInitData fills them and
		// setListener wires them, and mHandler must exist before getNetData hands it to Business.
		initView();

		setInitData();
		
		setListener();
		
		setHandler();
		
		getNetData();
	}
	
	/**
	 * Dispatches replies by msg.what; every reply case dismisses the loading dialog, and FAIL
	 * replies carry a String in msg.obj that is shown as a toast.
	 */
	private void setHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Leaves without touching the dialog; the back-key confirm dialog is given -1 as
				// its message code.
				case -1:
					AddLoanApplicationActivity.this.finish();
					break;
					
				case MsgTypes.ADD_LOAN_APPLICATION_SUCCESS:
					progressDialogFinish();
					
					finish();
					break;
					
				case MsgTypes.ADD_LOAN_APPLICATION_FAIL:
					progressDialogFinish();
					
					// Re-enables the submit button that the OK click disabled, so the user can
					// retry.
					mBtnOk.setEnabled(true);
					
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;

				case MsgTypes.GET_PROPERTY_INFO_SUCCESS://成功获取物业信息	-- Map<String, String>
					progressDialogFinish();
					
					// Only non-empty fields overwrite the selectors, so missing values leave them
					// blank. The community tag gets the same community number that the request
					// used.
					Map<String, String> propertyInfoMap = (Map<String, String>)msg.obj;
					if(propertyInfoMap != null){
						String pro = propertyInfoMap.get("province");
						String city = propertyInfoMap.get("city");
						String region = propertyInfoMap.get("region");
						String commName = propertyInfoMap.get("commName");
						if(!TextUtils.isEmpty(pro))
							mTvProvince.setText(pro);
						if(!TextUtils.isEmpty(city))
							mTvCity.setText(city);
						if(!TextUtils.isEmpty(region))
							mTvRegion.setText(region);
						if(!TextUtils.isEmpty(commName)){
							mTvComm.setText(commName);
							mTvComm.setTag(Utils.getCommNo(mContext));
						}
					}
					// Mark this side done even when the map is null; if the province list is
					// already here, build the city and region lists now.
					mPropertyInfoDone = true;
					if(mProvinceDataList != null)
						setCityAndRegion(mProvinceDataList);
					
					break;
					
				case MsgTypes.GET_PROPERTY_INFO_FAILED://获取物业信息失败 -- String
					progressDialogFinish();
					mPropertyInfoDone = true;
					if(mProvinceDataList != null)
						setCityAndRegion(mProvinceDataList);
					
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
					
				case MsgTypes.GET_PROVINCE_CITY_REGION_LIST_SUCESS://成功获取省、市、区县列表	-- Map<String, Object>
					progressDialogFinish();
					
					Map<String, Object> proCityRegionMap = (Map<String, Object>)msg.obj;
					if(proCityRegionMap != null){
						// PROVINCE goes straight into the province adapter, while CITY and REGION
						// are stored whole and filtered later by parent number.
						ArrayList<Map<String, String>> provinceList = (ArrayList<Map<String, String>>)proCityRegionMap.get("PROVINCE");
						mAdapterProvince.setData(provinceList);
						
						mCityDataList = (ArrayList<Map<String, String>>)proCityRegionMap.get("CITY");
						mRegionDataList = (ArrayList<Map<String, String>>)proCityRegionMap.get("REGION");
						
						mProvinceDataList = provinceList;
						// If property info has not answered yet, its handler case calls
						// setCityAndRegion instead, so the province pre-filled from it is the one
						// used.
						if(mPropertyInfoDone)
							setCityAndRegion(provinceList);
					}
					
					break;
					
				case MsgTypes.GET_PROVINCE_CITY_REGION_LIST_FAIL://获取省、市、区县列表失败	-- String
					progressDialogFinish();
					
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
					
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS://根据城市、区县获取相关小区列表成功	-- ArrayList<Map<String, String>>
					progressDialogFinish();
					
					ArrayList<Map<String, String>> commList = (ArrayList<Map<String, String>>)msg.obj;
					
					// Replaces the community choices with the server list for the current city and
					// region.
					mAdapterComm.setData(commList);
					
					break;
					
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL://根据城市、区县获取相关小区列表失败	-- String
					progressDialogFinish();
					
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;

				}
			}
		};
	}
	
	private void getNetData(){
		// One dialog covers both requests, and the first reply of either kind dismisses it.
		showProgressDialog();
		
		//获取物业信息
		Business.getPropertyInfo(mContext, mHandler, Utils.getCommNo(mContext));
		
		//获取省、市、区县列表
		Business.getProvinceCityRegionList(mContext, mHandler);
	}
	
	/**
	 * Tapping the selector opens the list when it is hidden and hides it when it is shown,
	 * swapping the up and down arrow backgrounds.
	 */
	private void setListShowOrGone(final TextView tv, final ListView list){
		tv.setOnClickListener(new OnClickListener() {	//列表显示或隐藏
			
			@Override
			public void onClick(View v) {
				if(!list.isShown()){
					// An empty list stays hidden, so a selector whose data has not arrived yet
					// does nothing.
					if(list.getAdapter().getCount() > 0){
						ViewGroup.LayoutParams params = list.getLayoutParams();
						// The height is 40dp per row so every item fits without scrolling; for
						// example the 4 loan purposes give 160dp, converted to pixels.
						params.height = list.getAdapter().getCount()*Utils.dip2px(mContext, 40);
						list.setLayoutParams(params);
						list.setVisibility(View.VISIBLE);
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
					}
				}
				else{
					list.setVisibility(View.GONE);
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				}
			}
		});
	}
	
	/**
	 * Rebuilds the city and region lists for the province and city currently shown, which come
	 * from the property info, then asks for that area's communities.
	 */
	private void setCityAndRegion(ArrayList<Map<String, String>> provinceList){
		if(provinceList != null){
			String defaultProvince = mTvProvince.getText().toString();
			String provinceNo = "";
			// Each province map is read by its first entry, key as name and value as number. If no
			// name matches, provinceNo stays empty and the filter below keeps only cities whose
			// PROVINCE value is empty.
			for(Map<String, String> map : provinceList){
				Set<Entry<String, String>> entrySet = map.entrySet();
				Iterator<Entry<String, String>> iterator = entrySet.iterator();
				Entry<String, String> entry = iterator.next();
				String name = entry.getKey();
				if(defaultProvince.equals(name)){
					provinceNo = entry.getValue();
					break;
				}
			}
			
			ArrayList<Map<String, String>> cityList = new ArrayList<Map<String,String>>();
			if(mCityDataList != null && mCityDataList.size()>0){
				for(Map<String, String> map : mCityDataList){
					if(provinceNo.equals(map.get("PROVINCE")))
						cityList.add(map);
				}
			}
			mAdapterCity.setData(cityList);
			
			// provinceNo is reused from here on to hold the number of the shown city.
			String defaultCity = mTvCity.getText().toString();
			// City maps have two entries, one of them keyed PROVINCE; both are compared so the
			// name entry is found whichever one the iterator yields first.
			for(Map<String, String> cityMap : mCityDataList){
				Set<Entry<String, String>> entrySet = cityMap.entrySet();
				Iterator<Entry<String, String>> iterator = entrySet.iterator();
				Entry<String, String> entry0 = iterator.next();
				String cityName0 = entry0.getKey();
				String cityNo0 = entry0.getValue();
				Entry<String, String> entry1 = iterator.next();
				String cityName1 = entry1.getKey();
				String cityNo1 = entry1.getValue();
				if(defaultCity.equals(cityName0)){
					provinceNo = cityNo0;
					break;
				}
				if(defaultCity.equals(cityName1)){
					provinceNo = cityNo1;
					break;
				}
			}
			
			ArrayList<Map<String, String>> regionList = new ArrayList<Map<String,String>>();
			if(mRegionDataList != null && mRegionDataList.size()>0){
				// A region belongs to the city when the value of its first entry equals the city
				// number.
				for(Map<String, String> regionMap : mRegionDataList){
					Set<Entry<String, String>> entry = regionMap.entrySet();
					Iterator<Entry<String, String>> iterator = entry.iterator();
					String no = iterator.next().getValue();
					if(provinceNo.equals(no))
						regionList.add(regionMap);
				}
			}
			mAdapterRegion.setData(regionList);
			
			// Requests communities by the shown city and region names, either of which may be
			// empty; the reply arrives as GET_COMM_LIST_BY_CITYNAME_SUCESS.
			Business.getCommListByCityName(mContext, mHandler, mTvCity.getText().toString(), mTvRegion.getText().toString(), "", Utils.getUserNo(mContext));
		}
	}
	
	private void setListener(){
		setListShowOrGone(mTvCertType, mLvCertList);
		setListShowOrGone(mTvReason, mLvReasonList);
		setListShowOrGone(mTvProvince, mLvProvinceList);
		setListShowOrGone(mTvCity, mLvCityList);
		setListShowOrGone(mTvRegion, mLvRegionList);
		setListShowOrGone(mTvComm, mLvCommList);
		
		mLvCertList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Coded list items hold name and no keys; the code goes into the tag, which is
				// what submission sends.
				Map<String, String> map = mAdapterCert.getItem(position);
				String name = map.get("name");
				String no = map.get("no");
				
				mTvCertType.setText(name);
				mTvCertType.setTag(no);
				mLvCertList.setVisibility(View.GONE);
				mTvCertType.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
			}
			
		});
		
		mLvReasonList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> map = mAdapterReason.getItem(position);
				String name = map.get("name");
				String no = map.get("no");
				
				mTvReason.setText(name);
				mTvReason.setTag(no);
				mLvReasonList.setVisibility(View.GONE);
				mTvReason.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
			}
		});
		
		mLvProvinceList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Province items are read by their first entry: key is the name, value is the
				// number.
				Map<String, String> map = mAdapterProvince.getItem(position);
				Set<Entry<String, String>> entrySet = map.entrySet();
				Iterator<Entry<String, String>> iterator = entrySet.iterator();
				Entry<String, String> entry = iterator.next();
				String name = entry.getKey();
				String no = entry.getValue();
				
				String provinceName = mTvProvince.getText().toString();
				// Choosing a different province clears city, region and community, since they
				// belonged to the old one; choosing the same one again keeps them.
				if(!provinceName.equals(name)){
					mTvCity.setText("");
					mTvRegion.setText("");
					
					mTvComm.setText("");
					mTvComm.setTag("");
				}
				
				mTvProvince.setText(name);
				mLvProvinceList.setVisibility(View.GONE);
				mTvProvince.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				
				// Only the city list is rebuilt here; the region adapter keeps the previous city's
				// regions until a city is chosen.
				ArrayList<Map<String, String>> cityList = new ArrayList<Map<String,String>>();
				if(mCityDataList != null && mCityDataList.size()>0){
					for(Map<String, String> map2 : mCityDataList){
						if(no.equals(map2.get("PROVINCE")))
							cityList.add(map2);
					}
				}
				mAdapterCity.setData(cityList);
			}
		});
		
		mLvCityList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> map = mAdapterCity.getItem(position);
				Set<Entry<String, String>> entrySet = map.entrySet();
				Iterator<Entry<String, String>> iterator = entrySet.iterator();
				String name = "";
				String no = "";
				// Skips the PROVINCE parent-link entry and takes the other entry as city name and
				// number; if none is found, both stay empty.
				while(iterator.hasNext()){
					Entry<String, String> entry = iterator.next();
					if("PROVINCE".equals(entry.getKey())){
						continue;
					}else{
						name = entry.getKey();
						no = entry.getValue();
						break;
					}
				}
				
				String cityName = mTvCity.getText().toString();
				if(!cityName.equals(name)){
					mTvRegion.setText("");
					
					mTvComm.setText("");
					mTvComm.setTag("");
				}
				
				mTvCity.setText(name);
				mLvCityList.setVisibility(View.GONE);
				mTvCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				
				// Regions are matched by the value of their first entry against the chosen city
				// number, as in setCityAndRegion.
				ArrayList<Map<String, String>> regionList = new ArrayList<Map<String,String>>();
				if(mRegionDataList != null && mRegionDataList.size()>0){
					for(Map<String, String> regionMap : mRegionDataList){
						Set<Entry<String, String>> entry = regionMap.entrySet();
						Iterator<Entry<String, String>> iterator2 = entry.iterator();
						String no2 = iterator2.next().getValue();
						if(no.equals(no2))
							regionList.add(regionMap);
					}
				}
				mAdapterRegion.setData(regionList);
				
				//获取相关小区列表
				Business.getCommListByCityName(mContext, mHandler, name, mTvRegion.getText().toString(), "", Utils.getUserNo(mContext));
			}
		});
		
		mLvRegionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> map = mAdapterRegion.getItem(position);
				Set<Entry<String, String>> entrySet = map.entrySet();
				Iterator<Entry<String, String>> iterator = entrySet.iterator();
				// A region map's first entry key is its name.
				String name = iterator.next().getKey();
				
				String regionName = mTvRegion.getText().toString();
				// Only a change of region clears the community, because communities depend on the
				// region.
				if(!regionName.equals(name)){
					mTvComm.setText("");
					mTvComm.setTag("");
				}
				
				mTvRegion.setText(name);
				mLvRegionList.setVisibility(View.GONE);
				mTvRegion.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
				
				//获取相关小区列表
				Business.getCommListByCityName(mContext, mHandler, mTvCity.getText().toString(), name, "", Utils.getUserNo(mContext));
			}
		});
		
		mLvCommList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> map = mAdapterComm.getItem(position);
				// Community items come from the server reply under commName and commNo keys.
				String name = map.get("commName");
				String no = map.get("commNo");
				
				mTvComm.setText(name);
				mTvComm.setTag(no);
				mLvCommList.setVisibility(View.GONE);
				mTvComm.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
			}
		});
		
		mBtnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores taps that come too close together, so one tap cannot send two
				// applications.
				if(Utils.isFastDoubleClick())
		            return;
				
				String name = mEtName.getText().toString();
				String certType = mTvCertType.getText().toString();
				String certNo = mEtCertNo.getText().toString();
				String phone = mEtPhone.getText().toString();
				String money = mEtMoney.getText().toString();
				String time = mEtTime.getText().toString();
				String reason = mTvReason.getText().toString();
				String province = mTvProvince.getText().toString();
				String city = mTvCity.getText().toString();
				String region = mTvRegion.getText().toString();
				String comm = mTvComm.getText().toString();
				
				// Checks run top to bottom and stop at the first failure with a toast, so each tap
				// shows at most one message.
				if(TextUtils.isEmpty(name)){
					CustomToast.showToast(mContext, "请输入姓名", 1000);
					return;
				}
				
				if(TextUtils.isEmpty(certType)){
					CustomToast.showToast(mContext, "请选择证件类型", 1000);
					return;
				}
				
				if(TextUtils.isEmpty(certNo)){
					CustomToast.showToast(mContext, "请输入证件号码", 1000);
					return;
				}
				
				if(TextUtils.isEmpty(phone)){
					CustomToast.showToast(mContext, "请输入联系电话", 1000);
					return;
				}
				
				if(!Utils.isMobileNO(phone)){
					CustomToast.showToast(mContext, "请输入正确格式的手机号码", 1000);
					return;
				}
				
				if(TextUtils.isEmpty(money)){
					CustomToast.showToast(mContext, "请输入贷款金额", 1000);
					return;
				}
				
				if(TextUtils.isEmpty(time)){
					CustomToast.showToast(mContext, "请输入贷款期限", 1000);
					return;
				}
				
				if(TextUtils.isEmpty(reason)){
					CustomToast.showToast(mContext, "请选择贷款用途", 1000);
					return;
				}
				
				if(TextUtils.isEmpty(province)){
					CustomToast.showToast(mContext, "请选择所在省份", 1000);
					return;
				}
				
				if(TextUtils.isEmpty(city)){
					CustomToast.showToast(mContext, "请选择所在城市", 1000);
					return;
				}
				
				// Region is optional only for the province literal tested here, and for that
				// province any chosen region is blanked before sending.
				if(!"台湾省".equals(province) && TextUtils.isEmpty(region)){
					CustomToast.showToast(mContext, "请选择所在地区", 1000);
					return;
				}
				
				if("台湾省".equals(province)){
					region = "";
				}
				
				if(TextUtils.isEmpty(comm)){
					CustomToast.showToast(mContext, "请选择所在小区", 1000);
					return;
				}
				
				// Stays disabled until a FAIL reply re-enables it or SUCCESS finishes the screen.
				mBtnOk.setEnabled(false);
				showProgressDialog();
				
				// The entered amount is multiplied by 10000 and sent as a Double's string form;
				// for example "12.5" becomes "125000.0".
				money = new StringBuilder(String.valueOf(Double.parseDouble(money)*10000)).toString();
				// Certificate, purpose and community are sent as tag codes, while province, city
				// and region are sent as their shown text.
				Business.addLoanApplication(mContext, mHandler, name, (String)mTvCertType.getTag(), certNo, phone, money, time, (String)mTvReason.getTag(), province, city, region, comm, (String)mTvComm.getTag());
			}
		});
		
		mEtMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A lone dot is cleared. With a dot and exactly one split point, decimals beyond
				// two are cut, so "3.141" becomes "3.14". Without a dot, the number is cut to four
				// digits, so "12345" becomes "1234". Each setText calls this method again, but the
				// shortened text passes unchanged, so it stops after one extra call.
				String money = s.toString();
				if(".".equals(money)){
					mEtMoney.setText("");
				}else{
					if(money.contains(".")){
						String[] sub = money.split("\\.");
						if(sub.length==2){
							String s2 = sub[1];
							if(s2.length()>2){
								mEtMoney.setText(sub[0]+"."+s2.substring(0, 2));
								// Puts the cursor back at the end, since setText moves it.
								mEtMoney.setSelection(mEtMoney.getText().toString().length());
							}
						}
					}else{
						int len = money.length();
						if(len>4){
							mEtMoney.setText(money.substring(0, 4));
							mEtMoney.setSelection(mEtMoney.getText().toString().length());
						}
					}
				}
			}
		});
	}

	/**
	 * Pre-fills name and phone from the user_info config only when stored values are non-empty,
	 * then loads the two fixed lists.
	 */
	private void setInitData(){
		String userName = Utils.getCfg(mContext, "user_info", "nickName");
		if(!TextUtils.isEmpty(userName))
			mEtName.setText(userName);
		String userPhone = Utils.getCfg(mContext, "user_info", "userAccount");
		if(!TextUtils.isEmpty(userPhone))
			mEtPhone.setText(userPhone);
		
		setCertTypeData();
		
		setReasonData();
	}
	
	/**
	 * Fixed loan-purpose list; each no value is the code sent on submit.
	 */
	private void setReasonData(){
		ArrayList<Map<String, String>> reasonList = new ArrayList<Map<String,String>>();
		
		Map<String, String> reasonMap1 = new HashMap<String, String>();
		reasonMap1.put("name", "购房");
		reasonMap1.put("no", "01");
		
		Map<String, String> reasonMap2 = new HashMap<String, String>();
		reasonMap2.put("name", "购车");
		reasonMap2.put("no", "02");
		
		Map<String, String> reasonMap3 = new HashMap<String, String>();
		reasonMap3.put("name", "消费");
		reasonMap3.put("no", "03");
		
		Map<String, String> reasonMap4 = new HashMap<String, String>();
		reasonMap4.put("name", "其他");
		reasonMap4.put("no", "04");
		
		reasonList.add(reasonMap1);
		reasonList.add(reasonMap2);
		reasonList.add(reasonMap3);
		reasonList.add(reasonMap4);
		
		mAdapterReason.setData(reasonList);
	}

	/**
	 * Fixed certificate-type list with codes "01" to "10" in display order.
	 */
	private void setCertTypeData(){
		ArrayList<Map<String, String>> certTypeList = new ArrayList<Map<String,String>>();
		
		Map<String, String> certMap1 = new HashMap<String, String>();
		certMap1.put("name", "身份证");
		certMap1.put("no", "01");
		
		Map<String, String> certMap2 = new HashMap<String, String>();
		certMap2.put("name", "户口簿");
		certMap2.put("no", "02");
		
		Map<String, String> certMap3 = new HashMap<String, String>();
		certMap3.put("name", "军官证");
		certMap3.put("no", "03");
		
		Map<String, String> certMap4 = new HashMap<String, String>();
		certMap4.put("name", "士兵证");
		certMap4.put("no", "04");
		
		Map<String, String> certMap5 = new HashMap<String, String>();
		certMap5.put("name", "港澳居民来往内地通行证");
		certMap5.put("no", "05");
		
		Map<String, String> certMap6 = new HashMap<String, String>();
		certMap6.put("name", "台湾同胞往来内地通行证");
		certMap6.put("no", "06");
		
		Map<String, String> certMap7 = new HashMap<String, String>();
		certMap7.put("name", "临时身份证");
		certMap7.put("no", "07");
		
		Map<String, String> certMap8 = new HashMap<String, String>();
		certMap8.put("name", "外国人居留证");
		certMap8.put("no", "08");
		
		Map<String, String> certMap9 = new HashMap<String, String>();
		certMap9.put("name", "警官证");
		certMap9.put("no", "09");
		
		Map<String, String> certMap10 = new HashMap<String, String>();
		certMap10.put("name", "其他证件");
		certMap10.put("no", "10");
		
		certTypeList.add(certMap1);
		certTypeList.add(certMap2);
		certTypeList.add(certMap3);
		certTypeList.add(certMap4);
		certTypeList.add(certMap5);
		certTypeList.add(certMap6);
		certTypeList.add(certMap7);
		certTypeList.add(certMap8);
		certTypeList.add(certMap9);
		certTypeList.add(certMap10);
		
		mAdapterCert.setData(certTypeList);
	}
	
	private void initView(){
		mEtName = (EditText)findViewById(R.id.add_loan_et_name);
		mEtCertNo = (EditText)findViewById(R.id.add_loan_et_cert_no);
		mEtPhone = (EditText)findViewById(R.id.add_loan_et_phone);
		mEtMoney = (EditText)findViewById(R.id.add_loan_et_money);
		mEtTime = (EditText)findViewById(R.id.add_loan_et_time);
		mBtnOk = (Button)findViewById(R.id.add_loan_btn_ok);
		
		mTvCertType = (TextView)findViewById(R.id.add_loan_tv_cert_type);
		// Default codes set before any choice is made; the text stays empty, so validation still
		// requires a pick, and the pick overwrites the tag.
		mTvCertType.setTag("01");
		
		mTvReason = (TextView)findViewById(R.id.add_loan_tv_reason);
		mTvReason.setTag("02");
		
		mTvProvince = (TextView)findViewById(R.id.add_loan_tv_province);
		mTvCity = (TextView)findViewById(R.id.add_loan_tv_city);
		mTvRegion = (TextView)findViewById(R.id.add_loan_tv_region);
		mTvComm = (TextView)findViewById(R.id.add_loan_tv_comm);
		
		//证件类型
		mLvCertList = (ListView)findViewById(R.id.add_loan_lv_cert_list);
		// Each adapter starts with null data and its own type string; setData fills it later.
		mAdapterCert = new LoanAdapter(mContext, null, "1");
		mLvCertList.setAdapter(mAdapterCert);
		
		//贷款用途
		mLvReasonList = (ListView)findViewById(R.id.add_loan_lv_reason_list);
		mAdapterReason = new LoanAdapter(mContext, null, "2");
		mLvReasonList.setAdapter(mAdapterReason);
		
		//省
		mLvProvinceList = (ListView)findViewById(R.id.add_loan_lv_province_list);
		mAdapterProvince = new LoanAdapter(mContext, null, "3");
		mLvProvinceList.setAdapter(mAdapterProvince);
		
		//市
		mLvCityList = (ListView)findViewById(R.id.add_loan_lv_city_list);
		mAdapterCity = new LoanAdapter(mContext, null, "4");
		mLvCityList.setAdapter(mAdapterCity);
		
		//区县
		mLvRegionList = (ListView)findViewById(R.id.add_loan_lv_region_list);
		mAdapterRegion = new LoanAdapter(mContext, null, "5");
		mLvRegionList.setAdapter(mAdapterRegion);
		
		//小区	【从服务器获取】
		mLvCommList = (ListView)findViewById(R.id.add_loan_lv_comm_list);
		mAdapterComm = new LoanAdapter(mContext, null, "6");
		mLvCommList.setAdapter(mAdapterComm);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing so its window does not outlive the activity.
		progressDialogFinish();
	}
	
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}
	
	private void progressDialogFinish() {
		// The null and isShowing checks make repeated calls harmless when several replies each try
		// to dismiss.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves at once only when every field is empty; otherwise a confirm dialog is shown
		// with -1 as its code, which the handler's -1 case answers by finishing. Other keys skip
		// this block and return false.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			String name = mEtName.getText().toString();
			String cardType = mTvCertType.getText().toString();
			String cardNo = mEtCertNo.getText().toString();
			String phone = mEtPhone.getText().toString();
			String money = mEtMoney.getText().toString();
			String term = mEtTime.getText().toString();
			String purpose = mTvReason.getText().toString();
			String province = mTvProvince.getText().toString();
			String city = mTvCity.getText().toString();
			String county = mTvRegion.getText().toString();
			String community = mTvComm.getText().toString();
			
			if(Utils.isStrEmpty(name) && Utils.isStrEmpty(cardType) && Utils.isStrEmpty(cardNo)
					&& Utils.isStrEmpty(phone) && Utils.isStrEmpty(money) && Utils.isStrEmpty(term)
					&& Utils.isStrEmpty(purpose) && Utils.isStrEmpty(province) && Utils.isStrEmpty(city)
					&& Utils.isStrEmpty(county) && Utils.isStrEmpty(community))
				finish();
			else
				Utils.alertConfirmDialog(this, mHandler, "是否放弃\n放弃就什么都没有咯", -1, "", "");
		}
		
		return false;
	}
}
