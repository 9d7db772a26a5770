/*
 * Loads the community list, groups it visually by city, and routes a tapped community to the next
 * add-room or VIP screen. getNetData shows a loading dialog and asks Business for the list with
 * all four filter arguments empty. The handler marks the first row of each run of equal cities
 * with isShowCity "1" and appends the rows to mDataList. The adapter holds that same list, so
 * notifyDataSetChanged redraws it. A tap chooses the destination from typeNo and the "who" extra,
 * and a RESULT_OK under ADD_CODE finishes this screen.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

public class AddRoomSelectActivity extends BaseActivity {
    private Context mContext;
    private ListView mLvList;
    private AllCityListAdapter mAdapter;
    /**
     * Shared by reference with mAdapter and only ever appended to.
     */
    private ArrayList<Map<String, String>> mDataList;
    private Handler mHandler;
    private ProgressDialog moProgressLoading;
    private static final int ADD_CODE=999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room_select);
        mContext = this;
        initView();
        setListener();
        setHandler();
        // Must come after setHandler, since the request is given mHandler to reply on.
        getNetData();
    }

    private void setListener() {
        mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // typeNo "1" leads to SheQuVipUpgradeActivity for who "vip", else
                // AddRoomTypeActivity for a result. Any other typeNo leads to
                // SheQunVipUpgradeDetailActivity for "vip", else AddCommunityCheckActivity for a
                // result.
                Map<String, String> map = mDataList.get(position);
                String who=getIntent().getStringExtra("who");
                if ("1".equals(map.get("typeNo"))) {
                    if ("vip".equals(who)) {
                        // This writes into the row's own map, so the "who" key remains on that
                        // list entry afterwards.
                        map.put("who","vip");
                        Utils.gotoActivity(AddRoomSelectActivity.this, SheQuVipUpgradeActivity.class, false, map);
                    } else {
                        Utils.gotoActivityForResult(AddRoomSelectActivity.this, AddRoomTypeActivity.class, map, ADD_CODE);
                    }
                } else {
                    if ("vip".equals(who)) {
                        Utils.gotoActivity(AddRoomSelectActivity.this, SheQunVipUpgradeDetailActivity.class, false, map);
                    } else {
                        Utils.gotoActivityForResult(AddRoomSelectActivity.this, AddCommunityCheckActivity.class, map, ADD_CODE);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case ADD_CODE:
                // A successful add from either for-result screen also closes this list; other
                // results keep it open.
                if(resultCode==RESULT_OK)
                {
                    finish();
                }
                break;
        }
    }

    private void getNetData() {
        showProgressDialog();
        Business.getCommListByCityName(mContext, mHandler, "", "", "", "");
    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS:
                    	progressDialogFinish();
                         ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>)msg.obj;
                        if (newList != null) {
                        	// lastCityName starts as "", so the first row is marked whenever its
                        	// city is non-empty or null. For example, cities X, X, Y, X mark rows
                        	// 0, 2 and 3.
                        	String lastCityName = "";
                        	for (int i = 0; i < newList.size(); i++) {
                        		Map<String, String> itemMap = newList.get(i);
                        		String cityName = itemMap.get("city");
                        		if (!TextUtils.equals(lastCityName, cityName)) {
                        			itemMap.put("isShowCity", "1");
                        			newList.set(i, itemMap);
                        		}
                        		lastCityName = cityName;
                        	}
				    		// Rows are appended, not replaced, so a repeated success adds them
				    		// after the existing ones.
				    		mDataList.addAll(newList);
				    		mAdapter.notifyDataSetChanged();
						}
                        break;
                    case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, msg.obj.toString(),1000);
                        break;
                }
            }
        };
    }

    private void initView() {
        mLvList = (ListView)findViewById(R.id.add_room_lv_comm);
        mDataList = new ArrayList<Map<String, String>>();
        mAdapter = new AllCityListAdapter(mContext, mDataList);
        mLvList.setAdapter(mAdapter);
    }

    /**
     * Keeps the caller's list instance rather than a copy, or its own empty list when given null.
     */
    private class AllCityListAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private Context moContext;
        private ArrayList<Map<String, String>> dataList;

        public AllCityListAdapter(Context context, ArrayList<Map<String, String>> list){
            if(context != null){
                moContext = context;
                inflater = LayoutInflater.from(moContext);
            }
            if (list!= null) {
                dataList = list;
			}else {
				dataList = new ArrayList<Map<String,String>>();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows through the ViewHolder stored as the view's tag, so
            // findViewById runs only when a row is first inflated.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_all_city_list, null);
                holder.mLlCity = (LinearLayout)convertView.findViewById(R.id.item_all_city_ll_city);
                holder.mTvCity = (TextView)convertView.findViewById(R.id.item_all_city_tv_city);
                holder.mTvName = (TextView)convertView.findViewById(R.id.item_all_city_tv_name);
                holder.mTvAddress = (TextView)convertView.findViewById(R.id.item_all_city_tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> itemMap = getItem(position);
            String name = itemMap.get("commName");
            String address = itemMap.get("address");
            String isShowCity = itemMap.get("isShowCity");
            String city = itemMap.get("city");

            // Each field is set even when empty, and the header is toggled both ways, so a
            // recycled row never shows the previous row's text or header.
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

            if ("1".equals(isShowCity))
            {
            	 holder.mLlCity.setVisibility(View.VISIBLE);
            }else {
            	holder.mLlCity.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout mLlCity;
            TextView mTvCity;
            TextView mTvName;
            TextView mTvAddress;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the screen goes away before a reply arrives.
        progressDialogFinish();
    }

    private void showProgressDialog(){
        moProgressLoading = ProgressDialog.show(mContext, null,"正在加载...");
    }


    private void progressDialogFinish(){
        // The dialog is dismissed and dropped only while showing, so repeated calls after the
        // first do nothing.
        if(moProgressLoading != null && moProgressLoading.isShowing()){
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
}
