/*
 * Lists the user's loan applications in a pull-to-refresh XListView. Each onResume shows a
 * progress dialog and requests the list from Business, and a pull refresh sends the same request
 * without a dialog. The reply arrives on mHandler, which stops the refresh state and then either
 * replaces the adapter's rows or shows an error toast. Tapping a row opens its detail screen. An
 * add button slides out while the user drags the list and slides back once scrolling stops.
 */
package com.zalneno.community.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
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

import java.util.ArrayList;
import java.util.Map;

/**
 * @filename:	MyLoanApplicationListActivity.java
 * 我的贷款申请单列表
 *
 */
public class MyLoanApplicationListActivity extends BaseActivity implements XListView.IXListViewListener 
{
	private Context mContext;
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	
	private Button mBtnAdd;
	private XListView mXlvList;
	private LinearLayout mLinlayoutNoMore;
	
	private LoanListAdapter mAdapter;
	private TranslateAnimation translateIn;
	private TranslateAnimation translateOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_loan_list);
		
		mContext = this;
		
		initView();
		setListener();
		setHandler();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Fetching here rather than in onCreate reloads the list every time the screen returns to
		// the front, for example after the add screen closes.
		getData();
	}

	private void setHandler() 
	{
		mHandler = new Handler() 
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) {
				//贷款申请单列表 -- 605
				case MsgTypes.GET_LOAN_APPLICATION_LIST_SUCCESS:
					progressDialogFinish();
					mXlvList.stopRefresh();
					// The refresh time is stamped only on success, so after a failure the previous
					// time stays shown.
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					ArrayList<Map<String, String>> newDataList = (ArrayList<Map<String, String>>) msg.obj;
					// A null list in the reply is ignored by setData, and the old rows stay.
					mAdapter.setData(newDataList);
					break;
				//贷款申请单列表 -- 606
				case MsgTypes.GET_LOAN_APPLICATION_LIST_FAIL:
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 获取贷款申请单列表
	 */
	private void getData() 
	{
		showProgressDialog();
		Business.getLoanApplicationList(mContext, mHandler);
	}

	/**
	 * 设置各种监听器
	 */
	private void setListener() 
	{
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		// Load-more is switched off, which is why onLoadMore is left empty.
		mXlvList.setPullLoadEnable(false);//不需要加载更多
		
		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// 减去列表头部所占的位置
				int index = position - 1;
				// 点击头部或底部"没有更多"视图时不处理
				if (index < 0 || index >= mAdapter.getCount()) 
				{
					return;
				}
				Map<String, String> map = mAdapter.getItem(index);
				if (map != null) 
				{
					// The row's whole map is handed to the detail screen. How its entries reach
					// that screen is up to Utils.gotoActivity.
					Utils.gotoActivity(MyLoanApplicationListActivity.this, LoanApplicationDetailActivity.class, false, map);
				}
			}
		});
		
		mXlvList.setOnScrollListener(new AbsListView.OnScrollListener() 
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch (scrollState) 
				{
				// 触摸屏幕并拖动时
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Both animations use fillAfter, so the button stays at the end of
					// translateOut until the idle state plays translateIn.
					mBtnAdd.startAnimation(translateOut);
					break;
				// 滚动停止时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mBtnAdd.startAnimation(translateIn);
					break;
				// 惯性滑动的过程
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// A fling changes nothing, so the button stays slid out until scrolling goes
					// idle.
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) 
			{

			}
		});
		
		mBtnAdd.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if (!Utils.isFastDoubleClick()) 
				{
					Utils.gotoActivity(MyLoanApplicationListActivity.this, AddLoanApplicationActivity.class, false, null);
				}
			}
		});
	}

	private void initView() 
	{
		mBtnAdd = (Button) findViewById(R.id.loan_list_btn_add);
		mXlvList = (XListView) findViewById(R.id.loan_list_xlv_list);
		
		mAdapter = new LoanListAdapter(this, null);
		mXlvList.setAdapter(mAdapter);
		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.view_nomore_red, null);
		mXlvList.addFooterView(mLinlayoutNoMore);
		
		//出入动画
		translateOut = new TranslateAnimation(0, - Utils.dip2px(mContext, 60), 0, 0);
		translateIn = new TranslateAnimation(- Utils.dip2px(mContext, 60), 0, 0, 0);
		translateOut.setDuration(300);
		translateOut.setFillAfter(true);
		translateIn.setDuration(300);
		translateIn.setFillAfter(true);
	}

	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
    }

    // SHOW PROGRESS DIALOG
    private void showProgressDialog() {
        // Any open dialog is closed first, so a second onResume while a request is still pending
        // does not stack dialogs.
        progressDialogFinish();
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    // CLOSE PROGRESS DIALOG
    private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

	@Override
	public void onRefresh() 
	{
		// A pull refresh sends the same request to the same handler but shows no dialog. Either
		// reply case calls stopRefresh to end the pull state.
		Business.getLoanApplicationList(mContext, mHandler);
	}

	@Override
	public void onLoadMore() 
	{

	}
	
}
