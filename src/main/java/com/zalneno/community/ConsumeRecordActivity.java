/*
 * Shows one card's header details and its consume records, loaded one page at a time. onCreate
 * reads the card number from the "cardNum" extra, builds the handler and the list, and requests
 * page 1. Each success fills the header views and appends that page's records to mList. Load-more
 * is turned on only when a page comes back full, and a failed load steps pageNum back. Tapping a
 * record opens OrderDetailActivity for its order number.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalneno.community.adapter.ConsumeRecordAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsumeRecordActivity extends BaseActivity implements XListView.IXListViewListener,
AdapterView.OnItemClickListener{
	
	
	private XListView mXlvList;
	private ConsumeRecordAdapter mAdapter;
	private List<Map<String, String>> mList;
	private TextView shopNameTv,cardNumTv,cardStatusTv;
	
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	/**
	 * Page number sent with each request as a string. It starts at 1 and onRefresh resets it to 1.
	 */
	private int pageNum=1;
	private String card="";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_consume_record);
		card = getIntent().getStringExtra("cardNum");
		// setHandler runs before getData because the request passes mHandler.
		setHandler();
		initView();
		getData();
	}
	
	private void initView() {
		mList = new ArrayList<>();
		shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
		cardNumTv = (TextView) findViewById(R.id.card_num_tv);
		cardStatusTv = (TextView) findViewById(R.id.card_status_tv);
		mXlvList = (XListView) findViewById(R.id.my_ticket_list_xlv_list);
		mAdapter = new ConsumeRecordAdapter(this,mList);
		mXlvList.setAdapter(mAdapter);
		mXlvList.setXListViewListener(this);
		// Both pull gestures start off. Load-more is switched on only by a full page.
		mXlvList.setPullRefreshEnable(false);
		mXlvList.setPullLoadEnable(false);
		mXlvList.setOnItemClickListener(this);
		
		Drawable shopDr = getResources().getDrawable(R.drawable.order_detail_shop_iv);
		// Draws the shop icon at 50 by 50 pixels to the left of the shop name;
		// setCompoundDrawables needs the bounds set first.
		shopDr.setBounds(0, 0, 50, 50);
		shopNameTv.setCompoundDrawables(shopDr, null, null, null);
	}
	
	private void getData(){
		showProgressDialog();
		Business.getConsumeRecord(this, mHandler, card, pageNum + "");
	}
	
	
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				List<Map<String, String>> inList;
				switch (msg.what) {
				case MsgTypes.GET_CONSUME_RECORD_SUCCESS:
					mXlvList.stopRefresh();
					mXlvList.stopLoadMore();
					progressDialogFinish();
					// msg.obj is a map that holds the header fields plus this page's record list
					// under "dataList".
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					shopNameTv.setText((String)map.get("useShopName"));
					// couponCode is passed through Utils.encryptionStr before it is shown.
					cardNumTv.setText("\u50a8\u503c\u5361\u53f7\uff1a"+ Utils.encryptionStr((String)map.get("couponCode")));
					
					String status = (String)map.get("status");
					// Each known status code picks a fixed label, and "30" also turns the text
					// #429DFF. An unknown code leaves the label as it was.
					if("10".equals(status)){
						cardStatusTv.setText("\u672a\u4f7f\u7528");
					}else if("20".equals(status)){
						cardStatusTv.setText("\u5df2\u4f7f\u7528");
					}else if("21".equals(status)){
						cardStatusTv.setText("\u6b63\u5728\u4f7f\u7528");
					}else if("30".equals(status)){
						cardStatusTv.setText("\u7b49\u5f85\u9000\u6b3e");
						cardStatusTv.setTextColor(Color.parseColor("#429DFF"));
					}else if("31".equals(status)){
						cardStatusTv.setText("\u5df2\u9000\u6b3e");
					}else if("32".equals(status)){
						cardStatusTv.setText("\u6b63\u5728\u9000\u6b3e");
					}
					
					inList = (List<Map<String, String>>)map.get("dataList");
					if (inList != null) {
						// A page of exactly 10 records enables load-more, and a shorter page
						// disables it. For example, pages of 10 and then 4 records stop after page
						// 2.
						if(inList.size()==10){
							mXlvList.setPullLoadEnable(true);
						}else{
							mXlvList.setPullLoadEnable(false);
						}
						
						// Records are appended, so mList holds every page loaded since the last
						// refresh.
						mList.addAll(inList);
						mAdapter.update(mList);
					} 
					break;
				case MsgTypes.GET_CONSUME_RECORD_FAILED:
					mXlvList.stopRefresh();
					mXlvList.stopLoadMore();
					progressDialogFinish();
					// Undoes the increment from onLoadMore so the next load asks for the same page
					// again. Page 1 is never decremented.
					if (pageNum > 1) {
						pageNum--;
					}
					CustomToast.showToast(ConsumeRecordActivity.this, (String) msg.obj, 1000);
					break;
				}
			}
		};
	}
	
	@Override
	public void onRefresh() {
		pageNum = 1;
		// Clearing before the request makes page 1 replace the list instead of adding to it.
		mList.clear();
		getData();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String,String> map = new HashMap<>();
		// Subtracts one from position before indexing mList, so row position 1 opens the first
		// record. The cardRecord value is this class's full name.
		map.put("orderNo", mList.get(position-1).get("orderNo"));
		map.put("cardRecord", "com.zalneno.community.ConsumeRecordActivity");
		Utils.gotoActivity(this, OrderDetailActivity.class, false, map);
	}

	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(this, null, "\u6b63\u5728\u52a0\u8f7d...");
	}

	private void progressDialogFinish() {
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		progressDialogFinish();
		super.onDestroy();
	}

	
}
