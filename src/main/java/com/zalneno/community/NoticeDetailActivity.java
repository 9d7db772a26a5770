/*
 * Shows one notice in full. onCreate reads the Notice passed in the launching intent and drops the
 * cached push record when it belongs to this notice. It then binds the views, builds the handler
 * and sends two requests: one marks the notice as read and one fetches its details. The handler
 * closes the loading dialog and then either shows a deleted-notice alert or builds a new Notice
 * from the returned map. In the second case it fills the text views and adds one ImageView per
 * image path. The back key picks where to go from the intent extras who and isStart.
 */
package com.zalneno.community;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;
import com.zalneno.community.entity.Notice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeDetailActivity extends BaseActivity {
	
	private ProgressDialog moProgressLoading;
	private Context mContext;
	private Intent mIntent;
	private Notice mNotice;
	TextView mTvContent;
	TextView mTvTitle;
	TextView mTvFrom;
	TextView mTvType;
	TextView mTvDate;
	private List<String> mListImgUrl = new ArrayList<String>();
	private Handler mHandler;
	private LinearLayout mLlAddImg;
	/**
	 * Image options shared by every ImageView that newView creates: a missing or failed URL shows
	 * the default background, and loaded bitmaps are cached both in memory and on disc.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.bg_img_default).cacheInMemory(true)
			.cacheOnDisc(true).build();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		mContext = this;
		initData();
		initView();
		// setHandler must run before getNetData, because both requests are given mHandler and
		// would otherwise be given null.
		setHandler();
		getNetData();
	}

	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// -1 is the code passed to alertInfoDialog below, so a -1 message from that alert
				// closes the activity.
				case -1:
					NoticeDetailActivity.this.finish();
					break;
				case MsgTypes.GET_NOTICE_DETAIL_SUCCESS:
					progressDialogFinish();
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if (null != map) {
						String status = (String) map.get("status");
						// A status of "0" means the notice was deleted; any other status,
						// including a missing one, is handled as a valid notice.
						if ("0".equals(status)) {
							Utils.alertInfoDialog(NoticeDetailActivity.this,
									mHandler, "此通知已被删除", -1);
						} else {
							// The fetched map replaces the Notice that came with the intent, so
							// the views show the server's data rather than the intent's object.
							mNotice = new Notice(map);
							setViewData();
						}
					}
					break;
				case MsgTypes.GET_NOTICE_DETAIL_FAIL:
					progressDialogFinish();
					// On failure the reply object is shown as text for 1000 ms and the activity
					// stays open with empty fields.
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				}
			}

		};
	}

	/**
	 * Both requests use the id of the Notice from the intent, so initData must have set mNotice
	 * first. The dialog shown here is closed by the success or failure message.
	 */
	private void getNetData() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
		Business.updateReadNoticeStatus(mContext, mHandler, mNotice
				.getNoticeId() + "");
		Business.getNoticeDetailByNo(mContext, mHandler, mNotice.getNoticeId()
				+ "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cancels every notification this app is showing, not only the one for this notice, each
		// time the activity becomes visible.
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	private void initData() {
		mIntent = getIntent();
		if (null != mIntent) {
			mNotice = (Notice) mIntent.getSerializableExtra("notice");
			// 删除启动推送的消息
			CacheDBAdapter db = new CacheDBAdapter(this.getBaseContext());
			List<Map<String, Object>> list = db.findAllNotice();
			if (list != null && list.size() > 0) {
				String no = (String) list.get(0).get("noticeNo");
				if (mNotice.getNoticeId().equals(no)) {
					db.deleteNotice();
				}

			}

		}

	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.notice_detail_tv_contentTitle);
		mTvContent = (TextView) findViewById(R.id.notice_detail_tv_content);
		mTvFrom = (TextView) findViewById(R.id.notice_detail_tv_from);
		mTvType = (TextView) findViewById(R.id.notice_detail_tv_type);
		mTvDate = (TextView) findViewById(R.id.notice_detail_tv_time);
		mLlAddImg = (LinearLayout) findViewById(R.id.notice_detail_ll_addImg);

	}

	private void setViewData() {
		// One ImageView is appended per image path, in list order, before the text fields are set.
		// With an empty list the image area stays empty.
		mListImgUrl = mNotice.getImageList();
		for (int i = 0; i < mListImgUrl.size(); i++) {
			newView(mLlAddImg, (ArrayList<String>) mListImgUrl, i);
		}
		mTvFrom.setText("来自" + mNotice.getCommName());
		mTvTitle.setText(mNotice.getTitle());
		mTvContent.setText(mNotice.getContent());
		mTvType.setText(mNotice.getType());
		mTvDate.setText(Utils.getDatebefore(mNotice.getTime()));

	}

	/**
	 * Builds one image view for the path at postion and appends it to llayout. Example: with files
	 * ["a.jpg","b.jpg"] and postion 1, the view loads RESOURCES_URL+"b.jpg", gets id 1, and a tap
	 * opens the large-image viewer at index "1" over both full URLs.
	 */
	public ImageView newView(LinearLayout llayout,
			ArrayList<String> files, final int postion) {
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		llParams.topMargin = dp(0);
		llParams.bottomMargin = dp(0);
		ImageView iv = new ImageView(this);
		ImageLoader.getInstance().displayImage(
				Consts.RESOURCES_URL + files.get(postion), iv, defaultOptions);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setId(postion);
		iv.setLayoutParams(llParams);

		// Every view gets the full URL list, so the viewer can page through all images and not
		// just the tapped one.
		ArrayList<String> pathlist = new ArrayList<String>();
		for (int i = 0; i < files.size(); i++) {
			String path = Consts.RESOURCES_URL + files.get(i);
			pathlist.add(path);
		}
		Utils.clickImageViewSeeBigImage(iv, this, postion + "", pathlist);
		llayout.addView(iv, llParams);
		return iv;
	}

	/**
	 * Converts x density-independent pixels to pixels for this screen. Both margins pass 0, which
	 * gives zero pixels.
	 */
	public int dp(int x) {
		return Utils.dip2px(this, x);
	}

	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * 关闭加载dialog
	 */
	private void progressDialogFinish() {
		// The dialog is dismissed and cleared only while it is showing, so a later call, such as
		// from onDestroy after a reply, does nothing.
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If who equals "service", the app exits and reopens NoticeActivity with who=detail.
			// If isStart equals "StartActivity", it goes to MainFragmentActivity. Any other launch
			// just finishes.
			String who = getIntent().getStringExtra("who");
			String isStart = getIntent().getStringExtra("isStart");
			if ("service".equals(who)) {
				MyApplication.getInstance().exit();
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("who", "detail");
				Utils.gotoActivity(this, NoticeActivity.class, true,
						sendMap);
			}  else if("StartActivity".equals(isStart))
			{
				Utils.gotoActivity(this, MainFragmentActivity.class, true, null);
			}else {
				finish();
			}
		}
		return false;
	}

}
