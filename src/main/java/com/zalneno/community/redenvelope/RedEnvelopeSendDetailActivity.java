package com.zalneno.community.redenvelope;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.Map;

/**
 * 单个红包详情
 */
public class RedEnvelopeSendDetailActivity extends BaseActivity {
	private String ticketNo;//发送出去的指定好友的红包编号
	
	private Context mContext;
	private Handler mHandler;
	private ImageView mIvTongOrZhuan;//通用类型还是专用类型
	private ImageView mIvTypeTip;//红包类型提示
	private TextView mTvActName;//活动名称
	private TextView mTvActTime;//活动时间
	private TextView mTvMoney;//金额
	private TextView mTvJigou;//使用机构
	
	private ProgressDialog moProgressLoading;

	private TextView mTvZengsongName;//转送给谁
	private TextView mTvZengsongTime;//转送的时间
	private TextView mTvContent;//说明
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenvelope_send_detail);
		mContext =this;
		// setHandler must run before getNetData, which hands mHandler to the request.
		getData();
		initMembers();
		setHandler();
		getNetData();
	}
	private void getNetData() {
		// The dialog stays up until a 570 or 571 message or onDestroy dismisses it.
		showProgressDialog("正在加载...");
		Business.getMyRedDetail(mContext, mHandler, ticketNo);
	}
	private void getData() {
		ticketNo = getIntent().getStringExtra("ticketNo");
	}
	private void setHandler() {
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_MY_RED_SUCESS://获取数据成功
				{
					progressDialogFinish();
					Map<String,String> map = (Map<String, String>) msg.obj;
					showData(map);
					break;
				}
				case MsgTypes.GET_MY_RED_FAILED://获取数据失败
				{
					progressDialogFinish();
					CustomToast.showToast(RedEnvelopeSendDetailActivity.this, msg.obj.toString(), 500);
					break;
				}
				default:
					break;
				}
				
			};
		};
		
	}
	protected void showData(Map<String, String> map) {
		// "2" shows the general-use icon and "3" the dedicated-use icon. Any other value keeps the
		// layout default.
		if("2".equals(map.get("effect"))){
			mIvTongOrZhuan.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_tong));
		}else if("3".equals(map.get("effect"))){
			mIvTongOrZhuan.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_zhuan));
		}
		mTvActName.setText(map.get("actName"));
		mTvMoney.setText(map.get("credit"));
		mTvJigou.setText(map.get("orgName"));
		try {
			// Both times are cut to their first 16 characters. A missing or shorter value throws,
			// and only the label is shown.
			mTvActTime.setText("使用时限"+Utils.getDate(map.get("beginTime").substring(0, 16))+"-"+Utils.getDateM(map.get("endTime").substring(0, 16)));
		} catch (Exception e) {
			mTvActTime.setText("使用时限");
		}
		// remark "0", "1" and "2" each pick a type tip icon. Other values leave the image
		// unchanged.
		if("0".equals(map.get("remark"))){
			mIvTypeTip.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_type_tip_qiang));
		}else if("1".equals(map.get("remark"))){
			mIvTypeTip.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_type_tip_jiang));
		}else if("2".equals(map.get("remark"))){
			mIvTypeTip.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_type_tip_zeng));
		}
		// The recipient name and time come from the intent, not from the response. Missing extras
		// are shown as "null".
		mTvZengsongName.setText("转赠于 : "+getIntent().getStringExtra("zengsongName"));
		mTvZengsongTime.setText("转赠时间 : "+getIntent().getStringExtra("zengsongTime"));
		mTvContent.setText(map.get("ticketDesc"));
	}
	private void initMembers() {
		mIvTongOrZhuan = (ImageView) findViewById(R.id.red_detail_iv_fanwei_tip);
		mIvTypeTip = (ImageView) findViewById(R.id.red_detail_iv_type_tip);
		mTvActName = (TextView) findViewById(R.id.red_detail_tv_actname);
		mTvActTime = (TextView) findViewById(R.id.red_detail_tv_acttime);
		mTvMoney = (TextView) findViewById(R.id.red_detail_tv_money);
		mTvJigou = (TextView) findViewById(R.id.red_detail_tv_jigou);
		
		mTvZengsongName = (TextView) findViewById(R.id.red_send_detail_nickname);
		mTvZengsongTime = (TextView) findViewById(R.id.red_send_detail_zengsongtime);
		mTvContent = (TextView) findViewById(R.id.red_send_detail_content);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity closes before a response arrives.
		progressDialogFinish();
	}
	/**
	 * 关闭进度条
	 */
	private void progressDialogFinish() {
		if(moProgressLoading!=null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading=null;
		}
	}
	/**
	 * 显示progress dialog
	 * @param message 要显示的提示文字
	 */
	private void showProgressDialog(String message) {
		moProgressLoading = ProgressDialog.show(RedEnvelopeSendDetailActivity.this, null, message);

	}
}
