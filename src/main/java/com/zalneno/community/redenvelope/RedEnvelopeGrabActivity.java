package com.zalneno.community.redenvelope;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 红包活动抢红包界面
 *
 */
public class RedEnvelopeGrabActivity extends BaseActivity {

	/**
	 * Read from MyApplication in getData, not from the intent. It must be non-empty for the
	 * activity data to be requested.
	 */
	private String actNo;//红包编号
	private ProgressDialog moProgressLoading;
	private String title;//活动title
	private Handler mHandler;//消息处理器
	private String msRedirectPage;//跳转页面

	private TextView mTvTitle;//title

	private TextView mTvShare;//分享

	private LinearLayout mLayoutTitle;//标题布局
	private View view;

	private RelativeLayout mContainer;//内容容器
	private LinearLayout mComLayout;//具体执行小区名称的容器
	private LinearLayout mDescLayout;//具体描述内容的容器
	/**
	 * Set to false only when the intent carries a non-empty "from_dialog" extra. It decides the
	 * back behaviour, the title bar, the skip button and the background.
	 */
	private boolean mFlag = true;//标记是通知过来的还是点击“我的红包”获取的数据 点击true ，通知false

	private Button mBtnSkip;//跳过抢红包的按钮
	private Button mBtnGrab;//抢红包按钮

	private TextView tvStartTime;//开始时间
	private TextView tvPushTime;//推送时间
	private TextView tvValidity;//有效时间
	
	LinearLayout.LayoutParams ll_lpara;//LinearLayout params
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenvelopegrab);
		System.out.println("redgrabactivity===oncreate");
		// Order matters. getData sets mFlag and actNo, which initMembers reads. setHandler must
		// run before initMembers because initMembers passes mHandler to the data request.
		getData();
		setHandler();
		initMembers();
		addListeners();
	}

	@Override
	public void onBackPressed() {
		if(mFlag){//从红包活动列表点击进入的
			Utils.gotoActivity(RedEnvelopeGrabActivity.this, MainFragmentActivity.class, true, null);
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * 初始化消息处理器
	 */
	private void setHandler() {
		// Messages are handled on the thread that created this activity. That is why ll_lpara and
		// the views are already set when a response arrives after onCreate.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						String no = (String)msg.obj;
						if(!TextUtils.isEmpty(no)){
							
						}
						break;
					case MsgTypes.GRAB_REDENVELOPE_SUCESS://抽奖成功
					{
						// Re-enables the button that was disabled on click, so the user can grab
						// again after returning.
						mBtnGrab.setEnabled(true);
						Map<String,String> map = (Map<String, String>) msg.obj;
						// The result screen reads "actNo" from this map to load the draw list for
						// this activity.
						map.put("actNo", actNo);
						// This is an exact string match, so only "0.00" counts as nothing won.
						// Adding "tip" makes the result screen show the failure layout, because it
						// checks only whether "tip" is present.
						if(map.get("credit").equals("0.00")){
							map.put("tip", "运气不好请下次再来吧");

						}
						Utils.gotoActivity(RedEnvelopeGrabActivity.this, RedEnvelopeResultActivity.class, false, map);
						break;
					}
					case MsgTypes.GRAB_REDENVELOPE_FAILED://没有抽奖的资格
					{
						mBtnGrab.setEnabled(true);
						String tip = (String) msg.obj;
						Map<String,String> last = new HashMap<>();
						last.put("actNo", actNo);
						last.put("tip",tip);
						Utils.gotoActivity(RedEnvelopeGrabActivity.this, RedEnvelopeResultActivity.class, false, last);
						break;
					}
					case MsgTypes.INTO_EXCISE_SUCESS://发起确认抢红包请求
					{
						Business.GrabRedEnvelope(RedEnvelopeGrabActivity.this, mHandler, Utils.getUserNo(RedEnvelopeGrabActivity.this), actNo);
						break;
					}
					case MsgTypes.INTO_EXCISE_FAILED://toast显示
					{
						CustomToast.showToast(RedEnvelopeGrabActivity.this, (String)msg.obj, 1000);
						break;
					}
					case MsgTypes.GET_EX_RED_SUCESS://网络请求成功
					{
						progressDialogFinish();
						Map<String,String> info= (Map<String, String>) msg.obj;
						System.out.println(info);
						String status= info.get("status");
						// Status "3" means the envelope is not shown. The flag is turned off and
						// the user is sent to the main screen instead of seeing the details.
						if(!TextUtils.isEmpty(status)&& status.equals("3")){
							//活动取值为3的时候  不显示红包
							Utils.setCfg(RedEnvelopeGrabActivity.this,"user_info","showRed","false");
							Utils.gotoActivity(RedEnvelopeGrabActivity.this, MainFragmentActivity.class, true, null);
						}else{
							// Hides the bg_view cover only once the activity data has arrived.
							view.setVisibility(View.GONE);
							showData(info);
						}
						break;
					}
					case MsgTypes.GET_EX_RED_FAILED://网络请求失败
					{
						progressDialogFinish();
						System.out.println("失败");
						// A failed load is treated like status "3": the envelope flag is cleared
						// and the screen is left.
						Utils.setCfg(RedEnvelopeGrabActivity.this,"user_info","showRed","false");
						Utils.gotoActivity(RedEnvelopeGrabActivity.this, MainFragmentActivity.class, true, null);
						CustomToast.showToast(RedEnvelopeGrabActivity.this, msg.obj.toString(), 500);
						break;
					}
				}
			};
		};
	}
	
	/**
	 * 显示详细数据
	 * @param info
	 */
	protected void showData(Map<String, String> info) {
		// Each call appends new TextViews and never clears the containers. A second call would
		// show the community name and description twice.
		String actBeginTime = info.get("actBeginTime");//活动开始时间
		String actEndTime = info.get("actEndTime");//活动结束时间
		// The start and end times go through different Utils formatters.
		actBeginTime = Utils.getDate(actBeginTime);
		actEndTime = Utils.getDateM(actEndTime);

		String commName = info.get("commName");//小区名称
		String actPushTime = info.get("actPushTime");//活动推送时间
		String actDesc = info.get("actDesc");//活动具体内容
		String validVal = info.get("validVal");//有效值
		
		tvStartTime.setText(actBeginTime+"—"+actEndTime);
		tvValidity.setText(validVal);
		tvPushTime.setText(Utils.getDate(actPushTime));
		
		TextView tvCom = new TextView(this);
		tvCom.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		tvCom.setTextSize(18);
		tvCom.setText(commName);
		mComLayout.addView(tvCom,ll_lpara);
		
		TextView tvDesc = new TextView(this);
		tvDesc.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		tvDesc.setText(actDesc);
		tvDesc.setTextSize(18);
		mDescLayout.addView(tvDesc,ll_lpara);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing, so it does not outlive the activity window.
		progressDialogFinish();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 获取传递的数据
	 */
	private void getData(){
		actNo = MyApplication.getActNo();
		String fromDialog = getIntent().getStringExtra("from_dialog");
		if(!TextUtils.isEmpty(fromDialog)){
			mFlag = false;
		}
	}

	/**
	 * 初始化成员变量
	 */
	private void initMembers() {
		view = findViewById(R.id.bg_view);
		mBtnSkip = (Button) findViewById(R.id.btn_skip);
		
		mLayoutTitle = (LinearLayout) findViewById(R.id.ll_grab_title);
		if(mFlag){
			mLayoutTitle.setVisibility(View.GONE);
			mBtnSkip.setVisibility(View.VISIBLE);
		}
		mBtnGrab = (Button) findViewById(R.id.btn_fragment_grab);
		mTvTitle = (TextView) findViewById(R.id.tv_grab_title);
		mTvTitle.setText(title);
		
		mTvShare = (TextView) findViewById(R.id.tv_grab_share);
		mContainer = (RelativeLayout) findViewById(R.id.frag_container);
		mComLayout = (LinearLayout) findViewById(R.id.ll_com_container);
		mDescLayout = (LinearLayout) findViewById(R.id.ll_desc_container);
		
		tvStartTime = (TextView) findViewById(R.id.tv_click_from);
		tvPushTime = (TextView) findViewById(R.id.tv_timeofred_click);
		tvValidity = (TextView) findViewById(R.id.tv_validityofred_click);
		if(mFlag){
			// Only the list-opened variant gets this background. The notification variant keeps
			// the layout default.
			mContainer.setBackground(getResources().getDrawable(R.drawable.bg_redgrab_frag));
		}
		// With no actNo, no request is sent and no dialog appears. bg_view stays visible and no
		// data is shown.
		if(!TextUtils.isEmpty(actNo)){
			//向服务器发送请求，获得活动的数据
			Business.getRedEnvelopeEX(this, mHandler, actNo);
			moProgressLoading = ProgressDialog.show(RedEnvelopeGrabActivity.this, null, "正在加载数据");
		}
		
		ll_lpara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 事件监听
	 */
	private void addListeners() {
		
		mBtnGrab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//防止重复点击
				mBtnGrab.setEnabled(false);
			
				Business.intoExcise(RedEnvelopeGrabActivity.this, mHandler, Utils.getUserNo(RedEnvelopeGrabActivity.this), actNo, "1");
				
				
			}
		});
		mBtnSkip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳过
				Serializable loNotifyData = getIntent().getSerializableExtra("notifyData");
				msRedirectPage = getIntent().getStringExtra("redirect");
				Map<String, String> lmNotifyData = null;
				if(loNotifyData!=null){
					lmNotifyData = (Map<String, String>)loNotifyData;
				}
				
				Intent loIntent = new Intent(RedEnvelopeGrabActivity.this, MainFragmentActivity.class);
				// redirect and notifyData are forwarded only together. A notifyData without a
				// redirect is dropped.
				if(!TextUtils.isEmpty(msRedirectPage)){
					loIntent.putExtra("redirect", msRedirectPage);
					if(lmNotifyData!=null){
						loIntent.putExtra("notifyData", (Serializable)lmNotifyData);
					}
				}
				
				//记录点击"跳过"的日期
				long currentTimeMillis = System.currentTimeMillis();
				Calendar instance = Calendar.getInstance();
				instance.setTimeInMillis(currentTimeMillis);
				// Only the day of month is stored, so a skip on the 5th saves "5" whatever the
				// month.
				int day = instance.get(Calendar.DAY_OF_MONTH);
				Utils.setCfg(RedEnvelopeGrabActivity.this, "user_info", "limited_date",String.valueOf(day));
				Utils.setCfg(RedEnvelopeGrabActivity.this,"user_info","showRed","false");
				// Records which activity was skipped along with the day and the cleared flag.
				Utils.setCfg(RedEnvelopeGrabActivity.this, "user_info", "redenvelopeNo", actNo);
				
				startActivity(loIntent);
				RedEnvelopeGrabActivity.this.finish();
			}
		});
		mTvShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.gotoActivity(RedEnvelopeGrabActivity.this, RedEnvelopeActShareActivity.class, false, null);
			}
		});
	}
	/**
	 * 关闭进度条
	 */
	private void progressDialogFinish() {
		// Nulled after dismissing, so later calls from the handler and onDestroy do nothing.
		if(moProgressLoading!=null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading=null;
		}
	}
}
