/*
 * Shows a repayment plan passed in through the starting Intent. A serialized list of String maps
 * under "list" fills a RefundPlanAdapter, and a "total" string is shown after a yuan sign.
 * initView must run first, because getSendData uses the adapter and views it creates.
 */
package com.zalneno.community.finance.borrowing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 还款计划
 *
 */
public class RefundPlanActivity extends BaseActivity {

    private RefundPlanAdapter mAdapter;
    private Context mContext;
    /** 应还总额 */
    private TextView mTvTotal;
    /** list列表 */
    private ListView mLvList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_plan);
        mContext = this;
        initView();
        getSendData();
    }

    @SuppressWarnings("unchecked")
    private void getSendData() {
        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("list");
        // A missing or empty list leaves the adapter as it was built in initView and the list
        // height unchanged.
        if (list != null && list.size() > 0) {
            mAdapter.setData(list);
            ViewGroup.LayoutParams para3 = mLvList.getLayoutParams();
            // The ListView gets a fixed height for all rows: 50 dp per row through Utils.dip2px
            // plus 3 px, with the last row's 3 px taken back. If dip2px returns 100, four rows
            // give 4 × 103 − 3 = 409 px.
            para3.height = list.size() * (Utils.dip2px(mContext, 50) + 3) - 3;
            mLvList.setLayoutParams(para3);
        }
        String total = getIntent().getStringExtra("total");
        if (!TextUtils.isEmpty(total)) {
            mTvTotal.setText("￥" + total);
        }
    }

    /** 初始化 */
    private void initView() {
        mTvTotal = (TextView) findViewById(R.id.refund_plan_tv_total);
        mLvList = (ListView) findViewById(R.id.refund_plan_lv_list);
        mAdapter = new RefundPlanAdapter(mContext, null);
        mLvList.setAdapter(mAdapter);
    }

}
