/*
 * Loads the invite-reward rule list once when the screen opens and shows it, or a no-data label
 * when nothing comes back. onCreate finds the views, builds mHandler, shows a loading dialog and
 * passes the handler to Business.getRewardRuleList. The handler reacts to the success and failure
 * message types by closing the dialog and then either filling the list through RuleAdapter or
 * showing a toast. The dialog field is shared by the load, the handler and onDestroy, and only
 * progressDialogFinish clears it.
 */
package com.zalneno.community.myinvite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;

import java.util.ArrayList;
import java.util.Map;

/**
 * @descripiton 邀请有奖规则
 */
public class InviteRewardRuleActivity extends BaseActivity {

    private Context mContext;
    private ListView mLvList;// 列表
    private TextView mTvNoData;// 无数据
    private Handler mHandler;// 消息处理
    // 加载等待框
    private ProgressDialog moProgressLoading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_reward_rule);
        mContext = this;
        
        // initView and setHandler run before getNetData because the request is given mHandler, and
        // the handler's success branch writes to mLvList and mTvNoData, so all three must be set
        // before any reply arrives.
        initView();
        setHandler(); // 设置消息处理
        getNetData();
    }
    
    /**
     * @descripiton 获取网络数据
     */
    private void getNetData() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
        Business.getRewardRuleList(mContext, mHandler);
    }

    @SuppressWarnings("unchecked")
    private void setHandler() {
        // 消息处理
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<Map<String, String>> dataList;
                switch(msg.what) {
                // 获取奖励规则列表成功
                case MsgTypes.GET_REWARD_RULE_SUCCESS:
                    progressDialogFinish();
                    dataList = (ArrayList<Map<String, String>>) msg.obj;
                    // A null list and an empty list are treated alike: the no-data label shows and
                    // the list is hidden. On failure neither view's visibility changes.
                    if (dataList != null && dataList.size() > 0) {
                        mTvNoData.setVisibility(View.GONE);
                        mLvList.setVisibility(View.VISIBLE);
                        mLvList.setAdapter(new RuleAdapter(mContext, dataList));
                    } else {
                        mTvNoData.setVisibility(View.VISIBLE);
                        mLvList.setVisibility(View.GONE);
                    }
                    break;
                // 获取奖励规则列表失败
                case MsgTypes.GET_REWARD_RULE_FAIL:
                    progressDialogFinish();
                    String errorMessage = (String) msg.obj;
                    CustomToast.showToast(mContext, errorMessage, 1000);
                    break;
                }
            }
        };
    }
    
    private void initView() {
        mLvList = (ListView) findViewById(R.id.reward_rule_lv_list);
        mTvNoData = (TextView) findViewById(R.id.reward_rule_tv_nodata);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the activity goes away, so it is not left on the
        // destroyed activity's window.
        progressDialogFinish();
    }
    
    /**
     * @descripiton 进度框消失
     */
    private void progressDialogFinish() {
        // Nulling the field after dismissing makes repeat calls, such as the handler's and then
        // onDestroy's, do nothing.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
    
    /**
     * Holds the list from a successful reply, and position doubles as the item id. A null list
     * becomes an empty one, so getCount returns 0, but a null context leaves inflater unset, and
     * getView needs it.
     */
    class RuleAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<Map<String, String>> dataList;// 规则数据列表

        public RuleAdapter(Context context, ArrayList<Map<String, String>> list) {
            if(context != null) {
                this.mContext = context;
                inflater = LayoutInflater.from(mContext);
            }

            if(list != null) {
                this.dataList = list;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_reward_rule, null);
                holder.mTvUp = (TextView) convertView.findViewById(R.id.item_reward_rule_tv_up);
                holder.mTvDown = (TextView) convertView.findViewById(R.id.item_reward_rule_tv_down);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Builds the rule sentence from the map: greaterThen is the lower bound and lessThen
            // the upper, each cut at its first dot, so "5.00" and "20.00" give "5—20". Both keys
            // must be present, since split is called on their values.
            Map<String, String> itemMap = dataList.get(position);
            String startTime = itemMap.get("startDate");
            String endTime = itemMap.get("endDate");
            String up = itemMap.get("lessThen");
            String down = itemMap.get("greaterThen");
            String type = itemMap.get("valType");
            String money = itemMap.get("value");
            String one = itemMap.get("value");
            String text = "从" + startTime + "到" + endTime + "时间内"
                    + "邀请" + down.split("\\.")[0] + "—" + up.split("\\.")[0] + "用户加入平台成为居民用户，您可以获得：";
            holder.mTvUp.setText(text);
            // valType "0" shows a per-user amount, e.g. value "5" gives "每位用户*5元". Any other
            // valType, including null, shows value as a flat amount "5元". money and one read the
            // same "value" key.
            if ("0".equals(type)) {
                holder.mTvDown.setText("每位用户*" + one + "元");
            } else {
                holder.mTvDown.setText(money + "元");
            }
            return convertView;
        }

        class ViewHolder {
            TextView mTvUp;
            TextView mTvDown;
        }
    }

}
