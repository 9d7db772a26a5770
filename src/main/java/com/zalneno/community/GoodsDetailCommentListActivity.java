/*
 * Shows one product's reviews in a paged XListView, taking the product number from the "goodsNo"
 * intent extra. The first load and pull-to-refresh request the first page with an empty cursor,
 * while load-more sends mMoreFlag, the "no" of the last item received. The handler tells the two
 * result kinds apart by message type: refresh replaces mDataList and load-more appends to it. Both
 * turn load-more on only when a full page came back. The adapter reads mDataList itself, so
 * changing that list and calling notifyDataSetChanged is enough to redraw.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalneno.community.adapter.GoodsDetailCommentAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class GoodsDetailCommentListActivity extends BaseActivity implements XListView.IXListViewListener {
	//资源
	private ProgressDialog moProgressLoading;       //进度条控件
	private Context mContext;                       //上下文
	private Handler mHandler;                       //消息处理
	private XListView mXlvList;                     //列表控件
	private GoodsDetailCommentAdapter mAdapter;     //适配器
	private ArrayList<Map<String,Object>> mDataList;//数据
	/**
	 * Cursor for the next page: the "no" of the last loaded item, empty until a non-empty page
	 * arrives.
	 */
	private String mMoreFlag;                       //加载更多标志
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail_comment_list);
		mContext = this;
		setHandler();
		initView();
		setListener();
		getNetData();
	}
	
	/**
	  * 描述：获取网络数据
	  */ 
	private void getNetData(){
		//开启进度条
		showProgressDialog("正在加载...");
		//请求数据
		Business.queryGoodsEvaluateList(mContext, mHandler, 
				getIntent().getStringExtra("goodsNo"), "", getPageSize());
	}
	
	/**
	  * 描述：设置handler
	  */ 
	private void setHandler(){
		mHandler = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GOODS_MORE_EVALUATE_LIST_MSG_SUCCESS://加载更多
					mXlvList.stopLoadMore();
					ArrayList<Map<String,Object>> moreDataList = (ArrayList<Map<String,Object>>) msg.obj;
					if (moreDataList != null) {
						mDataList.addAll(moreDataList);
						mAdapter.notifyDataSetChanged();
						// A full page hints that more may exist: with a page size of 10, 10 items
						// enable load-more and 7 disable it.
						if (moreDataList.size() == Integer.parseInt(getPageSize())) {
							mXlvList.setPullLoadEnable(true);
						} else {
							mXlvList.setPullLoadEnable(false);
						}
						//记录最后一个flag(no),做加载更多标识
						if (moreDataList.size() > 0) {
							// An empty page keeps the previous cursor, but load-more is already
							// off because 0 is not 10.
							mMoreFlag = (String) moreDataList.get(moreDataList.size() - 1).get("no");
						}
					}
					break;
				case MsgTypes.GOODS_MORE_EVALUATE_LIST_MSG_FAILED://加载更多失败
					mXlvList.stopLoadMore();
					String tvaMsg = (String) msg.obj;
					CustomToast.showToast(getBaseContext(), tvaMsg, 1000);
					break;
				case MsgTypes.GOODS_EVALUATE_LIST_MSG_SUCCESS://下拉刷新
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					ArrayList<Map<String,Object>> newDataList = (ArrayList<Map<String,Object>>) msg.obj;
					if (newDataList != null) {
						// Clear and refill the same list object rather than replacing it, since
						// the adapter holds that reference.
						mDataList.clear();
						mDataList.addAll(newDataList);
						mAdapter.notifyDataSetChanged();
						if (newDataList.size() == Integer.parseInt(getPageSize())) {
							mXlvList.setPullLoadEnable(true);
						} else {
							mXlvList.setPullLoadEnable(false);
						}
						//记录最后一个flag(no),做加载更多标识
						if (newDataList.size() > 0) {
							mMoreFlag = (String) newDataList.get(newDataList.size() - 1).get("no");
						}
					}
					break;
				case MsgTypes.GOODS_EVALUATE_LIST_MSG_FAILED://下拉刷新失败
					progressDialogFinish();
					mXlvList.stopRefresh();
					String tvaMsg2 = (String) msg.obj;
					CustomToast.showToast(getBaseContext(), tvaMsg2, 1000);
					break;
				}
			};
		};
	}
	
	/**
	  * 描述：设置监听
	  */
	private void setListener(){
		mXlvList.setXListViewListener(this);
        mXlvList.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only after a full first page arrives.
        mXlvList.setPullLoadEnable(false);
	}
	
	/**
	  * 描述：初始化界面资源
	  */
	private void initView(){
		//find
		mXlvList = (XListView)findViewById(R.id.goods_detail_comment_list_xlv_list);
		//init
		mDataList = new ArrayList<Map<String,Object>>();
		mAdapter = new GoodsDetailCommentAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}
	
	/**
	  * 描述：获取每页记录数
	  */ 
	private String getPageSize(){
		// Returned as a string because Business takes it that way; the handler parses it to
		// compare page sizes.
		return "10";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//关闭进度条
		progressDialogFinish();
	}
	
	
	/**
	 * 销毁progressdialog
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示progressdialog
	 */
	private void showProgressDialog(String message) {
		moProgressLoading = ProgressDialog.show(this, null, message);
	}

	@Override
	public void onRefresh() {
		//请求数据
		Business.queryGoodsEvaluateList(mContext, mHandler, 
				getIntent().getStringExtra("goodsNo"), "", getPageSize());
	}

	@Override
	public void onLoadMore() {
		// Without a cursor there is no last item to continue from, so only the footer is stopped.
		if (TextUtils.isEmpty(mMoreFlag)) {
			mXlvList.stopLoadMore();
		} else {
			Business.queryGoodsEvaluateList(mContext, mHandler, 
					getIntent().getStringExtra("goodsNo"), mMoreFlag, getPageSize());
		}
	}
}
