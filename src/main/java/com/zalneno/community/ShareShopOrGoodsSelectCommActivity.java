/*
 * Lists the user's communities so one can be chosen for a share post, and returns it to the
 * caller. onCreate starts Business.getUserRoomList, and its reply to mHandler fills the list with
 * SelectCommAdapter. The adapter keeps the selection in mSelectArray, seeds it from each row's
 * "isDefault" flag and lets the checkboxes hold one choice at a time. OK reads the first selected
 * row and returns its "commNo" with RESULT_OK, the pair ShareShopOrGoodsActivity checks in
 * onActivityResult.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 商品分享、店铺分享－－选择社区页面
 */
public class ShareShopOrGoodsSelectCommActivity extends BaseActivity{
	private Context mContext;
	private Handler mHandler;
	private ListView mLvList;
	private Button mBtnOk;
    private ProgressDialog moProgressLoading;//加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_shop_or_goods_select_comm);
		mContext = this;
		setHandler();
		initView();
		setListener();
		// The request starts only after the handler and views exist, because its reply goes to
		// mHandler and fills mLvList.
		getNetData();
	} 
	

	private void getNetData() {
		showProgressDialog();
		Business.getUserRoomList(mContext, mHandler); //实名认证产权列表
	}


	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The rows sit under "dataList" in the reply map; a null map or an empty list sets
				// no adapter, so the OK button later does nothing.
				case MsgTypes.GET_USER_ROOM_LIST_SUCCESS://取得产权获得新数据列表
					progressDialogFinish();
					@SuppressWarnings("unchecked")
					Map<String,Object> lmRoomData = (Map<String, Object>)msg.obj;
					if(lmRoomData != null){
						@SuppressWarnings("unchecked")
						ArrayList<Map<String,String>> list = (ArrayList<Map<String, String>>) lmRoomData.get("dataList");
						if(list != null && list.size() > 0){
							SelectCommAdapter mAdapter = new SelectCommAdapter(mContext, list);
							mLvList.setAdapter(mAdapter);
						}
					}
					break;
				case MsgTypes.GET_USER_ROOM_LIST_FAIL://取得产权失败
					progressDialogFinish();
					// The failure message text is shown as it is.
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				}
			}
		};
	}

	private void setListener() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// With no adapter, because loading failed or returned no rows, the tap is
					// ignored without any message.
					if (mLvList.getAdapter() != null) {
						SelectCommAdapter mAdapter = (SelectCommAdapter)mLvList.getAdapter();
						ArrayList<Map<String, String>> selectList = mAdapter.getSelectList();
						if (selectList != null && selectList.size() > 0) {
							// Only the first selected row is used; if several rows arrive with
							// isDefault "1", the earliest in list order wins until the user taps a
							// box.
							Map<String, String> dataMap = selectList.get(0);
							Intent mIntent = new Intent();
							mIntent.putExtra("commNo", dataMap.get("commNo"));
							setResult(RESULT_OK,mIntent);
							finish();
						}else {
							// The page stays open so a community can still be picked; no handler
							// is passed here.
							Utils.alertInfoDialog(ShareShopOrGoodsSelectCommActivity.this, null, "请选择社区/社群", -1); 
						}
					}
				}
			}
		});
	}

	private void initView() {
		mLvList = (ListView)findViewById(R.id.share_shop_goods_select_lv_list);
		mBtnOk = (Button)findViewById(R.id.share_shop_goods_select_btn_ok);
	}
	
	/**
	 * Shows one row per community with a checkbox. mSelectArray is the real selection state, and
	 * chechBoxArray keeps the latest box built for each row so checking one row can uncheck the
	 * rest.
	 */
	private class SelectCommAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater inflater;
		private ArrayList<Map<String,String>> dataList;
		private CheckBox chechBoxArray[]; //左侧选择按钮
	    private boolean mSelectArray[];   //选中数组		
		public SelectCommAdapter(Context mContext,ArrayList<Map<String,String>> dataList){
			if(mContext != null){
				this.mContext = mContext;
				this.inflater = LayoutInflater.from(this.mContext);
			}
			// A null list becomes an empty one, so both arrays have length 0 and getCount returns
			// 0.
			if(dataList != null){
				this.dataList = dataList;
			}else{
				this.dataList = new ArrayList<Map<String,String>>();
			}
			this.chechBoxArray = new CheckBox[this.dataList.size()];
			this.mSelectArray = new boolean[this.dataList.size()];
			for (int i = 0; i < this.dataList.size(); i++) {
				// Rows flagged "0", "1", "0" give {false, true, false}: the second row starts
				// checked, and OK returns its commNo without a tap.
				this.mSelectArray[i] = "1".equals(this.dataList.get(i).get("isDefault"));
			}

		}
		
		/**
		 * Collects, in list order, the rows whose flag is true.
		 */
		public ArrayList<Map<String, String>> getSelectList() {
			ArrayList<Map<String, String>> selectList = new ArrayList<Map<String,String>>();
			for (int i = 0; i < mSelectArray.length; i++) {
				if(mSelectArray[i]){
					selectList.add(dataList.get(i));
				}
			}
			return selectList;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_select_defalut_room, null);
			CheckBox mCbLeft = (CheckBox)view.findViewById(R.id.item_room_cb_left);
			TextView mTvName = (TextView)view.findViewById(R.id.item_room_tv_comm_name);
	        TextView mTvInfo = (TextView)view.findViewById(R.id.item_room_tv_room_info);//房间信息，仅typeNo为1时显示
			Map<String,String> map = dataList.get(position);
			String name = map.get("commName");
			if (!TextUtils.isEmpty(name)) {
				mTvName.setText(name);
			}
			String typeNo = map.get("typeNo");
			// Only typeNo "1" shows the room line, joined with dashes: building "3", unit "2",
			// floor "5" and room "501" read 3—2—5—501.
			if ("1".equals(typeNo)) {
				mTvInfo.setVisibility(View.VISIBLE); //显示具体信息
				String info = map.get("floorNo")+"—"+map.get("unitNo")+"—"+
						      map.get("floorNum")+"—"+map.get("roomNo");  //楼号－单元号—楼层—房号
				if (!TextUtils.isEmpty(info)) {
					mTvInfo.setText(info);
				}
			}else {
				mTvInfo.setVisibility(View.GONE);
			}
			// Each rebuild of a row takes its selection from mSelectArray.
			mCbLeft.setChecked(mSelectArray[position]);
			// Stored so that a tap on another row can uncheck this box.
			chechBoxArray[position] = mCbLeft; //存可点击的checkBox
			
			// The listener is attached after setChecked, so restoring the saved state does not
			// fire it.
			mCbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Every stored box is unchecked and every flag cleared before this row is
					// marked again, so afterwards only this row's flag is true.
					if (isChecked) { //选中对应的选项，其他都取消
						for (CheckBox mCbCheckBox : chechBoxArray) {
							if(mCbCheckBox != null){
								mCbCheckBox.setChecked(false);
							}
						}
						for (int i = 0; i < mSelectArray.length; i++) {
							mSelectArray[i] = false;
						}
						chechBoxArray[position].setChecked(true);
						mSelectArray[position] = true;
					}else { //取消选择的选项
						chechBoxArray[position].setChecked(false);
						mSelectArray[position] = false;
					}
				}
			});
		    return view;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * Dismisses and forgets the dialog only while it is showing; otherwise it does nothing.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading !=null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}
	
    private void showProgressDialog(){
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
    }
}
