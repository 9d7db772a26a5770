package com.zalneno.community.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.adapter.ResultOfRedEnvelopeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领取抽奖结果界面
 *
 */
public class RedEnvelopeResultActivity extends BaseActivity {
	/**
	 * Only the exact value "flag" shows the share view. A null or other value keeps the layout
	 * default.
	 */
	private String mFlag;//标记，如果mFlag为"flag" 那么显示“转发”TextView
	private String ticketNo;//获取一张抽奖券的编号
	private ImageView mImgTipOk;//抽奖成功的标记
	private ImageView mImgTipFail;//抽奖失败的标记
	private TextView mTvTip;//提示信息TextView
	private TextView mTvSum;//抽奖后获取的金额
	private TextView mTvShare;//分享的TextView
	private String mTip;//提示信息
	private String credit;//红包金额
	private boolean hasTicket;//标记，抽取到抽奖券
	private ListView mLv;//抽奖详情ListView
	private Button btnGetDetail;//获取抽奖详情
	private List<Map<String,String>> mList;//数据源
	private ResultOfRedEnvelopeAdapter adapter;//ListView的Adapter
	private String actName;//活动名称
	private String actNo;//活动编号
	private String bbsNo;//活动评论编号
	private String userNo;//用户编号
	private Button btnGoCenture;//进入“我的红包”按钮
	private Handler mHandler;//Handler
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenveloperesult);
		// setHandler must precede getNetData, which passes mHandler. getData must precede
		// initMembers, which reads hasTicket, mTip, credit and mFlag.
		setHandler();
		getData();
		initMembers();
		addListeners();
		getNetData();
	}
	/**
	 * 初始化Handler
	 */
	private void setHandler() {
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case MsgTypes.GET_LIST_OF_LUCKY_RED_SUCESS://获取抽奖详情列表成功
				{
					List<Map<String,String>> list= (List<Map<String, String>>) msg.obj;
					showData(list);
					break;						
				}
				case MsgTypes.GET_LIST_OF_LUCKY_RED_FAILED:
				{
					CustomToast.showToast(RedEnvelopeResultActivity.this, msg.obj.toString(), 500);
					break;
				}
				
				default:
					break;
				}
			};
		};
	}
	/**
	 * Replaces the contents of mList in place. The adapter holds that same list, so it must be
	 * cleared rather than reassigned.
	 */
	protected void showData(List<Map<String, String>> list) {
		mList.clear();
		mList.addAll(list);
		adapter.notifyDataSetChanged();
		setListViewBack(mLv);
	}
	/**
	 * set listview的背景
	 * @param mLv
	 */
	private void setListViewBack(ListView mLv) {
		ListAdapter adapter = mLv.getAdapter();
		// The background is cleared only when there is nothing to show. A non-empty list keeps the
		// layout background.
		if(adapter == null || mList == null || mList.size()==0){
			mLv.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}
	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		//下载抽奖详情数据
		Business.getListOfLuckyRed(this, mHandler, actNo);
		
		
	}
	
	@Override
	public void onBackPressed() {
		// When opened from "neighbor", the flag is set and the main screen opened, then super
		// still runs and closes this screen.
		String whoOpen = getIntent().getStringExtra("whoopen");
		if("neighbor".equals(whoOpen)){
			MyApplication.isRedBagFlag = true;
			Utils.gotoActivity(RedEnvelopeResultActivity.this, MainFragmentActivity.class, true, null);
		}
		
		super.onBackPressed();
	}
	/**
	 * 获取intent传递的数据
	 */
	private void getData() {
		Intent in = getIntent();
		actNo = in.getStringExtra("actNo");
		mFlag = in.getStringExtra("flag");
		bbsNo = in.getStringExtra("bbsNo");
		userNo = in.getStringExtra("userNo");
		// Only whether "tip" is present matters, even an empty tip. Both failure paths from the
		// grab screen add it.
		if(!in.hasExtra("tip")){//有抽奖券，那么credit!=0.00
			
			hasTicket = true;
			ticketNo = in.getStringExtra("ticketNo");
			// The unit is appended to the raw value: "5.00" becomes "5.00 元". A missing credit
			// shows "null 元".
			credit = in.getStringExtra("credit") + " 元";
			actName = in.getStringExtra("actName");
			if(!TextUtils.isEmpty(actName)){
				mTip = "成功领取了"+actName;
			}else{
				// A single space is used when there is no activity name.
				mTip = " ";
			}
		}else{
			
			mTip = in.getStringExtra("tip");
			hasTicket = false;
			// Exact text match, including the ASCII "!". Only this message clears the envelope
			// flag.
			if(!TextUtils.isEmpty(mTip)&&mTip.equals("活动已结束!")){
				Utils.setCfg(RedEnvelopeResultActivity.this,"user_info","showRed","false");
			}
			
		}
		
	}

	/**
	 * 初始化成员变量
	 */
	private void initMembers() {
		mImgTipOk = (ImageView) findViewById(R.id.img_tip_result_ok);
		mImgTipFail = (ImageView) findViewById(R.id.img_tip_result_fail);
		mTvTip = (TextView) findViewById(R.id.tv_tip_result);
		mTvSum = (TextView) findViewById(R.id.tv_sum_result);
		
		if(!hasTicket){
			mImgTipFail.setVisibility(View.VISIBLE);
			mImgTipOk.setVisibility(View.GONE);
			// INVISIBLE keeps the space the amount would take, so the layout does not shift.
			mTvSum.setVisibility(View.INVISIBLE);
		}else{
			
			mImgTipFail.setVisibility(View.GONE);
			mImgTipOk.setVisibility(View.VISIBLE);
		}
		mTvTip.setText(mTip);
		mTvSum.setText(credit);
		mTvShare = (TextView) findViewById(R.id.tv_share_result);
		if(!TextUtils.isEmpty(mFlag)){
			if(mFlag.equals("flag")){
				//Share
				mTvShare.setVisibility(View.VISIBLE);
			}
		}
		
		mLv = (ListView) findViewById(R.id.lv_result_list);
		btnGetDetail = (Button) findViewById(R.id.btn_getdetail_result);
		// Uses the same "tip" test as getData, so the detail button is shown only when hasTicket
		// is true.
		if(getIntent().hasExtra("tip")){
			btnGetDetail.setVisibility(View.GONE);
			btnGetDetail.setEnabled(false);
		}
		btnGoCenture = (Button) findViewById(R.id.btn_result_centure);
		mList = new ArrayList<Map<String,String>>();
		adapter = new ResultOfRedEnvelopeAdapter(RedEnvelopeResultActivity.this, mList);
		mLv.setAdapter(adapter);
		
		
	}
	/**
	 * 事件监听
	 */
	private void addListeners() {
		btnGetDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//查看抽奖券详情
				Map<String,String> map = new HashMap<String, String>();
				map.put("ticketNo",ticketNo);
				Utils.gotoActivity(RedEnvelopeResultActivity.this, RedEnvelopeDetailActivity.class, false,map);
			}
		});
		btnGoCenture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyApplication.isMyFlag = true;
				//进入“我的红包”界面
				Utils.gotoActivity(RedEnvelopeResultActivity.this, MainFragmentActivity.class, true, null);
			}
		});
		mTvShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//转发
				Map<String,String> map = new HashMap<String,String>();
				map.put("bbsNo", bbsNo);
				map.put("userNo",userNo);
				map.put("actNo", actNo);
				
				Utils.gotoActivity(RedEnvelopeResultActivity.this, RedEnvelopeNoteActivity.class, false, map);
			}
		});
	}
	private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
        	mLv.setBackground(null);
        	
            return;  
        }
        int totalHeight = 0;  
        int len = listAdapter.getCount();
        
        View listItem = listAdapter.getView(0, null, listView);  
      
        if(len <= 3){
        	 for (int i = 0; i < len; i++) {  
        		 totalHeight += listItem.getMeasuredHeight();
             }
        }else{
        	totalHeight = listItem.getMeasuredHeight() * 3 ;
        }
       
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
       
        params.height = totalHeight + (listView.getDividerHeight() * (3));  
        
         listView.setLayoutParams(params);  
    } 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to super so onBackPressed runs; other keys are left unconsumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
}
