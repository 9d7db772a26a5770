/*
 * Lists the user's member cards ten at a time in an XListView with pull-to-refresh and load-more.
 * Business.getMyMemberCardList replies through mHandler, which turns each JSON row into a string
 * map in mDataList, the list the adapter reads, and records the next page number in mMoreFlag.
 * Tapping a row first requests that card's detail and opens MemberCardDetailActivity with the
 * row's map only when that request succeeds. The screen listens on EventBus for the detail
 * screen's strings: it reloads after a card is taken or deleted, and patches one row's level name
 * after refreshList.
 */
package com.zalneno.community.mymembercard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMemberCardListActivity extends BaseActivity implements XListView.IXListViewListener{

    private Context mContext;
    private Handler mHandler;
    private LinearLayout mLlNoData;
    private Button mBtnGet;
    private XListView mXlvList;
    /**
     * Created in initView and shared with mAdapter; the handler changes it in place and then calls
     * notifyDataSetChanged, so swapping in a new list object would cut it off from the adapter.
     */
    private ArrayList<Map<String, String>> mDataList;
    private MyMemberCardListAdapter mAdapter;
    
    /**
     * Next page number as a string, for example 2 after a full page 1, or empty when no further
     * page is expected; onLoadMore only sends a request when it is non-empty.
     */
    private String mMoreFlag;
    
    /**
     * Row map of the last tapped item plus its position, held until the detail reply decides
     * whether the detail screen opens.
     */
    private Map<String,String> mSendMap;
    
    private ProgressDialog moProgressLoading;
    
    
    /* **********************************
     *             生命周期
     * **********************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_member_card_list);
        mContext = this;
        // Registering comes before the first request so the detail screen's events are received,
        // and onDestroy unregisters.
        EventBus.getDefault().register(this);
        setHandler();
        initView();
        setListener();
        getNetData();
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
        EventBus.getDefault().unregister(this);
    }



    /*
     * 每页条数
     */
    private String getPageSize(){
        // Returned as a string for the request, and the handlers parse it back to 10 to compare
        // with a page's row count.
        return "10";
    }
    
    /*
     * 关闭ProgressDialog
     */
    private void progressDialogFinish(){
        if(moProgressLoading!=null && moProgressLoading.isShowing()){
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /*
     * 打开ProgressDialog
     */
    private void showProgressDialog(){
        // Returning early while a dialog is showing lets overlapping requests share one dialog.
        if(moProgressLoading!=null && moProgressLoading.isShowing()){
            return;
        }
        moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
    }
    
    /* **********************************
     *              私有方法
     * **********************************
     */
    private void getNetData() {
        showProgressDialog();
        // An empty page argument is what the first load and every refresh path send, while
        // load-more passes mMoreFlag instead.
        Business.getMyMemberCardList(mContext, mHandler, getPageSize(), "");
    }


    private void setHandler() {
        mHandler = new Handler(){

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:
                    // -1 is the code handed to Utils.alertInfoDialog with mHandler in the detail
                    // failure branch, and it reloads the first page with the dialog shown.
                    getNetData();
                    break;
                case MsgTypes.GET_MY_MEMBER_CARD_LIST_NEW_SUCCESS:
                    progressDialogFinish();
                    // Both the first load and pull-to-refresh land here, so the refresh header is
                    // stopped and stamped with the current time in either case.
                    mXlvList.stopRefresh();
                    mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                    
                    Map<String,Object> loMap = new HashMap<String, Object>();
                    
                    try {
                        JSONObject jsonObj = (JSONObject) msg.obj;
                        if(jsonObj!=null){
                            ArrayList<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
                            // A reply without dataList throws JSONException before anything is
                            // put, so loMap stays empty and the no-data view is shown below;
                            // without pageModel the rows are already stored but pageNum is not.
                            JSONArray dataArray = (JSONArray) jsonObj.get("dataList");
                            if(dataArray!=null){
                                for(int i=0;i<dataArray.length();i++){
                                    JSONObject object = (JSONObject) dataArray.get(i);
                                    Iterator<String> loIterator = object.keys();
                                    Map<String, String> itemMap = new HashMap<String, String>();
                                    while (loIterator.hasNext()) {
                                        String lsKey = loIterator.next();
                                        itemMap.put(lsKey, object.getString(lsKey));
                                    }
                                    dataList.add(itemMap);
                                }
                            }
                            loMap.put("dataList", dataList);
                            loMap.put("pageNum", jsonObj.getJSONObject("pageModel").getString("curPage")); 
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if(loMap!=null){
                        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) loMap.get("dataList");
                        if(list!=null){
                            // 列表赋值
                            if(list!=null && list.size()>0){
                                mXlvList.setVisibility(View.VISIBLE);
                                mLlNoData.setVisibility(View.GONE);
                            }else{
                                mXlvList.setVisibility(View.GONE);
                                mLlNoData.setVisibility(View.VISIBLE);
                            }
                            // The first page replaces the whole list instead of appending to it.
                            mDataList.clear();
                            mDataList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            
                            // xlistview是否可以加载更多
                            if(Integer.parseInt(getPageSize()) == list.size()){
                                // A full page of 10 rows means another page may exist, so curPage
                                // 1 gives mMoreFlag 2, while 7 rows turn load-more off and clear
                                // mMoreFlag; a last page of exactly 10 rows allows one more
                                // request, which comes back empty and turns load-more off in the
                                // MORE branch.
                                mXlvList.setPullLoadEnable(true);
                                mMoreFlag = String.valueOf(Integer.parseInt((String)loMap.get("pageNum"))+1);
                            }else{
                                mXlvList.setPullLoadEnable(false);
                                mMoreFlag = "";
                            }
                        }else{
                            mXlvList.setVisibility(View.GONE);
                            mLlNoData.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MsgTypes.GET_MY_MEMBER_CARD_LIST_NEW_FAILED:
                    progressDialogFinish();
                    mXlvList.stopRefresh();
                    CustomToast.showToast(mContext, (String)msg.obj, 1000);
                    break;
                case MsgTypes.GET_MY_MEMBER_CARD_LIST_MORE_SUCCESS:
                    // Load-more shows no progress dialog, only the list footer, so stopping the
                    // footer is all this branch has to close.
                    mXlvList.stopLoadMore();
                    
                    Map<String,Object> map = new HashMap<String, Object>();
                    
                    try {
                        JSONObject jsonObj = (JSONObject) msg.obj;
                        if(jsonObj!=null){
                            ArrayList<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
                            JSONArray dataArray = (JSONArray) jsonObj.get("dataList");
                            if(dataArray!=null){
                                for(int i=0;i<dataArray.length();i++){
                                    JSONObject object = (JSONObject) dataArray.get(i);
                                    Iterator<String> loIterator = object.keys();
                                    Map<String, String> itemMap = new HashMap<String, String>();
                                    while (loIterator.hasNext()) {
                                        String lsKey = loIterator.next();
                                        itemMap.put(lsKey, object.getString(lsKey));
                                    }
                                    dataList.add(itemMap);
                                }
                            }
                            map.put("dataList", dataList);
                            map.put("pageNum", jsonObj.getJSONObject("pageModel").getString("curPage")); 
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if(map!=null){

                        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) map.get("dataList");
                        if(list!=null){
                            // 列表赋值
                            if(list==null || list.size()==0){
                                // An empty further page turns load-more off and keeps the rows
                                // already shown.
                                mXlvList.setPullLoadEnable(false);
                                mMoreFlag = "";
                            }else{
                                // Further pages go after the rows already in mDataList.
                                mDataList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                                // xlistview是否可以加载更多
                                if(Integer.parseInt(getPageSize()) == list.size()){
                                    mXlvList.setPullLoadEnable(true);
                                    mMoreFlag = String.valueOf(Integer.parseInt((String)map.get("pageNum"))+1);
                                }else{
                                    mXlvList.setPullLoadEnable(false);
                                    mMoreFlag = "";
                                }
                            }
                        }
                    }
                    break;
                case MsgTypes.GET_MY_MEMBER_CARD_LIST_MORE_FAILED:
                    mXlvList.stopLoadMore();
                    CustomToast.showToast(mContext, (String)msg.obj, 1000);
                    break;
                case MsgTypes.GET_MEMBER_CARD_DETAIL_SUCCESS:
                    progressDialogFinish();
                    // The detail reply body is not read here; success only opens the detail screen
                    // with who set to 1 and the tapped row's map, position included.
                    mSendMap.put("who", "1");
                    Utils.gotoActivity(MyMemberCardListActivity.this, MemberCardDetailActivity.class, false, mSendMap);
                    break;
                case MsgTypes.GET_MEMBER_CARD_DETAIL_FAILED:
                    progressDialogFinish();
                    Bundle data = msg.getData();
                    if(data!=null){
                        // Only rtnCode 888888 goes to a dialog, which is given the code -1 that
                        // reloads this list; other codes and a missing bundle just show a toast.
                        if("888888".equals(data.getString("rtnCode"))){
                            Utils.alertInfoDialog(MyMemberCardListActivity.this, mHandler, (String)msg.obj, -1);
                        }else{
                            CustomToast.showToast(mContext, (String)msg.obj, 1000);
                        }
                        
                    }else{
                        CustomToast.showToast(mContext, (String)msg.obj, 1000);
                    }
                    break;
                default:
                    break;
                }
            }
            
        };
    }

    private void setListener() {
        mXlvList.setXListViewListener(this);
        // Load-more starts off and is turned on only once a full page arrives.
        mXlvList.setPullRefreshEnable(true);
        mXlvList.setPullLoadEnable(false);
        
        mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // 列表带有头部，位置需减一
                if(mAdapter.getCount()>0 && mAdapter.getCount()>(position-1) && (position-1)>=0){
                    showProgressDialog();
                    mSendMap = mAdapter.getItem(position-1);
                    // position is the row index the detail screen sends back inside refreshList
                    // events.
                    mSendMap.put("position", (position-1)+"");
                    Business.getMemberCardDetail(mContext, mHandler, mSendMap.get("id"));
                }
            }});
        
        mBtnGet.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens the screen of cards that can still be taken, with no extra data.
                Utils.gotoActivity(MyMemberCardListActivity.this, CanGetMemberCardListActivity.class, false, null);
            }});
    }

    private void initView() {
        mBtnGet = (Button) findViewById(R.id.my_member_card_btn_get_card);
        mLlNoData = (LinearLayout)findViewById(R.id.my_member_card_ll_nodata);
        mXlvList = (XListView)findViewById(R.id.my_member_card_xlv_list);
        
        mDataList = new ArrayList<Map<String,String>>();
        mAdapter = new MyMemberCardListAdapter(mContext, mDataList,false,null);
        mXlvList.setAdapter(mAdapter);
    }
    /* **********************************
     *             监听回调函数
     * **********************************
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches the first page without the progress dialog, since the list
        // header already shows the refresh.
        Business.getMyMemberCardList(mContext, mHandler, getPageSize(), "");
    }


    @Override
    public void onLoadMore() {
        // No request is sent unless a full page has set mMoreFlag.
        if(!TextUtils.isEmpty(mMoreFlag)){
            Business.getMyMemberCardList(mContext, mHandler, getPageSize(), mMoreFlag);
        }
    }
    
    /**
     * EventBus calls this on the main thread for each String posted while registered; getCardOk
     * and deleteCardOk reload the first page, and any other string not starting with refreshList,
     * such as getCardFail, is ignored.
     */
    public void onEventMainThread(String event) {
        if("getCardOk".equals(event)||"deleteCardOk".equals(event)){
            Business.getMyMemberCardList(mContext, mHandler, getPageSize(), "");
        }else if(event.startsWith("refreshList")){
            // 格式：refreshList_位置_等级名
            String[] pams = event.split("_");
            
            // refreshList_3_Gold splits into refreshList, 3 and Gold, so row 3 of mDataList gets
            // levelName Gold and the adapter redraws without a network reload.
            Map<String, String> map = mDataList.get(Integer.parseInt(pams[1]));
            map.put("levelName", pams[2]);
            mDataList.set(Integer.parseInt(pams[1]), map);
            mAdapter.notifyDataSetChanged();
        }
        
    }
}
