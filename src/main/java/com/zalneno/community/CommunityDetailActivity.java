/*
 * Shows the details of one property-service task, identified by the "taskNo" intent extra.
 * onCreate builds the result handler and binds the views, then requests the data through
 * Business.getPropertyServiceInfo. The result comes back as a message on mHandler. On success,
 * initWidgets fills in the text, the images, a four-stage progress timeline chosen by status, and
 * a list of voice clips. On failure, a dialog shows the error text and the screen finishes. The
 * voice adapter is created only when voices exist, and onStop and onDestroy stop and release it
 * when present.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.VoicesAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityDetailActivity extends BaseActivity implements View.OnClickListener {

	ArrayList<String> mListImgs = new ArrayList<String>();
	LinearLayout mLlAddImgs;
	TextView mTvContentTitle;
	TextView mTvContent; 
	TextView mTvContentTime;

	TextView mTvWaitting;
	TextView mTvWaittingTime;
	TextView mTvAccept;
	TextView mTvAcceptTime;
	TextView mTvSendding;
	TextView mTvSenddingInfo;
	TextView mTvSenddingTime;
	TextView mTvFinish;
	TextView mTvFinishTime;

	ImageView mIv1State;
	ImageView mIv2State;
	ImageView mIv3State;
	ImageView mIv4State;

	View mView1line;
	View mView2line;
	View mView3line;

	LinearLayout mLlCallPhone;
	RelativeLayout mRlAll;

	String msContentTitle;
	String msContent; 
	String msContentTime;

	String msWaitting;
	String msWattingTime;
	String msAccept;
	String msAcceptTime;
	String msSendding;
	String msSenddingName;
	String msSenddingPhone;
	String msSenddingTime;
	String msSenddingInfo;
	String msFinish;
	String msFinishTime;

	/**
	 * Parsed from the "status" field. Values 0 to 4 select how much of the timeline is filled; any
	 * other value leaves the timeline as the layout defines it.
	 */
	int  miStatus;

	/**
	 * Receives the success or failure message for the service request, so it must exist before
	 * initDataFromNet runs.
	 */
	private Handler mHandler;
	private Intent mIntent;
	String msSubmitTimeFromIntent;
	String msStatusFromIntent;
	String msTypeFromIntent;
	/**
	 * Task number taken from the "taskNo" extra and passed unchanged to the service request.
	 */
	private String msPropertyServiceNo;

	private TextView moTvVoices;
	private LinearLayout moLlVoices;
	/**
	 * Stays null until initWidgets finds at least one voice, which is why every use outside
	 * initWidgets checks it for null.
	 */
	private VoicesAdapter moVoiceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detail_final);

		// setHandler comes first because initDataFromNet passes mHandler, and initMembers must run
		// before setEventListeners attaches listeners to the found views.
		setHandler();
		initMembers();
		initDataFromNet();
		setEventListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Clears all of this app's notifications each time the screen becomes visible.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (null != nm) {
			nm.cancelAll();
		}
	}

	@Override
	protected void onStop() {
		// Stops playback when leaving the screen; the null check covers tasks that had no voices.
		if (null != moVoiceAdapter) {
			moVoiceAdapter.stopPlaying();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter before the base class tears down the activity.
		if (null != moVoiceAdapter) {
			moVoiceAdapter.onDestroy();
		}

		super.onDestroy();
	}

	private void initDataFromNet() {
		mIntent = getIntent();
		msPropertyServiceNo = mIntent.getStringExtra("taskNo");

		// The outcome arrives on mHandler as GET_PROPERTY_SERVICE_INFO_SUCCESS or
		// GET_PROPERTY_SERVICE_INFO_FAILED.
		Business.getPropertyServiceInfo(this, mHandler, msPropertyServiceNo);
	}

	private void initMembers() {
		mRlAll = (RelativeLayout) findViewById(R.id.community_detail_rl_all);

		mLlAddImgs = (LinearLayout) findViewById(R.id.community_detail_ll_detailImg);
		mTvContentTitle = (TextView) findViewById(R.id.community_detail_tv_title);
		mTvContent = (TextView) findViewById(R.id.community_detail_tv_content);  
		mTvContentTime = (TextView) findViewById(R.id.community_detail_tv_time);

		mTvWaitting = (TextView) findViewById(R.id.community_detail_tv_waiting);
		mTvWaittingTime = (TextView) findViewById(R.id.community_detail_tv_waitingTime);
		mTvAccept = (TextView) findViewById(R.id.community_detail_tv_accept);
		mTvAcceptTime = (TextView) findViewById(R.id.community_detail_tv_acceptTime);
		mTvSendding = (TextView) findViewById(R.id.community_detail_tv_sendding);
		mTvSenddingInfo = (TextView)findViewById(R.id.community_detail_tv_senddingInfo);
		mTvSenddingTime = (TextView) findViewById(R.id.community_detail_tv_senddingTime);
		mTvFinish = (TextView) findViewById(R.id.community_detail_tv_finish);
		mTvFinishTime = (TextView) findViewById(R.id.community_detail_tv_finishTime);

		mIv1State = (ImageView)findViewById(R.id.community_detail_iv_1stage);
		mIv2State = (ImageView)findViewById(R.id.community_detail_iv_2stage);
		mIv3State = (ImageView)findViewById(R.id.community_detail_iv_3stage);
		mIv4State = (ImageView)findViewById(R.id.community_detail_iv_4stage);

		mView1line = findViewById(R.id.community_detail_view_1line);
		mView2line = findViewById(R.id.community_detail_view_2line);
		mView3line = findViewById(R.id.community_detail_view_3line);

		mLlCallPhone = (LinearLayout)findViewById(R.id.community_detail_ll_callPhone);

		moLlVoices = (LinearLayout) findViewById(R.id.community_detail_ll_voices);
		moTvVoices = (TextView) findViewById(R.id.community_detail_tv_voices);

		// Reset here; the adapter is built later in initWidgets, once the voice data is known.
		moVoiceAdapter = null;
	}

	private void setEventListeners() {
		mLlCallPhone.setOnClickListener(this);

		moLlVoices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.alertVoicesDialog(CommunityDetailActivity.this, null, moVoiceAdapter, false);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, so initWidgets runs where views may be touched.
		mHandler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				case MsgTypes.GET_PROPERTY_SERVICE_INFO_SUCCESS:
					// Expects msg.obj to be a map whose values are strings, keyed by the field
					// names read in initWidgets.
					initWidgets((Map<String, Object>)poMsg.obj);
					break;
				case MsgTypes.GET_PROPERTY_SERVICE_INFO_FAILED:
					// msg.obj carries the error text; the activity finishes after showing it.
					Utils.alertInfoDialog(CommunityDetailActivity.this, null, (String)poMsg.obj, 0);
					finish();
					break;
				}
			}
		};
	}

	private void initWidgets(Map<String, Object> pmData) {
		// The root layout is shown only once data has arrived.
		mRlAll.setVisibility(View.VISIBLE);

		// 初始化基本信息
		msContentTitle = (String)pmData.get("serviceName");
		msContent = (String)pmData.get("contentDesc");
		msContentTime = (String)pmData.get("sendTime");
		// status must be a numeric string; Integer.parseInt throws NumberFormatException
		// otherwise.
		miStatus = Integer.parseInt((String)pmData.get("status")); 

		// The body is prefixed with the space string resource and passed through Utils.strToWeb,
		// then Html.fromHtml, so markup in it is rendered.
		CharSequence lsContent = Html.fromHtml(Utils.strToWeb(getResources().getString(R.string.space)+msContent));
		ArrayList<String> lListImgs = new ArrayList<String>();

		msWaitting = "成功提交";
		msWattingTime = (String)pmData.get("sendTime");
		msAccept = "已受理";
		msAcceptTime = (String)pmData.get("acceptTime");
		msSendding = "已派工给";
		msSenddingName = (String)pmData.get("personName");
		msSenddingTime = (String)pmData.get("assignTime");
		msSenddingPhone = (String)pmData.get("mobile");
		// Joined as name:mobile, so a name and a number give "name:number" on the dispatch row.
		msSenddingInfo = msSenddingName + ":" + msSenddingPhone ; 
		msFinish = "已完成";
		msFinishTime = (String)pmData.get("completeTime");

		mTvContentTitle.setText(msContentTitle);
		mTvContent.setText(lsContent);
		mTvContentTime.setText(msContentTime);

		// Reads image1 through image8 and skips missing keys without stopping, so image1 and
		// image3 with no image2 give a two-item list.
		for (int i = 1; i <= 8; i++) {
			String imgUrl = (String) pmData.get("image" + i);
			if (imgUrl != null) {
				lListImgs.add(imgUrl);
			}
		}
		for(int i=0;i<lListImgs.size();i++){
			newView(mLlAddImgs, lListImgs, i);  
		}

		// 25dp sizing applied to the icon of the current stage only.
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(dp(25), dp(25));
		switch (miStatus) {
		case 0:
			// 显示处理中状态
			mTvWaitting.setText(msWaitting);
			mTvWaittingTime.setText(msWattingTime);
			mIv1State.setLayoutParams(ivParams);
			mIv2State.setVisibility(View.INVISIBLE);
			mIv3State.setVisibility(View.INVISIBLE);
			mIv4State.setVisibility(View.INVISIBLE);
			mView1line.setVisibility(View.INVISIBLE);
			mView2line.setVisibility(View.INVISIBLE);
			mView3line.setVisibility(View.INVISIBLE);
			mLlCallPhone.setVisibility(View.GONE);
			break;
		// Status 1 renders exactly like status 0.
		case 1:
			// 显示处理中状态
			mTvWaitting.setText(msWaitting);
			mTvWaittingTime.setText(msWattingTime);
			mIv1State.setLayoutParams(ivParams);
			mIv2State.setVisibility(View.INVISIBLE);
			mIv3State.setVisibility(View.INVISIBLE);
			mIv4State.setVisibility(View.INVISIBLE);
			mView1line.setVisibility(View.INVISIBLE);
			mView2line.setVisibility(View.INVISIBLE);
			mView3line.setVisibility(View.INVISIBLE);
			mLlCallPhone.setVisibility(View.GONE);
			break;
		case 2:
			// 显示待派工状态
			mTvWaitting.setText(msWaitting);
			mTvWaittingTime.setText(msWattingTime);
			mTvAccept.setText(msAccept);
			mTvAcceptTime.setText(msAcceptTime);
			mIv2State.setLayoutParams(ivParams);
			mIv3State.setVisibility(View.INVISIBLE);
			mIv4State.setVisibility(View.INVISIBLE);
			mView2line.setVisibility(View.INVISIBLE);
			mView3line.setVisibility(View.INVISIBLE);
			mLlCallPhone.setVisibility(View.GONE);
			break;
		case 3:
			// 显示待完成状态

			mTvWaitting.setText(msWaitting);
			mTvWaittingTime.setText(msWattingTime);
			mTvAccept.setText(msAccept);
			mTvAcceptTime.setText(msAcceptTime);
			mTvSendding.setText(msSendding);
			mTvSenddingInfo.setText(msSenddingInfo);
			mTvSenddingTime.setText(msSenddingTime);
			mIv3State.setLayoutParams(ivParams);
			mIv4State.setVisibility(View.INVISIBLE);
			mView3line.setVisibility(View.INVISIBLE);
			break;
		case 4:
			// 显示已完成状态
			mTvWaitting.setText(msWaitting);
			mTvWaittingTime.setText(msWattingTime);
			mTvAccept.setText(msAccept);
			mTvAcceptTime.setText(msAcceptTime);
			mTvSendding.setText(msSendding);
			mTvSenddingInfo.setText(msSenddingInfo);
			mTvSenddingTime.setText(msSenddingTime);
			mTvFinish.setText(msFinish);
			mTvFinishTime.setText(msFinishTime);
			mIv4State.setLayoutParams(ivParams);
			break;
		}

		List<Map<String, String>> llVoices = new ArrayList<Map<String, String>>();
		// Reads voice1 through voice10 in order and stops at the first empty one, so voice1,
		// voice2 and an empty voice3 give two clips even if voice4 is set.
		for (int i = 1; i <= 10; i++) {
			String lsVoice = (String) pmData.get("voice" + i);
			if (TextUtils.isEmpty(lsVoice)) {
				break;
			}

			Map<String, String> lmVoice = new HashMap<String, String>();
			// Each entry holds the full URL, the matching voiceTimeN duration, and is_playing set
			// to "false".
			lmVoice.put("path", Consts.RESOURCES_URL + lsVoice);
			lmVoice.put("duration", (String)pmData.get("voiceTime" + i));
			lmVoice.put("is_playing", String.valueOf(false));

			llVoices.add(lmVoice);
		}

		if (!llVoices.isEmpty()) {
			if (null == moVoiceAdapter) {
				// canPlayVoice always returns true, so this adapter is never blocked from playing.
				moVoiceAdapter = new VoicesAdapter(this, new CanVoiceDialogPlayVoice() {
					@Override
					public boolean canPlayVoice() {
						return true;
					}
				});
			}
			// Clips are appended to the adapter; it is created only on the first call.
			moVoiceAdapter.appendVoices(llVoices);

			moLlVoices.setVisibility(View.VISIBLE);
			// The count shown is the number of clips collected, such as "2" above.
			moTvVoices.setText(String.valueOf(llVoices.size()));
		} else {
			moLlVoices.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.community_detail_ll_callPhone:
			// getPhone returns "" when no mobile value came back, so Utils.call is never given
			// null.
			Utils.call(this,getPhone());
			break;
		}
	}

	public String getPhone(){
		return msSenddingPhone == null ? "" : msSenddingPhone;
	}

	/**
	 * Loads one image and adds it only when loading completes. It sizes the view to the
	 * container's width while keeping the aspect ratio: a 400x300 bitmap in a 1080px container
	 * gives a height of 300*1080/400 = 810.
	 */
	public ImageView newView(final LinearLayout llayout,final ArrayList<String> list,final int postion) {  		
		final ImageView iv  = new ImageView(this);
		ImageLoader.getInstance().loadImage(Consts.RESOURCES_URL + list.get(postion),  
				new SimpleImageLoadingListener(){  
			@Override  
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
				super.onLoadingComplete(imageUri, view, loadedImage);  
				Bitmap loBitmap = loadedImage;
				if (null == loBitmap) {
					// Falls back to the default drawable when the loader delivers no bitmap, so
					// the sizing below always has a bitmap.
					loBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_img_default);
				}
				int liWidth = loBitmap.getWidth();
				int liHeight = loBitmap.getHeight();
				int liLayoutWidth = llayout.getWidth();
				int liLayoutHeight = liHeight * liLayoutWidth / liWidth;
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(liLayoutWidth, liLayoutHeight);
				llParams.topMargin = dp(3);
				llParams.bottomMargin = dp(3);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The view id is set to the list index, and the same index is passed as text so
				// the big-image viewer opens at this picture.
				iv.setId(postion);
				iv.setLayoutParams(llParams);

				// Rebuilds the full URL list of all images so the viewer can page through every
				// picture, not just this one.
				ArrayList<String> pathlist = new ArrayList<String>();
				for(int i=0;i<list.size();i++){
					String path = Consts.RESOURCES_URL+list.get(i);
					pathlist.add(path);
				}
				Utils.clickImageViewSeeBigImage(iv, CommunityDetailActivity.this, postion+"", pathlist);
				iv.setImageBitmap(loBitmap);
				iv.setVisibility(View.VISIBLE);
				llayout.addView(iv,llParams);
			}  
		});  
		return null;  
	}
	/**
	 * Converts dp to pixels through Utils.dip2px for this activity's display.
	 */
	public int dp(int x){
		return Utils.dip2px(this, x);
	}
}
