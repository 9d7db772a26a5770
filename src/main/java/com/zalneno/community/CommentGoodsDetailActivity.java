/*
 * Shows the submitted ratings of one order in a list. onCreate reads orderNo, builds the adapter
 * with a still-null array and attaches it to the list, then queries Business. The success reply
 * hands the "list" array to the adapter; the failure reply shows a toast and closes the screen.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalneno.community.adapter.CommentGoodsDetailAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.widget.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论的详细内容 类名：CommentGoodsDetailActivity
 * 
 */
public class CommentGoodsDetailActivity extends BaseActivity {
	JSONArray resultArray = null;// 原始数据
	CommentGoodsDetailAdapter commentGoodsDetailAdapter;// 适配器
	private XListView comment_list_xlv_list;
	private ProgressDialog moProgressLoading;
	// 订单编号
	private String orderNo="";
	private Context instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderNo=this.getIntent().getStringExtra("orderNo");
		instance = CommentGoodsDetailActivity.this;
		setContentView(R.layout.activity_comment_goods_detail);
		// intiView must run first, because the handler uses commentGoodsDetailAdapter once the
		// reply arrives.
		intiView();
		initData();
	}

	/*
	 * 获取数据
	 */
	private void initData() {
		progressDialogShow();
		// The reply arrives on mHandler as ORDER_EVALUATE_LIST_MSG_SUCCESS or _FAILED.
		Business.queryOrderEvaluateList(instance, mHandler,orderNo,"");
	}

	/*
	 * 关闭进度条
	 */
	private void progressDialogFinish() {
		// Does nothing when no dialog is shown.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/*
	 * 显示进度条
	 */
	private void progressDialogShow() {
		moProgressLoading = ProgressDialog.show(
				CommentGoodsDetailActivity.this, null,"加载信息中");
	}

	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgTypes.ORDER_EVALUATE_LIST_MSG_SUCCESS:
				progressDialogFinish();
				JSONObject resultObject = (JSONObject) msg.obj;
				try {
					resultArray =resultObject.getJSONArray("list");
					// A reply without "list" throws before this call, leaving the adapter's data
					// unchanged.
					commentGoodsDetailAdapter.setResultArray(resultArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MsgTypes.ORDER_EVALUATE_LIST_MSG_FAILED:
				progressDialogFinish();
				CustomToast.showToast(instance, (String) msg.obj, 1000);
				finish();
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 * 
	 */
	private void intiView() {
		comment_list_xlv_list = (XListView) findViewById(R.id.comment_list_xlv_list);
		comment_list_xlv_list.setPullLoadEnable(false);
		// Pull-to-load and pull-to-refresh are off, since one query returns the whole list.
		comment_list_xlv_list.setPullRefreshEnable(false);
		commentGoodsDetailAdapter = new CommentGoodsDetailAdapter(instance,
				resultArray);
		comment_list_xlv_list.setAdapter(commentGoodsDetailAdapter);
	}
}
