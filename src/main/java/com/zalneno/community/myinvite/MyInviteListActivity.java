/*
 * Shows how many users the current account has invited and a paged list of those invitees, with
 * pull-to-refresh and pull-to-load-more on an XListView. Opening the screen and each refresh send
 * two requests through Business: one for the count and one for a first page of 10 with an empty
 * cursor. mHandler takes the replies by message type and updates the count text or the adapter.
 * Paging is keyed on mMoreFlag, the createTime of the last row received, which onLoadMore sends as
 * the cursor for the next page of 10.
 */
package com.zalneno.community.myinvite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * @descripiton 我的邀请
 */
public class MyInviteListActivity extends BaseActivity implements XListView.IXListViewListener{

    private Context mContext;
    private TextView mTvCount;// 邀请文本
    private XListView mXlvList;// 我的邀请列表
    private MyInviteAdapter mAdapter;
    private Handler mHandler;// 消息处理
    private String mMoreFlag;// 分页标识
    // 加载等待框
    private ProgressDialog moProgressLoading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite_list);
        mContext = this;
        
        // The adapter and listener are set up before the first request so a reply can go straight
        // into mAdapter, and mHandler must exist before getNetData hands it to Business.
        initView();
        setHandler();
        getNetData();
    }

    @SuppressWarnings("unchecked")
    private void setHandler() {
        // 消息处理
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<Map<String, String>> dataList;
                switch(msg.what) {
                // 获取邀请人数成功
                case MsgTypes.GET_MY_INVITE_COUNT_SUCCESS:
                    Map<String, String> dataMap = (Map<String, String>) msg.obj;
                    if (dataMap == null) {
                        break;
                    }
                    String totalNum = dataMap.get("totalRows");
                    if (!TextUtils.isEmpty(totalNum)) {
                        mTvCount.setText("您已成功邀请" + totalNum + "位用户加入平台，感谢您的参与！");
                    }
                    break;
                // 获取邀请人数失败
                case MsgTypes.GET_MY_INVITE_COUNT_FAIL:
                    String errorMessage = (String) msg.obj;
                    CustomToast.showToast(mContext, errorMessage, 1000);
                    break;
                // 加载我的邀请列表成功
                case MsgTypes.GET_MY_INVITE_NEW_LIST_SUCCESS:
                    progressDialogFinish();
                    mXlvList.stopRefresh();
                    mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                    dataList = (ArrayList<Map<String, String>>) msg.obj;
                    if (dataList != null) {
                        mAdapter.setData(dataList);
                        // Load-more stays enabled only after a full page of 10 rows: 10 rows
                        // enable it and 7 rows disable it. This 10 must match the page size passed
                        // to getMyInviteList.
                        if (dataList.size() == 10) {
                            mXlvList.setPullLoadEnable(true);
                        } else {
                            mXlvList.setPullLoadEnable(false);
                        }
                        if (dataList.size() > 0) {
                            // The last row's createTime becomes the cursor for the next page; an
                            // empty page leaves the previous cursor in place.
                            mMoreFlag = dataList.get(dataList.size()-1).get("createTime");
                        }
                    }
                    break;
                // 加载我的邀请列表失败
                case MsgTypes.GET_MY_INVITE_NEW_LIST_FAIL:
                    progressDialogFinish();
                    mXlvList.stopRefresh();
                    String errorMessage1 = (String) msg.obj;
                    CustomToast.showToast(mContext, errorMessage1, 1000);
                    break;
                // 加载更多邀请成功
                case MsgTypes.GET_MY_INVITE_MORE_LIST_SUCCESS:
                    progressDialogFinish();
                    mXlvList.stopLoadMore();
                    dataList = (ArrayList<Map<String, String>>) msg.obj;
                    if (dataList != null) {
                        mAdapter.addData(dataList);
                        if (dataList.size() == 10) {
                            mXlvList.setPullLoadEnable(true);
                        } else {
                            mXlvList.setPullLoadEnable(false);
                        }
                        if (dataList.size() > 0) {
                            mMoreFlag = dataList.get(dataList.size()-1).get("createTime");
                        }
                    }
                    break;
                // 加载更多邀请失败
                case MsgTypes.GET_MY_INVITE_MORE_LIST_FAIL:
                    // Only the footer is stopped; the cursor is unchanged, so the next pull asks
                    // for the same page again.
                    mXlvList.stopLoadMore();
                    String errorMessage2 = (String) msg.obj;
                    CustomToast.showToast(mContext, errorMessage2, 1000);
                    break;
                }
            };
        };
    }
    
    /**
     * The dialog is shown only here, on first open; refreshes rely on the list header instead.
     */
    private void getNetData() {
        showProgressDialog();
        Business.getMyInviteCount(mContext, mHandler);
        Business.getMyInviteList(mContext, mHandler, "", "10");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
    }
    
    /**
     * @descripiton 隐藏进度框
     */
    private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
    
    /**
     * @descripiton 显示进度框
     */
    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
    }
    
    private void initView() {
        mTvCount = (TextView) findViewById(R.id.my_invite_list_tv_count);
        mXlvList = (XListView) findViewById(R.id.my_invite_list_xlv_list);
        mAdapter = new MyInviteAdapter(mContext, null);
        mXlvList.setAdapter(mAdapter);
        mXlvList.setXListViewListener(this);
        mXlvList.setPullRefreshEnable(true);
        mXlvList.setPullLoadEnable(false);
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the opening requests with an empty cursor, so the first-page reply
        // replaces the list and, if rows return, resets the cursor.
        Business.getMyInviteCount(mContext, mHandler);
        Business.getMyInviteList(mContext, mHandler, "", "10");
    }

    @Override
    public void onLoadMore() {
        // With no cursor yet, e.g. before any row has come back, the footer is stopped and no
        // request is sent.
        if (TextUtils.isEmpty(mMoreFlag)) {
            mXlvList.stopLoadMore();
        } else {
            Business.getMyInviteList(mContext, mHandler, mMoreFlag, "10");
        }
    }
    
    /**
     * Backs the list with a list of row maps. setData swaps in a new list and addData appends to
     * the current one, and each notifies the list view to redraw.
     */
    class MyInviteAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<Map<String, String>> dataList;// 邀请数据列表

        public MyInviteAdapter(Context context, ArrayList<Map<String, String>> list) {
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

        public void setData(ArrayList<Map<String, String>> list) {
            if (list != null) {
                // Clears the current list object before adopting the new one, so from then on the
                // adapter holds the caller's list and later addData calls append to it.
                this.dataList.clear();
                this.dataList = list;
                this.notifyDataSetChanged();
            }
        }

        public void addData(ArrayList<Map<String, String>> list) {
            // A null or empty page causes no change and no redraw.
            if (list != null && list.size() != 0) {
                this.dataList.addAll(list);
                this.notifyDataSetChanged();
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

                convertView = inflater.inflate(R.layout.item_my_invite, null);
                holder.mTvAccount = (TextView) convertView.findViewById(R.id.item_my_invite_tv_account);
                holder.mTvTime = (TextView) convertView.findViewById(R.id.item_my_invite_tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            Map<String, String> map = dataList.get(position);
            String account = map.get("nickName");
            String time = map.get("createTime");
            // Empty or missing values set "" explicitly so a recycled row does not keep the
            // previous invitee's name or time.
            if (!TextUtils.isEmpty(account)) {
                holder.mTvAccount.setText(account);
            } else {
                holder.mTvAccount.setText("");
            }
            if (!TextUtils.isEmpty(time)) {
                holder.mTvTime.setText(time);
            } else {
                holder.mTvTime.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView mTvAccount;// 账号
            TextView mTvTime;// 时间
        }
    }

}
