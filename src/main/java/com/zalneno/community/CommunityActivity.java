/*
 * Shows a pull-to-refresh list of service tasks that loads in pages of up to 20 rows and opens a
 * detail screen when a row is tapped. onCreate shows a progress dialog and sends two requests: one
 * for the service types and one for the first page, which passes an empty time. Every Business
 * call gets moHandler, and the handler updates moList and moAdapter from the result messages on
 * the main thread. A "new" result replaces the adapter data and a "history" result appends to it.
 * Load-more is switched on only after a full page. If the first load fails, a dialog is shown, and
 * closing it ends the activity.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalneno.community.adapter.CommunityListAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.List;
import java.util.Map;

public class CommunityActivity extends BaseActivity {
    // 加载失败对话框关闭
    private static final int LOAD_FAILED_DIALOG_CLOSE = -1;
    
    // 每页记录条数
    private static final int LOAD_ITEM_MAX_COUNT = 20;
    
    /**
     * Created in setHandler and passed to every Business request, so setHandler must run before
     * the requests in onCreate.
     */
    private Handler moHandler;
    /**
     * Null when no dialog is open. Both "new" result branches dismiss it and set it to null, so a
     * later result does not dismiss it again.
     */
    private ProgressDialog moProgressLoading;
    
    private XListView moList;
    private CommunityListAdapter moAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        
        // Order matters: initWidgets and setEventListeners use moList and moAdapter from
        // initMembers, and the requests below need moHandler.
        initMembers();
        setHandler();
        initWidgets();
        setEventListeners();
        
        // 获取服务类型及列表
        moProgressLoading = ProgressDialog.show(this, null,
                getResources().getString(R.string.loading_community));
        Business.getPropertyServiceTypes(this, moHandler, Utils.getCommNo(this));
        Business.getPeopleServiceTask(this, moHandler, "");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        NotificationManager nm =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Clears every notification of the app each time the screen becomes visible.
            nm.cancelAll();
        }
    }
    
    /**
     * 变量初期化
     */
    private void initMembers() {
        moList = (XListView)findViewById(R.id.community_list);
        moAdapter = new CommunityListAdapter(this);
    }
    
    /**
     * 设置处理句柄
     */
    @SuppressLint("HandlerLeak")
    private void setHandler() {
        moHandler = new Handler() {
            public void handleMessage(Message poMsg) {
                switch (poMsg.what) {
                    case MsgTypes.GET_NEW_PROPERTY_SERVICES_SUCCESS:
                        // 刷新数据画面
                        moList.stopLoadMore();
                        moList.stopRefresh();
                        
                        // 设置刷新时间
                        moList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                        
                        if (moProgressLoading != null) {
                            moProgressLoading.dismiss();
                            moProgressLoading = null;
                        }
                        
                        @SuppressWarnings("unchecked")
                        List<Map<String, String>> llData = 
                            (List<Map<String, String>>)poMsg.obj;
                        // An empty result leaves the rows already shown in place instead of
                        // clearing them.
                        if (llData.size() > 0) {
                            moAdapter.setData(llData);
                            moAdapter.notifyDataSetChanged();
                        }
                        
                        if (llData.size() < LOAD_ITEM_MAX_COUNT) {
                            moList.setPullLoadEnable(false);
                        } else {
                            moList.setPullLoadEnable(true);
                        }
                        break;
                    case MsgTypes.GET_NEW_PROPERTY_SERVICES_FAILED:
                        if (moProgressLoading != null) {
                            moProgressLoading.dismiss();
                            moProgressLoading = null;
                        }
                        
                        // Load-more stays enabled after a failure so the user can pull again.
                        moList.setPullLoadEnable(true);
                        
                        // The alert appears only while this screen is on top. Otherwise nothing is
                        // shown and the activity stays open.
                        if (CommunityActivity.this != null &&
                                Utils.isActivityTop(CommunityActivity.this,
                                        CommunityActivity.class)) {
                            Utils.alertInfoDialog(CommunityActivity.this, moHandler,
                                    (String)poMsg.obj, LOAD_FAILED_DIALOG_CLOSE);
                        }
                        break;
                    case LOAD_FAILED_DIALOG_CLOSE:
                        finish();
                        break;
                    case MsgTypes.GET_HISTORY_PROPERTY_SERVICES_SUCCESS:
                        // 刷新数据画面
                        moList.stopLoadMore();
                        moList.stopRefresh();
                        
                        @SuppressWarnings("unchecked")
                        List<Map<String, String>> llHisData = 
                            (List<Map<String, String>>)poMsg.obj;
                        if (llHisData.size() > 0) {
                            // Older rows are added after the current ones instead of replacing
                            // them.
                            moAdapter.appendData(llHisData);
                            moAdapter.notifyDataSetChanged();
                        }
                        
                        if (llHisData.size() < LOAD_ITEM_MAX_COUNT) {
                            moList.setPullLoadEnable(false);
                        } else {
                            moList.setPullLoadEnable(true);
                        }
                        break;
                    case MsgTypes.GET_HISTORY_PROPERTY_SERVICES_FAILED:
                        moList.stopLoadMore();
                        moList.stopRefresh();
                        // A failed page only stops the pull animations and shows a toast; the rows
                        // already loaded and the screen remain.
                        moList.setPullLoadEnable(true);
                        
                        Toast.makeText(CommunityActivity.this, (String)poMsg.obj,
                                Toast.LENGTH_LONG).show();
                        break;
                    case MsgTypes.GET_PROPERTY_SERVICE_TYPES_SUCCESS:
                        // 设置服务类型
                        @SuppressWarnings("unchecked")
                        List<Map<String, String>> serviceTypes = 
                            (List<Map<String, String>>)poMsg.obj;
                        
                        moAdapter.setServiceTypes(serviceTypes);
                        // Rows shown before the types came get their type names too.
                        moAdapter.notifyDataSetChanged();
                        break;
                    case MsgTypes.GET_PROPERTY_SERVICE_TYPES_FAILED:
                        Toast.makeText(CommunityActivity.this, (String)poMsg.obj,
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }
    
    /**
     * 画面Item初期化
     */
    private void initWidgets() {
        // Load-more starts off and is enabled only after a full page has arrived.
        moList.setAdapter(moAdapter);
        moList.setPullLoadEnable(false);
        moList.setPullRefreshEnable(true);
    }
    
    /**
     * 为画面元素添加事件监听
     */
    private void setEventListeners() {
        moList.setXListViewListener(new OnListPull());
        moList.setOnItemClickListener(new OnListItemClick());
    }
    
    /**
     * Class名 : OnListPull
     * Class说明 : 下拉刷新及加载更多事件
     */
    private class OnListPull implements XListView.IXListViewListener {
        public void onRefresh() {
            // An empty time asks for the newest items, the same request onCreate makes.
            Business.getPeopleServiceTask(CommunityActivity.this,
                    moHandler, "");
        }
        
        @Override
        public void onLoadMore() {
            // The adapter's smallest time is the cursor, so the next page holds items older than
            // the oldest row shown.
            Business.getPeopleServiceTask(CommunityActivity.this,
                    moHandler, moAdapter.getMinTime());
        }
    }
    
    /**
     * Class名 : OnListItemClick
     * Class说明 : 列表项点击事件
     */
    private class OnListItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> poAdapter, View poView, int pnPos, long pnID) {
            @SuppressWarnings("unchecked")
            Map<String, String> lmItem = (Map<String, String>)poAdapter.getItemAtPosition(pnPos);
            // The tapped row's map is passed as-is to the detail screen.
            Utils.gotoActivity(CommunityActivity.this, CommunityDetailActivity.class,
                    false, lmItem);
        }
    }
    
}
