/*
 * Shows the asset breakdown as a list under a ring chart header. onCreate builds mHandler before
 * onCreateView requests data, so every reply finds a handler. onCreateView shows a loading dialog
 * and calls Business.getTotalAssetsTypeList; pull-to-refresh repeats that call without the dialog.
 * On the success code the handler gives the rows to TotalAssetsAdapter and turns each row into a
 * color and a percentage of the total for RingPercentView. Loading more is switched off.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.RingPercentView;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:总资产fragment
 */
public class TotalAssetsFragment extends Fragment implements XListView.IXListViewListener {

    private RingPercentView mRpvPercent;

    private XListView mXlvList;

    private TotalAssetsAdapter mAdapter;

    private Context mContext;

    private Handler mHandler;

    private ProgressDialog moProgressLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for the adapter, the header, the dialog and
        // the toasts.
        mContext = getActivity();

        setHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_total_assets, null);

        mXlvList = (XListView) view.findViewById(R.id.frag_total_assets_xlv_list);
        mAdapter = new TotalAssetsAdapter(mContext, null);
        mXlvList.setAdapter(mAdapter);

        // The ring chart is added as a list header, so it sits above the rows and scrolls with
        // them.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.headview_total_assets, null);
        mRpvPercent = (RingPercentView) headView.findViewById(R.id.frag_total_assets_rpv_percent);
        mXlvList.addHeaderView(headView);

        setListener();
        // This runs every time the view is created, so a page whose view is rebuilt fetches again.
        getNetData();

        return view;
    }

    private void setListener() {
        mXlvList.setXListViewListener(this);
        mXlvList.setPullRefreshEnable(true);
        // Only pull-down refresh is offered, and onLoadMore is left empty to match.
        mXlvList.setPullLoadEnable(false);

        mXlvList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch lets the ancestors intercept again, so a horizontal swipe can still
                // reach the enclosing pager. Returning false lets the list handle the event as
                // usual.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MsgTypes.GET_TOTAL_ASSETS_TYPE_LIST_SUCESS:
                    progressDialogFinish();
                    // Both outcomes stop the refresh header, but only success stamps a new refresh
                    // time.
                    mXlvList.stopRefresh();
                    mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                    Map<String, Object> dataMap = (Map<String, Object>) msg.obj;

                    if (dataMap != null) {
                        // The rows replace the adapter's data. setData ignores null, so a missing
                        // dataList keeps the old rows.
                        ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) dataMap.get("dataList");
                        mAdapter.setData(dataList);
                        String total = (String) dataMap.get("totalAssets");
                        // The ring is redrawn only when there is at least one row and a non-empty
                        // total. Otherwise it keeps what it showed before.
                        if (dataList != null && dataList.size() > 0 && !TextUtils.isEmpty(total)) {
                            List<Map<String, String>> mRingList = new ArrayList<Map<String, String>>();
                            // One ring entry is made per row, in row order. A row with an unknown
                            // type gets no color entry.
                            for (Map<String, String> itemMap : dataList) {
                                Map<String, String> map = new HashMap<String, String>();
                                String type = itemMap.get("type");
                                if ("1".equals(type)) {// 个人贷
                                    map.put("color", "#4784c1");
                                } else if ("3".equals(type)) {// 可用余额
                                    map.put("color", "#58e3c3");
                                } else if ("2".equals(type)) {// 企业贷
                                    map.put("color", "#f4759c");
                                }

                                String money = itemMap.get("amount");
                                // The percent is amount / total * 100 as a float string; for
                                // example, amount 250 and total 1000 give "25.0". It is left out
                                // when the amount is empty or the total is not above zero. A
                                // non-numeric value makes parseFloat throw NumberFormatException.
                                if (!TextUtils.isEmpty(money) && 0 < Float.parseFloat(total)) {
                                    map.put("percent", "" + Float.parseFloat(money) / Float.parseFloat(total) * 100);
                                }
                                mRingList.add(map);
                            }

                            // A total of zero or below draws the ring with no segments and only
                            // the total text with the 元 suffix, such as "0元".
                            if (0 < Float.parseFloat(total)) {
                                mRpvPercent.setPercentAndText(mRingList, total + "元");
                            } else {
                                mRpvPercent.setPercentAndText(null, total + "元");
                            }
                        }
                    }
                    break;
                case MsgTypes.GET_TOTAL_ASSETS_TYPE_LIST_FAIL:
                    progressDialogFinish();
                    mXlvList.stopRefresh();
                    CustomToast.showToast(mContext, (String) msg.obj, 1000);
                    break;
                }
            }
        };
    }

    /**
     * 获取数据
     */
    private void getNetData() {
        showProgressDialog();
        // Business receives mHandler, and its replies arrive as the GET_TOTAL_ASSETS_TYPE_LIST
        // codes handled above.
        Business.getTotalAssetsTypeList(mContext, mHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a still-open dialog from outliving the fragment.
        progressDialogFinish();
    }

    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    @Override
    public void onRefresh() {
        // Sends the same request as the first load but shows no dialog. stopRefresh in either
        // reply ends the pull-down state.
        Business.getTotalAssetsTypeList(mContext, mHandler);
    }

    @Override
    public void onLoadMore() {
    }

}
