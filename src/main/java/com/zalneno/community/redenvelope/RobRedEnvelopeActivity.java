/*
 * Shows one red-envelope activity, identified by the "actNo" intent extra, and lets the user try
 * to grab an envelope from it. Every Business request gets the same mHandler, and results come
 * back as Messages that its switch routes by code to fill the header, the shop list, the viewer
 * grid and the reply list. A grab runs in steps: a tap calls Business.intoExcise, a reply of type
 * "1" then calls GrabRedEnvelope, and that result either opens RedEnvelopeDetailActivity or shows
 * a toast. The moProgressLoading dialog is shared by these requests and closed through
 * progressDialogFinish.
 */
package com.zalneno.community.redenvelope;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.ChatActivity;
import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.adapter.RedEnvelopeActImageAdapter;
import com.zalneno.community.redenvelope.adapter.RedEnvelopeActReplayAdapter;
import com.zalneno.community.redenvelope.adapter.RedEnvelopeActViewresAdapter;
import com.zalneno.community.widget.MyEditText;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 红包页面
 * 
 */
public class RobRedEnvelopeActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Hidden in initView together with mLlBottom; its click handler still tags the reply box as a
	 * "commentBtn" reply.
	 */
	private Button mBtnTop;
	private LinearLayout mLlBottom;

	private TextView mTvActName;
	private TextView mTvActTime;
	private TextView mTvActContent;

	private RelativeLayout mRlLift;
	private TextView mTvPinglun;
	private TextView mTvCount;
	private TextView mTvBlue;
	private RelativeLayout mRlRight;
	private TextView mTvViewer;
	private TextView mTvViewCount;
	private TextView mTvOrange;
	private GridView mGvViewers;
	/**
	 * Backs the viewer grid; the 320 case replaces its data and then resizes the grid to fit it.
	 */
	private RedEnvelopeActViewresAdapter viewersAdapter;

	private Button mBtnGetRed;
	private RelativeLayout mRlGetRed;
	private TextView mTvRedFanwei;
	private LinearLayout mLlRedFanwei;
	private LinearLayout commentBrowseLL;
	private ImageView mIvShopList;
	private View mViewShopList;
	private LinearLayout mLlShopList;
	private TextView mTvShopList;
	private TextView mTvRedGuize;

	private XListView mXlvReplay;
	/**
	 * The list given to replayAdapter when it is built; later pages reach the adapter through
	 * setData and addData, not through this field.
	 */
	private ArrayList<Map<String, String>> replayList;
	private RedEnvelopeActReplayAdapter replayAdapter;
	private LinearLayout mLinlayoutNoMore;

	private RelativeLayout mRlOut;
	private MyEditText mEtMyReplay;
	private Button mBtnReplyOk;
	private TextView mTvReplayCount;
	private View mView;
	private InputMethodManager inputManager;

	private GridView mGvImage;
	private ArrayList<String> imagePathList;
	private RedEnvelopeActImageAdapter imgAdapter;

	private ImageView mIvTongOrZhuan;
	private TextView mTvJJigou;

	/**
	 * Read from the intent in getActNo and sent with every Business request made here; it stays
	 * null if the extra is absent.
	 */
	private String mActNo;
	private String mBBSUserNo;// 楼主
	/**
	 * The one handler for all Business results and for dialog callbacks (codes 1 and -1); it is
	 * also handed to replayAdapter in onCreate.
	 */
	private Handler mHandler;
	/**
	 * Set from the "replyTime" and "no" of the last row of each reply page (cases 302 and 300);
	 * onLoadMore checks the time to see whether any page has arrived yet.
	 */
	private String mLastReplyTime;
	private String mLastReplyNo;

	/**
	 * Shown in onCreate and again on each grab tap; progressDialogFinish dismisses it and sets it
	 * to null.
	 */
	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_redenvelopenote);
		// Order matters: views must exist before setListener attaches to them, mHandler must exist
		// before it is handed to replayAdapter, and getActNo must run before the first request
		// uses mActNo.
		initView();
		setListener();
		setHandler();
		getActNo();
		replayAdapter.setActivityHandler(mHandler);
		replayAdapter.setRlOut(mRlOut);
		// The loading dialog stays up until a handler case calls progressDialogFinish.
		moProgressLoading = ProgressDialog.show(this, null, "正在加载数据");
		Business.getActivityType(this, mHandler, mActNo);
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.ACTIVITY_TYPE_SUCCESS:// 获取红包活动详细内容成功
					progressDialogFinish();
					// The detail map only reaches setDetailData when it is non-null, but the
					// dialog is closed either way.
					Map<String, String> dataMap = (Map<String, String>) msg.obj;
					if (dataMap != null) {
						setDetailData(dataMap);
					}
					break;

				case MsgTypes.ACTIVITY_TYPE_FAILED: // 网络异常或无数据返回
					progressDialogFinish();
					if (!RobRedEnvelopeActivity.this.isFinishing()) {
						// Passes mHandler and the code -1, which is the code the case -1 branch of
						// this handler acts on.
						Utils.alertInfoDialog(RobRedEnvelopeActivity.this,
								mHandler, msg.obj.toString(), -1);
					}
					break;
				case MsgTypes.GET_REDBAG_SHOP_LIST_SUCCESS://获取红包返回商家列表成功
					ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) msg.obj;
					if (newList != null && newList.size() > 0) {
						// Joins shop names with ";" and no trailing separator, so a list of A, B
						// and C gives "A;B;C". A null or empty list instead disables the shop-list
						// toggle, so it can't be expanded.
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < newList.size(); i++) {
							if (i == newList.size()-1) {
								sb.append(newList.get(i).get("shopName"));
							} else {
								sb.append(newList.get(i).get("shopName")
										+ ";");
							}
						}
						String names = sb.toString();
						if (!TextUtils.isEmpty(names)) {
							mTvShopList.setText(names);
						}
					} else {
						mLlRedFanwei.setEnabled(false);
					}
					break;
				case MsgTypes.GET_REDBAG_SHOP_LIST_FAILED: //获取红包返回商家列表失败
					mLlRedFanwei.setEnabled(false);
					break;
				case MsgTypes.INTO_EXCISE_SUCESS://获取红包类型成功
					Map<String, String> typeMap = (Map<String, String>) msg.obj;
					// When the type is "1", the dialog is kept open because the grab request
					// follows, and its success or failure case closes the dialog.
					if (typeMap == null || !"1".equals(typeMap.get("type"))) {
						progressDialogFinish();
					}
					if (typeMap != null) {
						String type = typeMap.get("type");
						if ("1".equals(type)) {
							Business.GrabRedEnvelope(RobRedEnvelopeActivity.this, mHandler, Utils.getUserNo(RobRedEnvelopeActivity.this), mActNo);
						}
					}
					break;
				case MsgTypes.INTO_EXCISE_FAILED: //获取红包类型失败
					mRlGetRed.setEnabled(true);
					progressDialogFinish();
					CustomToast.showToast(RobRedEnvelopeActivity.this,
							(String) msg.obj, 1000);
					break;
				// The grab area was disabled by the tap in onClick; it is enabled again here and
				// in the failure case, so the user can try again.
				case MsgTypes.GRAB_REDENVELOPE_SUCESS:
					progressDialogFinish();
					mRlGetRed.setEnabled(true);
					Map<String, String> resMapOk = (Map<String, String>) msg.obj;
					if (resMapOk != null && resMapOk.size() != 0) {
						// Adds actNo to the result so that RedEnvelopeDetailActivity receives it
						// with the grab result.
						resMapOk.put("actNo", mActNo);
						// A credit of "0.00" means nothing was won, so only a toast is shown; any
						// other amount opens the detail screen.
						if (resMapOk.get("credit").equals("0.00")) {
							CustomToast.showToast(RobRedEnvelopeActivity.this,"运气不好请下次再来吧",1000);
						} else {
							Utils.gotoActivity(RobRedEnvelopeActivity.this,
									RedEnvelopeDetailActivity.class, false,
									resMapOk);
						}
					}
					break;
				case MsgTypes.GRAB_REDENVELOPE_FAILED:
					progressDialogFinish();
					mRlGetRed.setEnabled(true);
					CustomToast.showToast(RobRedEnvelopeActivity.this,
							msg.obj.toString(), 1000);
					break;
				// listCount is shown as the count on the reply tab; when it is blank, "0" is
				// shown.
				case 440://进入活动成功
					Map<String, String> countMap = (Map<String, String>) msg.obj;
					if (countMap != null && countMap.size() != 0) {
						if (!TextUtils.isEmpty(countMap.get("listCount"))) {
							mTvCount.setText(countMap.get("listCount"));
						} else {
							mTvCount.setText("0");
						}
					}
					break;
				case 441://进入活动失败
					if (!RobRedEnvelopeActivity.this.isFinishing()) {
						CustomToast.showToast(RobRedEnvelopeActivity.this,
								msg.obj.toString(), 1000);
					}
					break;
				// First page of replies: it replaces the adapter's data. A full page of 10 means
				// more may follow, so pull-to-load is enabled. A shorter page turns pull-to-load
				// off and shows the "no more" footer.
				case 302:

					mXlvReplay.stopRefresh();
					mXlvReplay.setRefreshTime(Utils.getTime(System
							.currentTimeMillis()));
					ArrayList<Map<String, String>> newReplayList = (ArrayList<Map<String, String>>) msg.obj;

					if (newReplayList != null) {
						replayAdapter.setData(newReplayList);
						if (newReplayList.size() == 10) {
							mXlvReplay.setPullLoadEnable(true);
							mXlvReplay.removeFooterView(mLinlayoutNoMore);
						} else {
							mXlvReplay.setPullLoadEnable(false);
							// The footer is removed before it is added, so repeated short pages
							// never attach it twice.
							mXlvReplay.removeFooterView(mLinlayoutNoMore);
							mXlvReplay.addFooterView(mLinlayoutNoMore);
						}
						if (newReplayList.size() > 0) {
							mLastReplyTime = newReplayList.get(
									newReplayList.size() - 1).get("replyTime");
							mLastReplyNo = newReplayList.get(
									newReplayList.size() - 1).get("no");
						}

					
					// Measures each row with an unspecified spec and sets the list height to the
					// sum. The list then shows every row at full height inside the page instead of
					// scrolling by itself.
					int liTotalHeight = 0;  
				    for (int i = 0; i < replayAdapter.getCount(); i++) { 
				          View loViewItem = replayAdapter.getView(i, null,  
				                  mXlvReplay);  
				          loViewItem.measure(0, 0);  
				          liTotalHeight += loViewItem.getMeasuredHeight(); 
				        
				    }  
				    ViewGroup.LayoutParams loParams = mXlvReplay.getLayoutParams();  
				    loParams.height = liTotalHeight ;
				        mXlvReplay.setLayoutParams(loParams);  
				}
					break;
				case 303:

					mXlvReplay.stopRefresh();
					if (!RobRedEnvelopeActivity.this.isFinishing()) {
						CustomToast.showToast(RobRedEnvelopeActivity.this,
								msg.obj.toString(), 1000);
					}
					break;
				// Next page of replies: appended with addData, with the same 10-row rule for the
				// footer and the same update of the last-reply markers.
				case 300:

					mXlvReplay.stopLoadMore();
					ArrayList<Map<String, String>> oldReplayList = (ArrayList<Map<String, String>>) msg.obj;
					if (oldReplayList != null) {
						replayAdapter.addData(oldReplayList);
						if (oldReplayList.size() == 10) {
							mXlvReplay.setPullLoadEnable(true);
							mXlvReplay.removeFooterView(mLinlayoutNoMore);
						} else {
							mXlvReplay.setPullLoadEnable(false);
							mXlvReplay.removeFooterView(mLinlayoutNoMore);
							mXlvReplay.addFooterView(mLinlayoutNoMore);
						}
						if (oldReplayList.size() > 0) {
							mLastReplyTime = oldReplayList
									.get(oldReplayList.size() - 1).get(
											"replyTime");
							mLastReplyNo = oldReplayList.get(
									oldReplayList.size() - 1).get("no");
						}
					}
					break;
				case 301:

					mXlvReplay.stopLoadMore();
					if (!RobRedEnvelopeActivity.this.isFinishing()) {
						CustomToast.showToast(RobRedEnvelopeActivity.this,
								msg.obj.toString(), 1000);
					}
					break;
				// The viewer grid has 3 columns, so rows = ceil(size / 3). Each row is 80dp and
				// each gap between rows is 10dp. For example, 7 viewers give 2 + 1 = 3 rows, and
				// 3*80 + 2*10 = 260dp, converted to px.
				case 320:
					// 用户已进入红包活动返回
					ArrayList<Map<String, String>> mGvViewersList = (ArrayList<Map<String, String>>) msg.obj;
					if (mGvViewersList != null) {
						viewersAdapter.setData(mGvViewersList);

						ViewGroup.LayoutParams loParams = mGvViewers.getLayoutParams();

						int size = viewersAdapter.getCount();
						int hangshu = size / 3 + (size % 3 == 0 ? 0 : 1);
						int height = Utils.dip2px(getBaseContext(), 80)
								* hangshu
								+ (hangshu - 1)
								* Utils.dip2px(getBaseContext(), 10);
						loParams.height = height;

						mGvViewers.setLayoutParams(loParams);

					}
					break;
				case 321:// 用户进入红包活动失败
					if (!RobRedEnvelopeActivity.this.isFinishing()) {
						CustomToast.showToast(RobRedEnvelopeActivity.this,
								msg.obj.toString(), 1000);
					}
					break;
				// A successful post re-enables the button, clears the reply box and hides the
				// panel through replyComplete.
				case 340:
					mBtnReplyOk.setEnabled(true);
					replyComplete("回复原帖成功！");
					break;
				case 341:
					mBtnReplyOk.setEnabled(true);
					CustomToast.showToast(RobRedEnvelopeActivity.this,
							"评论失败！", 1000);
					// Shows both a short toast and a dialog with the server's message; a null
					// handler is passed, unlike the -1 dialog above.
					Utils.alertInfoDialog(RobRedEnvelopeActivity.this, null,
							msg.obj.toString(), 0);
					break;
				case 342:
					mBtnReplyOk.setEnabled(true);
					replyComplete("回复评论成功!");

					// Besides clearing the panel, it broadcasts "post_onrefresh" with type
					// "comment" so that other receivers can reload.
					Intent intent = new Intent();
					intent.setAction("post_onrefresh");
					intent.putExtra("type", "comment");
					sendBroadcast(intent);
					break;
				case 343:
					mBtnReplyOk.setEnabled(true);
					CustomToast.showToast(RobRedEnvelopeActivity.this,
							"评论失败！", 1000);
					Utils.alertInfoDialog(RobRedEnvelopeActivity.this, null,
							msg.obj.toString(), 0);
					break;
				// Code 1 is also the code onKeyDown passes to the discard-confirmation dialog. It
				// hides the keyboard, clears the text and hides the panel. If no view has focus,
				// the exception from getCurrentFocus is caught, so the panel is still cleared.
				case 1:
					try {
						inputManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mEtMyReplay.setText("");
					mRlOut.setVisibility(View.GONE);
					break;
				// Opened from a service: the app's activity stack is closed through
				// MyApplication.exit and the main screen is opened; any other origin just
				// finishes.
				case -1:
					String who = getIntent().getStringExtra("who");
					if ("service".equals(who)) {
						MyApplication.getInstance().exit();
						Utils.gotoActivity(RobRedEnvelopeActivity.this,
								MainFragmentActivity.class, true, null);
					} else {
						finish();
					}
					break;

				default:
					break;
				}
			}
		};

	}

	/**
	 * Fills the header from the detail map. "content" is split on "$$": index 1 is the time range,
	 * 2 the description, 3 the organisation, 4 the total grab limit, 5 the daily limit and 6 the
	 * envelope kind. Fields 3 to 6 are read only when present.
	 */
	private void setDetailData(Map<String, String> dataMap) {

		if (!TextUtils.isEmpty(dataMap.get("title"))) {
			mTvActName.setText(dataMap.get("title"));
		}
		if (!TextUtils.isEmpty(dataMap.get("viewCount"))) {
			mTvViewCount.setText(dataMap.get("viewCount"));
		} else {
			mTvViewCount.setText("0");
		}
		String actTime ="";
		String actContent = "";
		String jigou = "";
		String tongOrZhuan = "";
		String zonggong ="";
		String meitian = "";
		if (!TextUtils.isEmpty(dataMap.get("content"))) {
			String str = dataMap.get("content");
			if (str.contains("$$")) {
				String[] array = str.split("\\$\\$");
				actTime = array[1];
				actContent = array[2];
				if (array.length > 3) {
					jigou = array[3];
					zonggong = array.length > 4 ? array[4] : "";
					meitian = array.length > 5 ? array[5] : "";
					tongOrZhuan = array.length > 6 ? array[6] : "";
				}
			}
		}
		if (!TextUtils.isEmpty(actTime)) {
			// The range is two "~"-separated values, and only the first 10 characters of each are
			// used. Replacing "-0" with "-" drops leading zeros of month and day. The first two
			// "-" then become 年 and 月, and 日 is appended.
			String[] array1 = actTime.split("~");
			String startTime = array1[0];
			String endTime = array1[1];
			startTime = startTime.substring(0, 10);
			endTime = endTime.substring(0, 10);
			if (startTime.contains("-0")) {
				startTime = startTime.replaceAll("-0", "-");
			}
			if (endTime.contains("-0")) {
				endTime = endTime.replaceAll("-0", "-");
			}
			startTime = startTime.replaceFirst("-", "年");
			startTime = startTime.replaceFirst("-", "月")+"日";
			endTime = endTime.replaceFirst("-", "年");
			endTime = endTime.replaceFirst("-", "月")+"日";
			// When both ends share the same year, the first 5 characters of the end (four digits
			// plus 年) are cut, so the year is shown only once.
			if (endTime.substring(0, 4).equals(startTime.substring(0, 4))) {
				endTime = endTime.substring(5, endTime.length());
			}
			
			mTvActTime.setText(startTime+"至"+endTime);
		}

		if (!TextUtils.isEmpty(actContent)) {
			mTvActContent.setText(actContent);
		}
		if (!TextUtils.isEmpty(jigou)) {
			mTvJJigou.setText(jigou);
		}
		// Kind "2" can be used at any shop, so the shop list is hidden. Kind "3" is limited to
		// listed shops, so the list is shown and fetched, and the result arrives in the
		// GET_REDBAG_SHOP_LIST cases. Any other kind shows the empty drawable and no scope text.
		if ("2".equals(tongOrZhuan)) {
			mIvTongOrZhuan
					.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_tong));
			mTvRedFanwei.setText("红包适用于所有店铺使用");
			mLlRedFanwei.setVisibility(View.GONE);
		} else if ("3".equals(tongOrZhuan)) {
			mIvTongOrZhuan
					.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_zhuan));
			mTvRedFanwei.setText("红包仅允许在指定店铺使用");
			mLlRedFanwei.setVisibility(View.VISIBLE);
			Business.getRedBagShopList(this, mHandler, mActNo);
		} else {
			mIvTongOrZhuan
					.setImageDrawable(getResources().getDrawable(R.drawable.kong));
			mTvRedFanwei.setText("");
		}
		// The rule text is set only when both limits are present; otherwise the layout's default
		// text stays.
		if (!TextUtils.isEmpty(zonggong) && !TextUtils.isEmpty(meitian)) {
			mTvRedGuize.setText("每个用户活动期间一共可抢"+zonggong+"次，"+"每天可抢"+meitian+"次");
		}
		// Collects image1, image2 and so on in order, stopping at the first blank key or after
		// image8. If image1 is blank, the image grid is hidden.
		if (!TextUtils.isEmpty(dataMap.get("image1"))) {
			mGvImage.setVisibility(View.VISIBLE);
			ArrayList<String> pathList = new ArrayList<String>();
			for (int i = 1; i <= 8; i++) {
				if (!TextUtils.isEmpty(dataMap.get("image"+i))) {
					pathList.add(dataMap.get("image"+i));
				} else {
					break;
				}
			}
			imgAdapter.setData(pathList);
		} else {
			mGvImage.setVisibility(View.GONE);
		}
		// "1" (ended) and "2" (not started) show the plain button with a message and hide the grab
		// area. Any other non-blank value shows the grab area. A blank or missing value leaves
		// both as they were.
		if (!TextUtils.isEmpty(dataMap.get("isActivityEnd"))) {
			if("1".equals(dataMap.get("isActivityEnd"))) {
				mBtnGetRed.setVisibility(View.VISIBLE);
				mRlGetRed.setVisibility(View.GONE);
				mBtnGetRed.setText("您来晚了，活动已经结束啦");
			} else if("2".equals(dataMap.get("isActivityEnd"))) {
				mBtnGetRed.setVisibility(View.VISIBLE);
				mRlGetRed.setVisibility(View.GONE);
				mBtnGetRed.setText("活动还没开始呢~");
			} else {
				mBtnGetRed.setVisibility(View.GONE);
				mRlGetRed.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setListener() {
		mLlRedFanwei.setOnClickListener(this);
		mBtnTop.setOnClickListener(this);
		mRlGetRed.setOnClickListener(this);

		// Limits the reply box to 200 characters and shows the count in mTvReplayCount.
		Utils.setTextWatcher(this, mEtMyReplay, mTvReplayCount, 200);
		mBtnReplyOk.setOnClickListener(this);

		mRlLift.setOnClickListener(this);
		mRlRight.setOnClickListener(this);

		// A touch on the area above the reply panel passes the current text and the panel to
		// Utils.reply. Exceptions are ignored, and returning false lets the touch go on to other
		// handlers.
		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
				try {
					String reply = mEtMyReplay.getText().toString();
					Utils.reply(RobRedEnvelopeActivity.this, mHandler, reply,
							mRlOut);
				} catch (Exception e) {
				}
				return false;
			}
		});

		// Tapping a viewer opens a bottom dialog. lMapCheck carries the viewer's data to
		// ChatUserInfoActivity, and lMapSendMsg carries sender and receiver ids to ChatActivity.
		mGvViewers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Map<String, String> map = viewersAdapter.getItem(position);
				final HashMap<String, String> lMapCheck = new HashMap<String, String>();
				lMapCheck.put("senderId",
						map.get("userNo"));
				lMapCheck.put("nickName",
						map.get("nickName"));
				final HashMap<String, String> lMapSendMsg = new HashMap<String, String>();
				lMapSendMsg.put("senderId",
						Utils.getUserNo(RobRedEnvelopeActivity.this));
				lMapSendMsg.put("nickName",
						map.get("nickName"));
				lMapSendMsg.put("receiverId",
						map.get("userNo"));

				final Dialog dialog = new Dialog(
						RobRedEnvelopeActivity.this, R.style.MyDialogStyleBottom);
				View contentview = View
						.inflate(RobRedEnvelopeActivity.this,
								R.layout.dialog_personlinfo_p2pmsg, null);
				Button personInfoBtn = (Button) contentview
						.findViewById(R.id.personl_info);
				Button lookPostBtn = (Button) contentview
						.findViewById(R.id.send_p2pmsg);

				// The private-message button and, further down, the send-envelope button are shown
				// only when Utils.getUserPermissions returns true.
				if(Utils.getUserPermissions(getBaseContext())){
					lookPostBtn.setVisibility(View.VISIBLE);
				}else{
					lookPostBtn.setVisibility(View.GONE);
				}
				
				Button spreadRedBtn = (Button) contentview
						.findViewById(R.id.spread_redbag);
				Button sendRedBtn = (Button) contentview
						.findViewById(R.id.send_redbag);// 送红包
				Button cancelBtn = (Button) contentview
						.findViewById(R.id.btn_cancel);
				RelativeLayout loRel = (RelativeLayout) contentview
						.findViewById(R.id.dialog_person_linearlayout);

				dialog.setContentView(contentview);

				loRel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				personInfoBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Utils.gotoActivity(RobRedEnvelopeActivity.this,
								ChatUserInfoActivity.class, false, lMapCheck);
						dialog.dismiss();
					}
				});

				lookPostBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Chatting with yourself is refused with a toast; the dialog is dismissed
						// on both paths.
						if (!Utils.getUserNo(RobRedEnvelopeActivity.this)
								.equals(map.get("userNo"))) {
							Utils.gotoActivity(RobRedEnvelopeActivity.this,
									ChatActivity.class, false, lMapSendMsg);
							dialog.dismiss();
						} else {
							CustomToast.showToast(RobRedEnvelopeActivity.this,
									"不能和自己私聊", 2000);
							dialog.dismiss();
						}
					}
				});
				spreadRedBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				boolean permission = Utils
						.getUserPermissions(RobRedEnvelopeActivity.this);
				if (!permission) {
					sendRedBtn.setVisibility(View.GONE);
				}

				sendRedBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sending an envelope to yourself is refused; otherwise
						// RedEnvelopeSendListActivity opens with the viewer's userNo as
						// "receive_redbag_id".
						if (!Utils.getUserNo(RobRedEnvelopeActivity.this)
								.equals(map.get("userNo"))) {
							Intent intent = new Intent(
									RobRedEnvelopeActivity.this,
									RedEnvelopeSendListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("receive_redbag_id",
									map.get("userNo"));
							startActivity(intent);
							dialog.dismiss();
						} else {
							CustomToast.showToast(RobRedEnvelopeActivity.this,
									"不能给自己赠送红包", 2000);
							dialog.dismiss();
						}
					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// Sizes the dialog window to the full screen width and to the screen height minus
				// 35 px.
				Window diaWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = diaWindow.getAttributes();
				lp.width = getResources().getDisplayMetrics().widthPixels;
				lp.height = getResources().getDisplayMetrics().heightPixels - 35;
				diaWindow.setAttributes(lp);

				dialog.show();
			}
		});
	}

	private void initView() {
		mBtnTop = (Button) findViewById(R.id.red_note_btn_top);
		mLlBottom = (LinearLayout) findViewById(R.id.post_detail_ll_bottom);

		mTvActName = (TextView) findViewById(R.id.red_note_tv_actname);
		mTvActTime = (TextView) findViewById(R.id.red_note_tv_acttime);
		mTvActContent = (TextView) findViewById(R.id.red_note_tv_actcontent);

		mRlLift = (RelativeLayout) findViewById(R.id.red_note_rl_lift);
		mTvPinglun = (TextView) findViewById(R.id.red_note_tv_1);
		mTvCount = (TextView) findViewById(R.id.red_note_tv_3);
		mTvBlue = (TextView) findViewById(R.id.red_note_tv_2);
		mRlRight = (RelativeLayout) findViewById(R.id.red_note_rl_right);
		mTvViewer = (TextView) findViewById(R.id.red_note_tv_11);
		mTvViewCount = (TextView) findViewById(R.id.red_note_tv_33);
		mTvOrange = (TextView) findViewById(R.id.red_note_tv_22);

		mGvViewers = (GridView) findViewById(R.id.red_note_gv_viewers);
		viewersAdapter = new RedEnvelopeActViewresAdapter(this,
				new ArrayList<Map<String, String>>());
		mGvViewers.setAdapter(viewersAdapter);

		mBtnGetRed = (Button) findViewById(R.id.red_note_btn_getred);
		mRlGetRed = (RelativeLayout) findViewById(R.id.red_note_rl_getred);
		mTvRedFanwei = (TextView) findViewById(R.id.red_note_tv_redbag_fanwei);
		mLlRedFanwei = (LinearLayout) findViewById(R.id.red_note_ll_shoplist);
		
		commentBrowseLL = (LinearLayout) findViewById(R.id.comment_browse_ll);
		
		mIvShopList = (ImageView) findViewById(R.id.red_note_iv_shoplist_updown);
		mViewShopList = findViewById(R.id.red_note_view_shoplist);
		mLlShopList = (LinearLayout) findViewById(R.id.red_note_view_shoplist_shopnames);
		mTvShopList = (TextView)findViewById(R.id.red_note_tv_shoplist_shopnames);
		mTvRedGuize = (TextView) findViewById(R.id.red_note_tv_redbag_guize);
		
		mXlvReplay = (XListView) findViewById(R.id.red_note_xlv);
		replayList = new ArrayList<Map<String, String>>();
		replayAdapter = new RedEnvelopeActReplayAdapter(this, replayList);
		mXlvReplay.setAdapter(replayAdapter);
		mXlvReplay.setXListViewListener(RobRedEnvelopeActivity.this);
		mXlvReplay.setPullRefreshEnable(true);
		mXlvReplay.setPullLoadEnable(false);

		// Inflated once and never placed in the layout; the reply cases in the handler attach it
		// as a footer and remove it.
		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_nomore_red, null);

		mGvImage = (GridView) findViewById(R.id.red_note_gv_img);
		imagePathList = new ArrayList<String>();
		imgAdapter = new RedEnvelopeActImageAdapter(this, imagePathList);
		mGvImage.setAdapter(imgAdapter);

		mRlOut = (RelativeLayout) findViewById(R.id.red_note_outrl);
		mView = findViewById(R.id.dialog_reply_view_up);
		mBtnReplyOk = (Button) findViewById(R.id.dialog_reply_btn_ok);
		mEtMyReplay = (MyEditText) findViewById(R.id.dialog_reply_et_text);
		mTvReplayCount = (TextView) findViewById(R.id.dialog_reply_tv_limit);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mIvTongOrZhuan = (ImageView) findViewById(R.id.red_note_iv_tongorzhuan);
		mTvJJigou = (TextView) findViewById(R.id.red_note_tv_jigou);

		
		// The comment/browse bar, the reply panel, the top button and the bottom bar all start
		// hidden.
		commentBrowseLL.setVisibility(View.GONE);
		mRlOut.setVisibility(View.GONE);

		mBtnTop.setVisibility(View.GONE);
		mLlBottom.setVisibility(View.GONE);
	}

	private void getActNo() {
		Intent intent = getIntent();
		if (intent != null) {
			mActNo = getIntent().getStringExtra("actNo");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Toggles between the expanded shop names and a collapsed divider, flipping the arrow icon
		// to match; isShown picks the current state.
		case R.id.red_note_ll_shoplist:
			if (mLlShopList.isShown()) {
				mLlShopList.setVisibility(View.GONE);
				mViewShopList.setVisibility(View.VISIBLE);
				mIvShopList.setImageDrawable(getResources().getDrawable(
						R.drawable.light_gray_down));
			} else {
				mLlShopList.setVisibility(View.VISIBLE);
				mViewShopList.setVisibility(View.GONE);
				mIvShopList.setImageDrawable(getResources().getDrawable(
						R.drawable.light_gray_up));
			}
			break;
		case R.id.red_note_rl_getred:
			// A second tap within the interval checked by isFastDoubleClick is ignored. Otherwise
			// the grab area is disabled until a grab or type result re-enables it, the shared
			// loading dialog is shown, and intoExcise is called with "1".
			if (Utils.isFastDoubleClick()) { // 将两次连续点击的时间间隔的限制写在了Utils中
			} else {
				mRlGetRed.setEnabled(false);
				moProgressLoading = ProgressDialog.show(this, null, "正在加载数据");
				Business.intoExcise(this, mHandler, Utils.getUserNo(RobRedEnvelopeActivity.this), mActNo, "1");
			}
			break;
		case R.id.red_note_btn_top: { // 顶部回复
			HashMap<String, String> commentMap = new HashMap<String, String>();
			commentMap.put("who", "commentBtn");
			mEtMyReplay.setTag(commentMap);
			mRlOut.setVisibility(View.GONE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			mEtMyReplay.requestFocus();
			break;
		}

		// Switches to the reply tab: its labels turn orange with the blue indicator, and the list
		// replaces the viewer grid. The right tab below does the reverse.
		case R.id.red_note_rl_lift: {

			mTvPinglun.setTextColor(Color.parseColor("#ff6c00"));
			mTvCount.setTextColor(Color.parseColor("#ff6c00"));
			mTvBlue.setVisibility(View.VISIBLE);

			mTvViewer.setTextColor(Color.parseColor("#222222"));
			mTvViewCount.setTextColor(Color.parseColor("#222222"));
			mTvOrange.setVisibility(View.GONE);

			mXlvReplay.setVisibility(View.VISIBLE);
			mGvViewers.setVisibility(View.GONE);

			break;
		}
		case R.id.red_note_rl_right: {
			mTvPinglun.setTextColor(Color.parseColor("#222222"));
			mTvCount.setTextColor(Color.parseColor("#222222"));
			mTvBlue.setVisibility(View.GONE);

			mTvViewer.setTextColor(Color.parseColor("#ff6c00"));
			mTvViewCount.setTextColor(Color.parseColor("#ff6c00"));
			mTvOrange.setVisibility(View.VISIBLE);

			mXlvReplay.setVisibility(View.GONE);
			mGvViewers.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.dialog_reply_btn_ok: {
			// With content present, stays disabled until one of 340 to 343 arrives.
			mBtnReplyOk.setEnabled(false);
			String content = mEtMyReplay.getText().toString();
			if (!TextUtils.isEmpty(content)) {

				try {
					inputManager
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The tag is a map set by the top-button click; its "who" entry tells which kind
				// of reply is being posted.
				HashMap<String, String> tagMap = (HashMap<String, String>) mEtMyReplay
						.getTag();
				String who = tagMap.get("who");
				if ("commentBtn".equals(who)) {
				} else {

				}
			} else {
				// Empty text never reaches a request, so the button is enabled again right away.
				mBtnReplyOk.setEnabled(true);
				CustomToast.showToast(RobRedEnvelopeActivity.this, "内容不能为空！",
						1000);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * Does nothing when no dialog is set or it is no longer showing, so it can be called
	 * repeatedly from handler cases and onDestroy.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * Back is handled in priority order. Unsent reply text brings up a discard confirmation that
	 * reports code 1. Otherwise an open reply panel is hidden. Otherwise the screen is left, going
	 * to the main screen for the "service" or "StartActivity" origins. Every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String content = mEtMyReplay.getText().toString();
			String isStart = getIntent().getStringExtra("isStart");

			if (content != null && content.length() > 0) {
				mEtMyReplay.setSuper(true);
				Utils.alertConfirmDialog(this, mHandler,
						"是否放弃\n放弃就什么都没有咯", 1,
						"", "");
				mRlOut.setVisibility(View.GONE);
			} else if (mRlOut.isShown()) {
				mRlOut.setVisibility(View.GONE);
				try {
					inputManager
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String who = getIntent().getStringExtra("who");
				if ("service".equals(who)) {
					MyApplication.getInstance().exit();
					Utils.gotoActivity(RobRedEnvelopeActivity.this,
							MainFragmentActivity.class, true, null);
				} else if ("StartActivity".equals(isStart)) {
					Utils.gotoActivity(RobRedEnvelopeActivity.this,
							MainFragmentActivity.class, true, null);
				} else {
					finish();
				}
			}

		}

		return false;
	}

	/**
	 * Shared by both success cases: clears the box, hides the panel and shows the given tip.
	 */
	private void replyComplete(String tip) {
		mEtMyReplay.setText("");
		mRlOut.setVisibility(View.GONE);
		CustomToast.showToast(RobRedEnvelopeActivity.this, tip, 1000);
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Before any reply page has set mLastReplyTime, the footer's loading state is stopped
	 * immediately.
	 */
	@Override
	public void onLoadMore() {
		if (TextUtils.isEmpty(mLastReplyTime)) {
			mXlvReplay.stopLoadMore();
		}

	}
}
