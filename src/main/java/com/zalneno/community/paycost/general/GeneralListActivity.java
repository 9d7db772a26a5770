/*
 * Shows a paged, pull-to-refresh list of payment records and opens a detail screen when a row is
 * tapped. onCreate builds the handler, views and listeners, then asks Business for the first page,
 * passing mHandler. The handler's success cases turn the JSON record array into string maps and
 * put them in mDataList, the same list instance GeneralListAdapter reads. They also use the row
 * count to decide whether another page can be loaded. mMoreFlag carries the next page number from
 * a successful reply to onLoadMore and is emptied when no further page is expected.
 */
package com.zalneno.community.paycost.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *用于读取类表缴费
 */
public class GeneralListActivity extends BaseActivity implements XListView.IXListViewListener {
    private Context mContext;
    /**
     * Handed to the adapter in initView; the handler only clears or appends to this same instance
     * and then calls notifyDataSetChanged, so the adapter keeps seeing the current rows.
     */
    private ArrayList<Map<String,String>> mDataList;
    private GeneralListAdapter mAdapter;
    private  XListView mXlvList;  // 缴费列表
    /**
     * An empty string means no further page; otherwise it holds the next page number as text, e.g.
     * "2" after page 1 came back with a full page of 10 rows.
     */
    private  String mMoreFlag;    //加载更多时请求的页码
    private RelativeLayout mRlNoData; //没有数据的时候显示的页面
    /**
     * Null until the first load shows a dialog and again after progressDialogFinish; refresh and
     * load-more requests never show one.
     */
    private ProgressDialog moProgressLoading;
    private Handler mHandler; //消息执行函数

    /**
     * setHandler must run before getNetData because the request is given mHandler, and initView
     * must run before setListener, which configures mXlvList.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_pay_list);
        mContext = this;
        setHandler();
        initView();
        setListener();
        getNetData();
    }

    /**
     * An empty page argument asks for the first page, the same request onRefresh sends; onLoadMore
     * passes mMoreFlag instead.
     */
    private void getNetData() {
        showProgressDialog("正在加载...");
        Business.getGeneralPayCostList(mContext,mHandler,getPageSize(),"");
    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // First-page or refresh reply: the list is replaced as a whole, so a
                    // pull-to-refresh drops any pages appended earlier.
                    case MsgTypes.GET_GENERAL_PAYCOST_LIST_SUCCESS: {
                        progressDialogFinish();
                        mXlvList.stopRefresh();
                        mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                        // newMap stays empty when msg.obj is null or the record array is missing;
                        // then dataList is null and the block below leaves the list and paging
                        // state unchanged.
                        Map<String,Object> newMap = new HashMap<>();
                        try {
                            JSONObject jsonData = (JSONObject) msg.obj;
                            if (jsonData != null) {
                                ArrayList<Map<String,String>> list = new ArrayList<>();
                                // get throws JSONException for a missing key; the catch below
                                // swallows it, so nothing is put into newMap.
                                JSONArray array = (JSONArray) jsonData.get("educationalPaymentRecList");
                                if(array !=null) {
                                    // Each record becomes a flat key-to-string map; getString
                                    // turns numbers into text and a JSON null into the text
                                    // "null", which the adapter treats as blank.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = (JSONObject) array.get(i);
                                        Iterator<String> loIterator = item.keys(); // 返回此对象中的字符串键的迭代器
                                        Map<String,String> itemMap = new HashMap<String,String>();
                                        while (loIterator.hasNext()) {
                                            String lsKey = loIterator.next();
                                            itemMap.put(lsKey, item.getString(lsKey));
                                        }
                                        list.add(itemMap);
                                    }
                                }

                                newMap.put("dataList",list);
                                newMap.put("curPage",jsonData.getString("page"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ArrayList<Map<String,String>> newList = (ArrayList<Map<String,String>>) newMap.get("dataList");
                        // An empty but present list switches to the no-data view instead of the
                        // list.
                        if(newList!=null){
                            if (newList.size() > 0) {
                                mXlvList.setVisibility(View.VISIBLE);
                                mRlNoData.setVisibility(View.GONE);
                            } else {
                                mRlNoData.setVisibility(View.VISIBLE);
                                mXlvList.setVisibility(View.GONE);
                            }
                            mDataList.clear();
                            mDataList.addAll(newList); // 更新了data数据
                            mAdapter.notifyDataSetChanged();

                            // A full page of 10 rows suggests more may exist, so the next page is
                            // curPage plus one, e.g. page "1" gives mMoreFlag "2"; fewer rows turn
                            // off load-more.
                            if (Integer.parseInt(getPageSize()) == newList.size()) {
                                mXlvList.setPullLoadEnable(true);
                                mMoreFlag = (Integer.parseInt((String) newMap.get("curPage")) + 1) + "";
                            } else {
                                mXlvList.setPullLoadEnable(false);
                                mMoreFlag = "";
                            }
                        }
                    }
                    break;
                    case MsgTypes.GET_GENERAL_PAYCOST_LIST_FAILED:{
                        progressDialogFinish();
                        mXlvList.stopRefresh();
                        CustomToast.showToast(mContext, (String)msg.obj, 1000);
                    }
                    break;
                    // Load-more reply: rows are appended rather than replaced, and the no-data
                    // view is not touched.
                    case MsgTypes.GET_MORE_GENERAL_PAYCOST_LIST_SUCCESS:
                    {
                        mXlvList.stopLoadMore();
                        Map<String,Object> moreMap = new HashMap<>();
                        try {
                            JSONObject jsonData = (JSONObject) msg.obj;
                            if (jsonData != null) {
                                ArrayList<Map<String,String>> list = new ArrayList<>();
                                JSONArray array = (JSONArray) jsonData.get("educationalPaymentRecList");
                                if(array !=null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = (JSONObject) array.get(i);
                                        Iterator<String> loIterator = item.keys(); // 返回此对象中的字符串键的迭代器
                                        Map<String,String> itemMap = new HashMap<String,String>();
                                        while (loIterator.hasNext()) {
                                            String lsKey = loIterator.next();
                                            itemMap.put(lsKey, item.getString(lsKey));
                                        }
                                        list.add(itemMap);
                                    }
                                }


                                moreMap.put("dataList",list);
                                moreMap.put("curPage",jsonData.getString("page"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ArrayList<Map<String,String>> moreList = (ArrayList<Map<String,String>>) moreMap.get("dataList");
                        if(moreList!=null){
                            // An empty further page ends paging without changing the displayed
                            // rows.
                            if(moreList.size()==0){
                                mXlvList.setPullLoadEnable(false);
                                mMoreFlag = "";
                            }else {
                                mDataList.addAll(moreList); // 更新了data数据
                                mAdapter.notifyDataSetChanged();
                                if(Integer.parseInt(getPageSize()) == moreList.size()){
                                    mXlvList.setPullLoadEnable(true);
                                    mMoreFlag = (Integer.parseInt((String)moreMap.get("curPage"))+1)+"";
                                }else{
                                    mXlvList.setPullLoadEnable(false);
                                    mMoreFlag = "";
                                }
                            }
                        }
                    }
                    break;
                    // Only the footer is stopped; rows already loaded and mMoreFlag stay as they
                    // were.
                    case MsgTypes.GET_MORE_GENERAL_PAYCOST_LIST_FAILED: {
                        mXlvList.stopLoadMore();
                        CustomToast.showToast(mContext, (String) msg.obj, 1000);
                    }
                    default:
                    break;

                }
            }
        };
    }

    private void setListener() {
        mXlvList.setXListViewListener(this);
        mXlvList.setPullRefreshEnable(true);
        // Load-more starts off and is enabled only after a reply returns a full page.
        mXlvList.setPullLoadEnable(false);
        mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is turned into an adapter index by subtracting one; taps where
                // that index falls outside the data, such as position 0, are ignored.
                if (mAdapter.getCount() > 0 && mAdapter.getCount() > (position - 1) && (position - 1) >= 0) {
                    Map<String,String> dataMap = mAdapter.getItem(position - 1);
                    // This writes into the row map held in mDataList itself, so the marker stays
                    // on that row until the list is next replaced.
                    dataMap.put("who","list");//表示从列表跳到详情
                    Utils.gotoActivity(GeneralListActivity.this, GeneralPayDetailActivity.class, false, dataMap);
                }
            }
        });

    }

    private void initView() {
        mRlNoData = (RelativeLayout)findViewById(R.id.general_pay_list_rl_nodata);
        mXlvList = (XListView)findViewById(R.id.general_pay_list_xlv_list);
        mDataList = new ArrayList<>();
        mAdapter = new GeneralListAdapter(mContext,mDataList);
        mXlvList.setAdapter(mAdapter);
    }

    /**
     * Dismisses the loading dialog if the activity closes before the first reply arrives.
     */
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
    }

    /**
     * Kept as text because Business takes the page size as a string; the handler parses it to
     * compare with the number of rows returned.
     */
    private String getPageSize() {
        return "10";
    }

    /**
     * 加载框结束
     */
    private void progressDialogFinish() {
        // Clearing the field after dismissing makes repeated calls do nothing, since every
        // first-page reply and onDestroy call this.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }

    }

    /**
     * 加载框启动
     *
     * @param msg
     */
    private void showProgressDialog(String msg) {
        moProgressLoading = ProgressDialog.show(this, null, msg);
    }

    /**
     * Reloads from the first page without a dialog; the reply goes to the first-page case, which
     * replaces mDataList.
     */
    public void onRefresh() {
        Business.getGeneralPayCostList(mContext, mHandler, getPageSize(), "");
    }

    /**
     * Sends nothing when mMoreFlag is empty, i.e. when the last reply was short or empty.
     */
    public void onLoadMore() {
        if(!TextUtils.isEmpty(mMoreFlag)){

            Business.getGeneralPayCostList(mContext,mHandler,getPageSize(),mMoreFlag);
        }

    }
    /**
     * Returns false for every key, so none is reported as consumed here, even after the back key
     * has finished other activities.
     */
    @Override
    /**
     * 点击后退按钮效果
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAllButMainfrag();
        }
        return false;
    }

    /**
     * 关闭除Mainfrag以外的所有activity
     */
    private void closeAllButMainfrag(){
        // Matching is by fully qualified class name, so moving or renaming either class would make
        // it be finished as well; this activity is finished too if the list holds it.
        List<Activity> list = MyApplication.getInstance().getActivityList();
        String mainname = "com.zalneno.community.MainFragmentActivity";
        String generalname = "com.zalneno.community.paycost.general.GeneralMainActivity";
        for (Activity activity : list) {
            String name = activity.getComponentName().getClassName();
            if (!mainname.equals(name) && !generalname.equals(name)) activity.finish();
        }
    }


}
