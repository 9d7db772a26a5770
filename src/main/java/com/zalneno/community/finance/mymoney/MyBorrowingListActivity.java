/*
 * Shows the user's borrowings as two pull-to-refresh lists behind a pair of tab buttons, one for
 * the MyReadyBorrowAdapter records and one for the MyApplyBorrowAdapter records. onCreate builds
 * the views, attaches listeners, creates the Handler, then asks Business for the first page of
 * both lists with mHandler as the reply target. Each reply arrives in handleMessage as a MsgTypes
 * code: a "new" result replaces a list's data, and a "more" result appends to it. The startRows
 * value from each reply is kept per list and sent back as the cursor for the next load-more.
 * Tapping a row opens a detail screen with that row's map.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.borrowing.LoanAppDetailActivity;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的金融-我的银钱-我的借款
 */
public class MyBorrowingListActivity extends BaseActivity {
    /**
     * Kept so the anonymous listeners and the Handler can pass the activity to Business, the
     * adapters and the toasts.
     */
    private Context mContext;
    private TextView mTvLeft;
    private TextView mTvRight;
    private XListView mXlvListLeft;
    private XListView mXlvListRight;
    private Handler mHandler;
    private MyReadyBorrowAdapter mAdapterLeft;
    private MyApplyBorrowAdapter mAdapterRight;
    private ProgressDialog moProgressLoading;
    /**
     * Page size sent with every request, and also the test for whether a page was full.
     */
    private int mLimit = 20;
    /**
     * Paging cursor from the last left-list reply's "startRows"; null or empty means load-more
     * only stops the footer spinner.
     */
    private String mMoreDataFlagLeft;
    private String mMoreDataFlagRight;
    /**
     * Footer inflated once per list and added when a page comes back short; the right list has its
     * own instance because one view cannot sit in two lists.
     */
    private LinearLayout mLinlayoutNoMoreLeft;
    private LinearLayout mLinlayoutNoMoreRight;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_my_borrowing_list);
        mContext = this;
        // initView must run first, because setListener calls methods on the list and tab fields it
        // fills.
        initView();
        setListener();
        // Creates mHandler before getNetData passes it to Business; the listeners read the field
        // only when they fire, so their earlier setup is fine.
        setHandler();
        getNetData();
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        // -------------------------------左侧列表-------------------------------
        mXlvListLeft.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh always starts again from an empty cursor, so the reply replaces the
                // whole list.
                Business.getReadyMyBorrowingList(mContext, mHandler, "", mLimit + "");
            }

            @Override
            public void onLoadMore() {
                if (TextUtils.isEmpty(mMoreDataFlagLeft)) {
                    mXlvListLeft.stopLoadMore();
                } else {
                    Business.getReadyMyBorrowingList(mContext, mHandler, mMoreDataFlagLeft, mLimit + "");
                }
            }
        });

        mXlvListLeft.setPullRefreshEnable(true);
        // Load-more stays off until a reply proves a full page came back.
        mXlvListLeft.setPullLoadEnable(false);
        // -------------------------------右侧列表-------------------------------
        mXlvListRight.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                Business.getApplyMyBorrowingList(mContext, mHandler, "", mLimit + "");
            }

            @Override
            public void onLoadMore() {
                if (TextUtils.isEmpty(mMoreDataFlagRight)) {
                    mXlvListRight.stopLoadMore();
                } else {
                    Business.getApplyMyBorrowingList(mContext, mHandler, mMoreDataFlagRight, mLimit + "");
                }
            }
        });

        mXlvListRight.setPullRefreshEnable(true);
        mXlvListRight.setPullLoadEnable(false);
        // -------------------------------列表项点击-------------------------------
        mXlvListLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one, so position 1 maps to adapter item 0. A click whose
                // position minus one reaches the item count, such as the footer row, is ignored.
                if (position - 1 >= mAdapterLeft.getCount()) {
                    return;
                }
                Map<String, String> dataMap = mAdapterLeft.getItem(position - 1);
                Utils.gotoActivity(MyBorrowingListActivity.this, MyBorrowingDetailActivity.class, false, dataMap);
            }
        });
        mXlvListRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - 1 >= mAdapterRight.getCount()) {
                    return;
                }
                Map<String, String> dataMap = mAdapterRight.getItem(position - 1);
                // The detail screen is given the row's "applyNo" under the key "serviceNo". This
                // writes into the adapter's own map, so the row keeps the extra key.
                dataMap.put("serviceNo", dataMap.get("applyNo"));
                Utils.gotoActivity(MyBorrowingListActivity.this, LoanAppDetailActivity.class, false, dataMap);
            }
        });
        // -------------------------------按钮监听-------------------------------
        mTvLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Taps that Utils.isFastDoubleClick reports as too quick are dropped. Otherwise
                // the left tab is highlighted orange and only the left list is shown, without
                // starting any new request.
                if (!Utils.isFastDoubleClick()) {
                    mTvLeft.setBackgroundColor(getResources().getColor(R.color.orange));
                    mTvLeft.setTextColor(getResources().getColor(R.color.white));
                    mTvRight.setBackgroundColor(getResources().getColor(R.color.white));
                    mTvRight.setTextColor(getResources().getColor(R.color.blankText));
                    mXlvListLeft.setVisibility(View.VISIBLE);
                    mXlvListRight.setVisibility(View.GONE);
                }
            }
        });
        mTvRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Mirror of the left tab: highlights the right button and shows only the right
                // list.
                if (!Utils.isFastDoubleClick()) {
                    mTvLeft.setBackgroundColor(getResources().getColor(R.color.white));
                    mTvLeft.setTextColor(getResources().getColor(R.color.blankText));
                    mTvRight.setBackgroundColor(getResources().getColor(R.color.orange));
                    mTvRight.setTextColor(getResources().getColor(R.color.white));
                    mXlvListLeft.setVisibility(View.GONE);
                    mXlvListRight.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置handler
     */
    private void setHandler() {
        // Runs on the thread that called setHandler, the main thread from onCreate, so each case
        // can update the lists directly. Every case first calls progressDialogFinish and stops the
        // matching refresh or load-more spinner.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<Map<String, String>> newDataList;
                ArrayList<Map<String, String>> moreDataList;
                switch (msg.what) {
                    // ----------------------------------左侧列表-----------------------------
                    case MsgTypes.GET_NEW_READY_MY_BORROWING_LIST_SUCESS:
                        progressDialogFinish();
                        mXlvListLeft.stopRefresh();
                        mXlvListLeft.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                        // The success payload is a map with "startRows" (the next cursor) and
                        // "dataList" (the rows). A null payload or list leaves the adapter and
                        // footer as they were.
                        Map<String, Object> newDataMap = (Map<String, Object>) msg.obj;
                        if (newDataMap != null) {
                            mMoreDataFlagLeft = (String) newDataMap.get("startRows");
                            newDataList = (ArrayList<Map<String, String>>) newDataMap.get("dataList");
                            if (newDataList != null) {
                                mAdapterLeft.setData(newDataList);
                                // A page of exactly mLimit rows may have more behind it, so
                                // load-more is enabled. With mLimit 20, a reply of 13 rows
                                // disables it and shows the no-more footer.
                                if (newDataList.size() == mLimit) {
                                    mXlvListLeft.setPullLoadEnable(true);
                                    mXlvListLeft.removeFooterView(mLinlayoutNoMoreLeft);
                                } else {
                                    mXlvListLeft.setPullLoadEnable(false);
                                    // The footer is removed before it is added, so repeated short
                                    // replies never attach it twice.
                                    mXlvListLeft.removeFooterView(mLinlayoutNoMoreLeft);
                                    mXlvListLeft.addFooterView(mLinlayoutNoMoreLeft);
                                }
                            }
                        }
                        break;
                    case MsgTypes.GET_NEW_READY_MY_BORROWING_LIST_FAIL:
                        progressDialogFinish();
                        mXlvListLeft.stopRefresh();
                        // On failure msg.obj is read as the message text and shown for 1000 ms;
                        // the current data and cursor are kept.
                        CustomToast.showToast(mContext, (String) msg.obj, 1000);
                        break;
                    case MsgTypes.GET_MORE_READY_MY_BORROWING_LIST_SUCESS:
                        progressDialogFinish();
                        mXlvListLeft.stopLoadMore();
                        Map<String, Object> moreDataMap = (Map<String, Object>) msg.obj;
                        if (moreDataMap != null) {
                            mMoreDataFlagLeft = (String) moreDataMap.get("startRows");
                            moreDataList = (ArrayList<Map<String, String>>) moreDataMap.get("dataList");
                            if (moreDataList != null) {
                                // Appends rather than replaces, so rows from earlier pages stay
                                // above the new ones.
                                mAdapterLeft.addData(moreDataList);
                                // Same full-page rule as a refresh: an exact page of mLimit rows
                                // keeps load-more on, and anything shorter ends paging for the
                                // left list.
                                if (moreDataList.size() == mLimit) {
                                    mXlvListLeft.setPullLoadEnable(true);
                                    mXlvListLeft.removeFooterView(mLinlayoutNoMoreLeft);
                                } else {
                                    mXlvListLeft.setPullLoadEnable(false);
                                    mXlvListLeft.removeFooterView(mLinlayoutNoMoreLeft);
                                    mXlvListLeft.addFooterView(mLinlayoutNoMoreLeft);
                                }
                            }
                        }
                        break;
                    case MsgTypes.GET_MORE_READY_MY_BORROWING_LIST_FAIL:
                        progressDialogFinish();
                        mXlvListLeft.stopLoadMore();
                        CustomToast.showToast(mContext, (String) msg.obj, 1000);
                        break;
                    // ----------------------------------右侧列表-----------------------------
                    case MsgTypes.GET_NEW_APPLY_MY_BORROWING_LIST_SUCESS:
                        progressDialogFinish();
                        mXlvListRight.stopRefresh();
                        mXlvListRight.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                        Map<String, Object> newDataMapRight = (Map<String, Object>) msg.obj;
                        if (newDataMapRight != null) {
                            // Cursor for the right list is kept separately from the left one, so
                            // the two lists page on their own.
                            mMoreDataFlagRight = (String) newDataMapRight.get("startRows");
                            newDataList = (ArrayList<Map<String, String>>) newDataMapRight.get("dataList");
                            if (newDataList != null) {
                                mAdapterRight.setData(newDataList);
                                // Same full-page rule as the left list, applied to the right
                                // list's own footer.
                                if (newDataList.size() == mLimit) {
                                    mXlvListRight.setPullLoadEnable(true);
                                    mXlvListRight.removeFooterView(mLinlayoutNoMoreRight);
                                } else {
                                    mXlvListRight.setPullLoadEnable(false);
                                    mXlvListRight.removeFooterView(mLinlayoutNoMoreRight);
                                    mXlvListRight.addFooterView(mLinlayoutNoMoreRight);
                                }
                            }
                        }
                        break;
                    case MsgTypes.GET_NEW_APPLY_MY_BORROWING_LIST_FAIL:
                        progressDialogFinish();
                        mXlvListRight.stopRefresh();
                        CustomToast.showToast(mContext, (String) msg.obj, 1000);
                        break;
                    case MsgTypes.GET_MORE_APPLY_MY_BORROWING_LIST_SUCESS:
                        progressDialogFinish();
                        mXlvListRight.stopLoadMore();
                        Map<String, Object> moreDataMapRight = (Map<String, Object>) msg.obj;
                        if (moreDataMapRight != null) {
                            mMoreDataFlagRight = (String) moreDataMapRight.get("startRows");
                            moreDataList = (ArrayList<Map<String, String>>) moreDataMapRight.get("dataList");
                            if (moreDataList != null) {
                                // Appends the new page to the right list's existing rows.
                                mAdapterRight.addData(moreDataList);
                                if (moreDataList.size() == mLimit) {
                                    mXlvListRight.setPullLoadEnable(true);
                                    mXlvListRight.removeFooterView(mLinlayoutNoMoreRight);
                                } else {
                                    mXlvListRight.setPullLoadEnable(false);
                                    mXlvListRight.removeFooterView(mLinlayoutNoMoreRight);
                                    mXlvListRight.addFooterView(mLinlayoutNoMoreRight);
                                }
                            }
                        }
                        break;
                    // A failed load-more only stops the spinner and shows the error;
                    // mMoreDataFlagRight is unchanged, so pulling again retries the same cursor.
                    case MsgTypes.GET_MORE_APPLY_MY_BORROWING_LIST_FAIL:
                        progressDialogFinish();
                        mXlvListRight.stopLoadMore();
                        CustomToast.showToast(mContext, (String) msg.obj, 1000);
                        break;
                }
            }
        };
    }

    private void initView() {
        // -------------------左侧listView-------------------
        mTvLeft = (TextView) findViewById(R.id.my_borrowing_list_tv_left);
        mTvRight = (TextView) findViewById(R.id.my_borrowing_list_tv_right);
        mXlvListLeft = (XListView) findViewById(R.id.my_borrowing_list_xlv_list_left);
        // 指定适配器
        mAdapterLeft = new MyReadyBorrowAdapter(mContext, null);
        // The adapter starts with null data and is filled by the first "new" reply.
        mXlvListLeft.setAdapter(mAdapterLeft);
        // -------------------没有更多数据提示-------------------
        mLinlayoutNoMoreLeft = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info, null);
        // -------------------右侧listView-------------------
        mXlvListRight = (XListView) findViewById(R.id.my_borrowing_list_xlv_list_right);
        // 指定适配器
        mAdapterRight = new MyApplyBorrowAdapter(mContext, null);
        mXlvListRight.setAdapter(mAdapterRight);
        // -------------------没有更多数据提示-------------------
        mLinlayoutNoMoreRight = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info,
                null);
    }

    private void getNetData() {
        showProgressDialog();
        // Both first-page requests share the single dialog shown above. The first reply to arrive
        // dismisses it and nulls the field, so the second reply's progressDialogFinish does
        // nothing.
        Business.getApplyMyBorrowingList(mContext, mHandler, "", mLimit + "");
        Business.getReadyMyBorrowingList(mContext, mHandler, "", mLimit + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing if the activity closes before any reply arrives.
        progressDialogFinish();
    }

    private void showProgressDialog() {
        // ProgressDialog.show both creates and displays the dialog; the field keeps it so any
        // later handler case can close it.
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    private void progressDialogFinish() {
        // The null check and the isShowing check make repeated calls harmless. Clearing the field
        // also stops a later call from touching a dialog that is already gone.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
}
