/*
 * Shows the user's assets, and their liabilities when they are in debt, as swipeable pages. On
 * each resume it calls Business.getHasBorrowUsers with mHandler, and the handler reads replies by
 * the GET_HAS_BORROW_USERS codes. On success it rebuilds the pager's fragment list with one or two
 * pages and shows or hides the dot indicator. A page-change listener keeps the title text and the
 * orange and gray dots in step with the selected page. onCreate builds the views and mHandler
 * before onResume sends the request, and Android's lifecycle order guarantees that sequence.
 */
package com.zalneno.community.finance.mymoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;

import java.util.ArrayList;
import java.util.Map;

/**
 * 个人资产
 */
public class TotalAssetsActivity extends BaseActivity {

    /**
     * Starts empty; its page list is filled only when the debt-flag reply arrives.
     */
    private MyFragmentAdapter mAdapter;

    // 标识指针左右
    private ImageView mIvLeft, mIvRight;
    // 顶部提示
    private TextView mTvTop;
    // 顶部布局
    private LinearLayout mLlTip;
    // 显示fragment
    private ViewPager mVpVp;

    // 上下文
    private Context mContext;
    // 处理消息
    private Handler mHandler;

    // 进度条
    private ProgressDialog moProgressLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_assets);

        mContext = this;

        // Views come first because setListener attaches to mVpVp, and the handler later touches
        // mLlTip and mAdapter.
        initView();
        setListener();
        setHandler();
    }

    private void setHandler() {
        // Created on the main thread in onCreate, so the Handler binds to the main looper and
        // handleMessage may update views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MsgTypes.GET_HAS_BORROW_USERS_SUCESS:
                    progressDialogFinish();

                    // The success payload is a map of strings, and only its isDebt entry is read
                    // here. A null map leaves the pager as it was.
                    Map<String, String> infoMap = (Map<String, String>) msg.obj;
                    if (infoMap != null) {
                        String flag = infoMap.get("isDebt");
                        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
                        // 如果有欠款，显示总负债
                        if ("1".equals(flag)) {
                            // With two pages the dot indicator has meaning, so it is shown; isDebt
                            // "1" gives assets at position 0 and liabilities at position 1.
                            mLlTip.setVisibility(View.VISIBLE);
                            fragmentList.add(new TotalAssetsFragment());
                            fragmentList.add(new TotalLiabilitiesFragment());
                            // New fragment instances are built for every reply, and setData swaps
                            // them in as the whole page list.
                            mAdapter.setData(fragmentList);
                        } else {
                            // INVISIBLE rather than GONE keeps the indicator's layout space. Any
                            // flag other than "1", including null, gives a single assets page.
                            mLlTip.setVisibility(View.INVISIBLE);
                            fragmentList.add(new TotalAssetsFragment());
                            mAdapter.setData(fragmentList);
                        }
                    }
                    break;
                case MsgTypes.GET_HAS_BORROW_USERS_FAIL:
                    progressDialogFinish();
                    // The failure payload is a message string, shown through CustomToast.
                    CustomToast.showToast(mContext, (String) msg.obj, 1000);
                    break;
                }
            }
        };
    }

    private void setListener() {
        mVpVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Only positions 0 and 1 are handled, matching the at most two pages given to the
                // adapter. Page 0 lights the left dot and page 1 the right.
                switch (arg0) {
                case 0:
                    mTvTop.setText("总资产");
                    mIvLeft.setImageDrawable(getResources().getDrawable(R.drawable.small_orange_circle));
                    mIvRight.setImageDrawable(getResources().getDrawable(R.drawable.small_gray_circle));
                    break;
                case 1:
                    mTvTop.setText("总负债");
                    mIvLeft.setImageDrawable(getResources().getDrawable(R.drawable.small_gray_circle));
                    mIvRight.setImageDrawable(getResources().getDrawable(R.drawable.small_orange_circle));
                    break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void initView() {
        mTvTop = (TextView) findViewById(R.id.total_assets_tv_title);
        mLlTip = (LinearLayout) findViewById(R.id.total_assets_ll_tip);
        mIvLeft = (ImageView) findViewById(R.id.total_assets_iv_left_tip);
        mIvRight = (ImageView) findViewById(R.id.total_assets_iv_right_tip);
        mVpVp = (ViewPager) findViewById(R.id.total_assets_vp_vp);

        // Passing null makes the adapter start with its own empty list, so the pager shows nothing
        // until the first reply.
        mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), null);
        mVpVp.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refetches the debt flag each time the screen
        // returns to the foreground, and the page list is rebuilt on each reply.
        getNetData();
    }

    private void getNetData() {
        Business.getHasBorrowUsers(mContext, mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open dialog from outliving the activity's window.
        progressDialogFinish();
    }

    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    private void progressDialogFinish() {
        // The field is cleared only after a dismissal, so a second call, or a call when no dialog
        // was shown, does nothing.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /**
     * Pager adapter over a replaceable fragment list. FragmentPagerAdapter calls getItem only for
     * positions whose fragment the FragmentManager does not already hold; otherwise it reuses the
     * held fragment.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> list;

        public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            if (list != null) {
                this.list = list;
            } else {
                this.list = new ArrayList<Fragment>();
            }
        }

        /**
         * A null list is ignored. Otherwise the current list is emptied, the given list object
         * itself becomes the backing list, and the pager is told to recount its pages.
         */
        public void setData(ArrayList<Fragment> list) {
            if (list != null) {
                this.list.clear();
                this.list = list;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }
    }

}
