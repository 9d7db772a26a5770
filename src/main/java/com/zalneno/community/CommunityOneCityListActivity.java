/*
 * Shows the communities of the city given in the "city" extra, lets the user filter them by name,
 * and sets the tapped one as the user's community. onCreate builds the views, listeners and
 * mHandler, then requests the list; results arrive in mHandler, which fills both the full backup
 * list mDataList and the displayed list mSearchList. A tap sends a set-room request, and its
 * success saves the chosen community locally and starts a house authorization check. That check's
 * result stores a permissions flag, and then wantGoto opens the page picked by the "wantGo" extra.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: CommunityOneCityListActivity
 * </p>
 * <p>
 * Description: 本市社区列表
 * </p>
 */
public class CommunityOneCityListActivity extends BaseActivity {
	/**
	 * Set to this activity in onCreate and passed to every Business and Utils call.
	 */
	private Context mContext;
	// 控件
	private EditText mEtSearch;
	private Button mBtnOther;
	private ListView mLvList;
	// 列表
	private ArrayList<Map<String, String>> mSearchList;
	/**
	 * Holds the full result set, so clearing the search box can restore every row.
	 */
	private ArrayList<Map<String, String>> mDataList;
	private OneCityListAdapter mAdapter;
	// 当前选中的社区
	private Map<String, String> selectMap;
	// 数据交互
	private Handler mHandler;
	// 访问网络进度条
	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle arg0) {
		// Order matters here: initView must run before setListener, which attaches to the views,
		// and setHandler must run before getNetData, which passes mHandler to the request.
		super.onCreate(arg0);
		setContentView(R.layout.activity_community_one_city_list);

		mContext = this;

		initView();
		setListener();
		setHandler();
		getNetData();
	}

	/**
	 * 
	 * @Title: getNetData
	 * @Description: 获取网络数据
	 * @return void 返回类型
	 */
	private void getNetData() {
		String city = getIntent().getStringExtra("city");
		// With a missing or empty city no request is made and no dialog is shown, so the list
		// stays empty.
		if (!TextUtils.isEmpty(city)) {
			showProgressDialog("\u6b63\u5728\u52a0\u8f7d...");
			Business.getCommListByCityName(mContext, mHandler, city, "", "",
					Utils.getUserNo(mContext));
		}
	}

	/**
	 * 
	 * @Title: setHandler
	 * @Description: 数据操作结果
	 * @return void 返回类型
	 */
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS:
					progressDialogFinish();
					ArrayList<Map<String, String>> inList = (ArrayList<Map<String, String>>) msg.obj;
					if (inList != null) {
						// Marks the row whose commNo equals the stored community number with
						// isSame "1", which makes the adapter show the mIvSame image. The loop
						// stops at the first match, so at most one row is marked.
						String myCommNo = Utils.getCommNo(mContext);
						for (int i = 0; i < inList.size(); i++) {
							Map<String, String> itemMap = inList.get(i);
							String commNo = itemMap.get("commNo");
							if (commNo.equals(myCommNo)) {
								itemMap.put("isSame", "1");
								inList.set(i, itemMap);
								break;
							}
						}
						// Results are appended to both lists rather than replacing what they
						// already hold.
						mDataList.addAll(inList);
						mSearchList.addAll(inList);
						mAdapter.notifyDataSetChanged();
						// An empty result hides the list view and a non-empty one shows it.
						if (inList.size() > 0) {
							mLvList.setVisibility(View.VISIBLE);
						} else {
							mLvList.setVisibility(View.GONE);
						}
					}
					break;
				case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;

				case MsgTypes.SET_USER_DEFALUT_ROOM_SUCCESS:
					// This case does not close the progress dialog; it stays up through the
					// authorization check started below and is closed by the CHECK_HOUSE_AUTH
					// cases. The returned userType and realType are merged into selectMap before
					// it is saved, and an Integer 1 is posted on the default EventBus.
					Map<String, String> returnMap = (Map<String, String>) msg.obj;
					if (returnMap != null) {
						selectMap.put("userType",
								returnMap.get("userType"));
						selectMap.put("realType",
								returnMap.get("realType"));
						Utils.saveUserInfoLocal(mContext, selectMap, false);
					}
					// 检查房产授权
					Business.checkHouseAuth(mContext, mHandler);
					EventBus.getDefault().post(1);
					break;
				case MsgTypes.SET_USER_DEFALUT_ROOM_FAIL:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// A failed check stores permissions "1" and a successful one stores "0" under
				// user_info; both then go on to wantGoto.
				case MsgTypes.CHECK_HOUSE_AUTH_FAILED:
					progressDialogFinish();
					Utils.setCfg(mContext, "user_info", "permissions", "1");
					wantGoto();
					break;
				case MsgTypes.CHECK_HOUSE_AUTH_SUCCESS:
					progressDialogFinish();
					Utils.setCfg(mContext, "user_info", "permissions", "0");
					wantGoto();
					break;
				}
			}
		};
	}

	/**
	 * 
	 * @Title: setListener
	 * @Description: 设置事件监听
	 * @return void 返回类型
	 */
	private void setListener() {
		// 名称输入框
		mEtSearch.addTextChangedListener(new OnEditInfo());
		// 全国
		mBtnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards only the wantGo extra to the all-cities page, so the chosen destination
				// carries over to that path.
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("wantGo",
						getIntent().getStringExtra("wantGo"));
				Utils.gotoActivity(CommunityOneCityListActivity.this,
						CommunityAllCityListActivity.class,
						false, sendMap);
			}
		});
		// 列表项点击
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps that Utils.isFastDoubleClick2 reports as too quick are ignored, so a double
				// tap does not send two requests.
				if (!Utils.isFastDoubleClick2()) {
					// Indexes mSearchList rather than mDataList because the adapter shows the
					// filtered list; after filtering, position 0 is the first match.
					Map<String, String> commMap = mSearchList.get(position);
					selectMap = commMap;
					showProgressDialog("\u6b63\u5728\u52a0\u8f7d...");
					Business.setUserDefalutRoom(mContext, mHandler, "", "",
							commMap.get("commNo"),
							commMap.get("typeNo"), "read");
				}
			}
		});
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: 初始化控件
	 * @return void 返回类型
	 */
	private void initView() {
		mEtSearch = (EditText) findViewById(R.id.one_city_list_et_name);
		mBtnOther = (Button) findViewById(R.id.one_city_list_btn_other);
		mLvList = (ListView) findViewById(R.id.one_city_list_lv_list);
		// 社区列表
		mSearchList = new ArrayList<Map<String, String>>();
		mAdapter = new OneCityListAdapter(mContext, mSearchList);
		mLvList.setAdapter(mAdapter);
		// 备份数据
		mDataList = new ArrayList<Map<String, String>>();
	}

	/**
	 * 输入框操作
	 * 
	 */
	private class OnEditInfo implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Filters mDataList by case-sensitive substring match on commName and rebuilds
			// mSearchList from the matches. For example, with the names "East Garden" and "West
			// Park", typing "Park" leaves one row, and clearing the box copies both back.
			String str = s.toString();
			if (str.length() > 0) {
				ArrayList<Map<String, String>> inList = new ArrayList<Map<String, String>>();
				Iterator<Map<String, String>> it = mDataList.iterator();
				while (it.hasNext()) {
					Map<String, String> itemMap = it
							.next();
					// 按社区名称筛选
					String commName = itemMap.get("commName");
					if (commName.contains(str)) {
						inList.add(itemMap);
					}
				}
				// Clearing and refilling mSearchList in place keeps the list the adapter holds the
				// same.
				mSearchList.clear();
				mSearchList.addAll(inList);
				mAdapter.notifyDataSetChanged();
			} else {
				mSearchList.clear();
				mSearchList.addAll(mDataList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 社区列表适配器
	 * 
	 */
	private class OneCityListAdapter extends BaseAdapter {
		private Context moContext;
		private LayoutInflater inflater;
		private ArrayList<Map<String, String>> dataList;

		/**
		 * Keeps the given list reference rather than copying it, so changes the activity makes to
		 * mSearchList show after notifyDataSetChanged. A null list becomes an empty one, and
		 * inflater is set only for a non-null context.
		 */
		public OneCityListAdapter(Context context,
				ArrayList<Map<String, String>> list) {
			if (context != null) {
				moContext = context;
				inflater = LayoutInflater.from(moContext);
			}
			if (list != null) {
				dataList = list;
			} else {
				dataList = new ArrayList<Map<String, String>>();
			}
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and takes its ViewHolder from the tag, so findViewById runs
			// only once per inflated row.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_one_city_list, null);
				holder.mTvName = (TextView) convertView
						.findViewById(R.id.item_one_city_tv_name);
				holder.mTvAddress = (TextView) convertView
						.findViewById(R.id.item_one_city_tv_address);
				holder.mIvSame = (ImageView) convertView
						.findViewById(R.id.item_one_city_iv_same);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 获取每个项
			Map<String, String> itemMap = getItem(position);
			String name = itemMap.get("commName");
			String address = itemMap.get("address");
			String isSame = itemMap.get("isSame");
			// 数据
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
			if ("1".equals(isSame)) {
				holder.mIvSame.setVisibility(View.VISIBLE);
			} else {
				holder.mIvSame.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView mTvName, mTvAddress;
			ImageView mIvSame;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that is still open when the activity is destroyed.
		progressDialogFinish();
	}

	// ////////////////////////////////////////
	// 操作状态提示框
	// ////////////////////////////////////////

	/**
	 * 
	 * @Title: progressDialogFinish
	 * @Description: 进度条完成
	 * @return void 返回类型
	 */

	private void progressDialogFinish() {
		// The dialog is dismissed and the field cleared only while it is showing; otherwise the
		// reference stays until showProgressDialog replaces it.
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

	/**
	 * 
	 * @Title: closeAllButMainfrag
	 * @Description: 关闭除了主界面的所有activity
	 */
	private void closeAllButMainfrag() {
		// Finishes every activity in MyApplication's list whose class name is not
		// MainFragmentActivity, this activity included.
		List<Activity> dataList = MyApplication.getInstance()
				.getActivityList();
		String mainname = "com.zalneno.community.MainFragmentActivity";
		for (Activity activity : dataList) {
			String name = activity.getComponentName().getClassName();

			if (!mainname.equals(name)) {

				activity.finish();
			}
		}
	}

	/**
	 * 
	 * @Title: wantGoto
	 * @Description: 跳转到指定页面
	 */
	private void wantGoto() {
		// Values "1" to "4" finish every activity except the main one and open a single page.
		// Values "5" to "8" open MainFragmentActivity and set one static MyApplication flag, and
		// "5" and "8" set the same flag. Any other value, including none, opens nothing.
		String wantGo = getIntent().getStringExtra("wantGo");
		if ("1".equals(wantGo)) {
			// 邻里公告
			closeAllButMainfrag();
			Utils.gotoActivity(this, NoticeActivity.class, true, null);
		} else if ("2".equals(wantGo)) {
			// 家对门
			closeAllButMainfrag();
			Utils.gotoActivity(this, NeighborActivity.class, true, null);

		} else if ("3".equals(wantGo)) {
			// 社区超市
			closeAllButMainfrag();
			Utils.gotoActivity(this, ShopActivity.class, true, null);
		} else if ("4".equals(wantGo)) {
			// 物业电话
			closeAllButMainfrag();
			Utils.gotoActivity(this, ContactActivity.class, true, null);
		} else if ("5".equals(wantGo)) {
			// 首页红包
			Utils.gotoActivity(this, MainFragmentActivity.class, true,
					null);
			MyApplication.isRedBagFlag = true;
		} else if ("6".equals(wantGo)) {
			// 首页商圈
			Utils.gotoActivity(this, MainFragmentActivity.class, true,
					null);
			MyApplication.isShopFlag = true;
		} else if ("7".equals(wantGo)) {
			// 首页服务
			Utils.gotoActivity(this, MainFragmentActivity.class, true,
					null);
			MyApplication.isServiceFlag = true;
		} else if ("8".equals(wantGo)) {
			// 我的红包
			Utils.gotoActivity(this, MainFragmentActivity.class, true,
					null);
			MyApplication.isRedBagFlag = true;
		}
	}

}
