/*
 * Lists residential communities from all cities, fetched once with empty filters for the current
 * user, and lets the user pick one. Before display, each row is tagged: "isSame" marks the user's
 * current community and "isShowCity" marks the first row of each run of the same city, so the row
 * shows a city header. Tapping a row sets it as the user's default room. On success the returned
 * userType and realType are saved with that row, an event 1 is posted on EventBus, and house
 * authorization is checked. The auth result is stored as permission "0" or "1", and wantGoto then
 * navigates by the "wantGo" intent extra.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全部城市小区列表
 */
public class CommunityAllCityListActivity extends BaseActivity {
	/**
	 * Each request replaces this reference; progressDialogFinish dismisses the dialog only while
	 * it is showing.
	 */
	private ProgressDialog moProgressLoading;

	private ListView mLvList;// 列表
	private AllCityListAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so addAll followed by notifyDataSetChanged is
	 * enough to show new rows.
	 */
	private ArrayList<Map<String, String>> mDataList;// 列表数据集合
	private Handler mHandler;
	private Context mContext;

	/**
	 * Points at the very map stored in mDataList, so the fields written into it on success also
	 * change that list row.
	 */
	private Map<String, String> selectMap;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_community_all_city_list);
		mContext = this;
		initView();
		setListener();
		setHandler();

		getNetData();
	}

	private void getNetData() {
		showProgressDialog("正在加载...");
		Business.getCommListByCityName(mContext, mHandler, "", "", "",
				Utils.getUserNo(mContext));
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				// The progress dialog stays open here because checkHouseAuth is chained next; it
				// closes only when the auth result arrives.
				case MsgTypes.SET_USER_DEFALUT_ROOM_SUCCESS:
					Map<String, String> map = (Map<String, String>) poMsg.obj;
					// With no returned map nothing is saved locally, but the auth check and the
					// event are still sent.
					if (map != null) {
						selectMap.put("userType", map.get("userType"));
						selectMap.put("realType", map.get("realType"));
						Utils.saveUserInfoLocal(mContext, selectMap, false);
					}
					Business.checkHouseAuth(mContext, mHandler);
					EventBus.getDefault().post(1);
					break;
				case MsgTypes.SET_USER_DEFALUT_ROOM_FAIL:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
					break;
				case MsgTypes.CHECK_HOUSE_AUTH_SUCCESS:
					progressDialogFinish();
					// A passing auth check stores "0" and a failing one stores "1"; both then
					// continue to wantGoto.
					Utils.setCfg(mContext, "user_info", "permissions", "0");
					wantGoto();
					break;
				case MsgTypes.CHECK_HOUSE_AUTH_FAILED:
					progressDialogFinish();
					Utils.setCfg(mContext, "user_info", "permissions", "1");
					wantGoto();
					break;
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS:
					progressDialogFinish();
					ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) poMsg.obj;
					// Headers depend on rows of one city being consecutive. For cities A, A, B, A
					// the flags come out 1, none, 1, 1, so A gets two headers. Because
					// lastCityName starts as "", a first row whose city is "" gets no header.
					if (newList != null) {
						String myCommNo = Utils.getCommNo(mContext);// 我的小区
						String lastCityName = "";// 上一个小区的城市名称
						Map<String, String> itemMap;
						String commNo;
						String cityName;
						for (int i = 0; i < newList.size(); i++) {
							itemMap = newList.get(i);
							commNo = itemMap.get("commNo");
							if (commNo.equals(myCommNo)) {
								itemMap.put("isSame", "1");
								newList.set(i, itemMap);
							}
							cityName = itemMap.get("city");
							if (!TextUtils.equals(lastCityName, cityName)) {
								itemMap.put("isShowCity", "1");
								newList.set(i, itemMap);
							}
							lastCityName = cityName;
						}
						// Rows are appended, not replaced; the list is fetched only once, from
						// onCreate.
						mDataList.addAll(newList);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
					break;
				default:
					break;
				}
			}
		};
	}

	private void setListener() {
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// A second tap that comes too soon after the first is ignored, so only one
				// default-room request is sent.
				if (Utils.isFastDoubleClick2()) {
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, String> commMap = mDataList
						.get(pos);
				selectMap = commMap;
				showProgressDialog("正在加载...");
				Business.setUserDefalutRoom(mContext, mHandler, "", "",
						commMap.get("commNo"), commMap.get("typeNo"), "read");
			}
		});
	}

	private void initView() {
		mLvList = (ListView) findViewById(R.id.all_city_list_lv_list);
		mDataList = new ArrayList<Map<String, String>>();
		mAdapter = new AllCityListAdapter(mContext, mDataList);
		mLvList.setAdapter(mAdapter);
	}

	private class AllCityListAdapter extends BaseAdapter {
		private LayoutInflater inflater;// 视图容器
		private Context moContext;
		private ArrayList<Map<String, String>> dataList;

		public AllCityListAdapter(Context moContext,
				ArrayList<Map<String, String>> dataList) {
			// A null context leaves inflater null, and getView would then fail when it inflates a
			// row.
			if (moContext != null) {
				this.moContext = moContext;
				this.inflater = LayoutInflater.from(this.moContext);
			}
			// When no list is given the adapter keeps a private one that the activity never fills.
			if (dataList != null) {
				this.dataList = dataList;
			} else {
				this.dataList = new ArrayList<Map<String, String>>();
			}
		}

		public int getCount() {
			return dataList.size();
		}

		public Map<String, String> getItem(int pnIndex) {
			return dataList.get(pnIndex);
		}

		public long getItemId(int pnIndex) {
			return pnIndex;
		}

		/**
		 * Recycled rows reuse their ViewHolder. Every field and visibility is set on each call so
		 * a recycled row never keeps the previous row's text or header.
		 */
		public View getView(int pnIndex, View poView, ViewGroup poGroup) {
			ViewHolder holder;

			if (poView == null) {
				holder = new ViewHolder();
				poView = inflater
						.inflate(R.layout.item_all_city_list, null);
				holder.mLlCity = (LinearLayout) poView
						.findViewById(R.id.item_all_city_ll_city);
				holder.mTvCity = (TextView) poView
						.findViewById(R.id.item_all_city_tv_city);
				holder.mTvName = (TextView) poView
						.findViewById(R.id.item_all_city_tv_name);
				holder.mTvAddress = (TextView) poView
						.findViewById(R.id.item_all_city_tv_address);
				holder.mIvSame = (ImageView) poView
						.findViewById(R.id.item_all_city_iv_same);

				poView.setTag(holder);
			} else {
				holder = (ViewHolder) poView.getTag();
			}
			Map<String, String> itemMap = getItem(pnIndex);
			String name = itemMap.get("commName");
			String address = itemMap.get("address");
			String isSame = itemMap.get("isSame");
			String isShowCity = itemMap.get("isShowCity");
			String city = itemMap.get("city");

			if (!TextUtils.isEmpty(name)) {
				holder.mTvName.setText(name);
			} else {
				holder.mTvName.setText("");
			}
			if (!TextUtils.isEmpty(address)) {
				holder.mTvAddress.setText(address);
			} else {
				holder.mTvAddress.setText("");
			}
			if (!TextUtils.isEmpty(city)) {
				holder.mTvCity.setText(city);
			} else {
				holder.mTvCity.setText("");
			}
			if ("1".equals(isSame)) {
				holder.mIvSame.setVisibility(View.VISIBLE);
			} else {
				holder.mIvSame.setVisibility(View.GONE);
			}
			if ("1".equals(isShowCity)) {
				holder.mLlCity.setVisibility(View.VISIBLE);
			} else {
				holder.mLlCity.setVisibility(View.GONE);
			}
			return poView;
		}

		class ViewHolder {
			LinearLayout mLlCity;
			TextView mTvCity;
			TextView mTvName;
			TextView mTvAddress;
			ImageView mIvSame;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from outliving the destroyed activity.
		progressDialogFinish();
	}

	/**
	 * The reference is cleared only when the dialog was showing; a dialog that is already closed
	 * keeps its reference.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}

	private void showProgressDialog(String str) {
		moProgressLoading = ProgressDialog.show(this, null, str);
	}

	private void closeAllButMainfrag() {
		// Finishes every activity in the application's list whose class is not
		// MainFragmentActivity.
		List<Activity> list = MyApplication.getInstance().getActivityList();
		String mainname = MainFragmentActivity.class.getName();
		for (Activity activity : list) {
			String name = activity.getComponentName().getClassName();
			if (!mainname.equals(name)) {
				activity.finish();
			}
		}
	}

	private void wantGoto() {
		// Codes 1 to 4 close the other screens and open a specific screen. Codes 5 to 8 open the
		// main screen and set a MyApplication flag; 5 and 8 both set isRedBagFlag. Any other or
		// missing value does nothing, and this screen stays open.
		String wantGo = getIntent().getStringExtra("wantGo");
		if ("1".equals(wantGo)) {
			closeAllButMainfrag();
			Utils.gotoActivity(CommunityAllCityListActivity.this,
					NoticeActivity.class, true, null);
		} else if ("2".equals(wantGo)) {
			closeAllButMainfrag();
			Utils.gotoActivity(CommunityAllCityListActivity.this,
					NeighborActivity.class, true, null);
		} else if ("3".equals(wantGo)) {
			closeAllButMainfrag();
			Utils.gotoActivity(CommunityAllCityListActivity.this,
					ShopActivity.class, true, null);
		} else if ("4".equals(wantGo)) {
			closeAllButMainfrag();
			Utils.gotoActivity(CommunityAllCityListActivity.this,
					ContactActivity.class, true, null);
		} else if ("5".equals(wantGo)) {
			Utils.gotoActivity(CommunityAllCityListActivity.this,
					MainFragmentActivity.class, true, null);
			MyApplication.isRedBagFlag = true;
		} else if ("6".equals(wantGo)) {
			Utils.gotoActivity(CommunityAllCityListActivity.this,
					MainFragmentActivity.class, true, null);
			MyApplication.isShopFlag = true;
		} else if ("7".equals(wantGo)) {
			Utils.gotoActivity(CommunityAllCityListActivity.this,
					MainFragmentActivity.class, true, null);
			MyApplication.isServiceFlag = true;
		} else if ("8".equals(wantGo)) {
			Utils.gotoActivity(CommunityAllCityListActivity.this,
					MainFragmentActivity.class, true, null);
			MyApplication.isRedBagFlag = true;
		}
	}
}
