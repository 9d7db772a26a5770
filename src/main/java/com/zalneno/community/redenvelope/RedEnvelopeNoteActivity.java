/*
 * Shows one red-envelope activity post: its title, time range, description, images and envelope
 * rules, plus two tabs holding the replies list and the grid of users who liked it. onCreate reads
 * the post, user and activity numbers from the launching intent and asks Business for the post
 * detail. Every Business call here is given mHandler, and the switch in that one Handler updates
 * the views and chains follow-up requests such as replies, reply count, like list and intoExcise.
 * Tapping the grab area calls intoExcise with "1", and a success of type "1" triggers
 * GrabRedEnvelope, whose result opens the detail screen or shows a toast. Replies are typed into
 * the overlay mRlOut, sent from onClick and paged ten at a time through the XListView refresh and
 * load-more callbacks, with mLastReplyTime and mLastReplyNo as the cursor.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.zalneno.community.widget.XListView.IXListViewListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：活动标签页
 */
public class RedEnvelopeNoteActivity extends BaseActivity implements
		OnClickListener, IXListViewListener {

	// 回复原帖布局
	private RelativeLayout mRlOut;
	/**
	 * Touch target inside the reply overlay; its touch listener hands the typed text to
	 * Utils.reply together with mRlOut.
	 */
	private View mView;
	private Button mBtnReplyOk;
	/**
	 * Reply input; its tag holds a map whose "who" key picks between replying to the post and
	 * replying to a reply when the OK button is pressed.
	 */
	private MyEditText mEtMyReplay;
	/**
	 * Counter driven by Utils.setTextWatcher with a limit of 200 characters.
	 */
	private TextView mTvReplayCount;

	private TextView mTvActName;
	private TextView mTvActTime;
	private TextView mTvActContent;
	private ImageView mIvShopList;

	/**
	 * Grid of users who liked the post, shown when the right tab is active; its height is set from
	 * the row count each time a like list arrives.
	 */
	private GridView mGvGreat;

	private TextView mTvGreat;
	private TextView mTvGreatNum;
	private TextView mTvPinglun;
	private TextView mTvCount;
	private TextView mTvBlue;
	private TextView mTvOrange;
	/**
	 * Shown instead of mRlGetRed when isActivityEnd is "1" or "2", carrying the ended or
	 * not-started text.
	 */
	private Button mBtnGetRed;

	/**
	 * Reply list in the left tab; pull-to-refresh is on from the start, and load-more only turns
	 * on once a full page of 10 has arrived.
	 */
	private XListView mXlvReplay;
	
	private RedEnvelopeActImageAdapter imgAdapter;
	private GridView mGvImage;
	private ArrayList<String> imagePathList;
	/**
	 * Shows the tong, zhuan or kong drawable chosen from the zoneOrStore segment of the content.
	 */
	private ImageView mIvTongOrZhuan;
	private TextView mTvJJigou;
	
	/**
	 * Divider and shop name panel swapped by clicks on mLlRedFanwei, so that one of them is
	 * visible after each click.
	 */
	private View mViewShopList;
	private LinearLayout mLlShopList;
	private TextView mTvShopList;
	private TextView mTvRedGuize;
	
	/**
	 * Footer added when a page returns fewer than 10 replies; it is inflated without a parent so
	 * it can be removed and added again repeatedly.
	 */
	private LinearLayout mLinlayoutNoMore;

	/**
	 * Passed to every Business call and dialog helper in this class; created in setHandler before
	 * any request is made.
	 */
	private Handler mHandler;
	
	private InputMethodManager inputManager;
	
	/**
	 * Post number from the "bbsNo" extra; all post, reply and like requests use it, and nothing is
	 * loaded when it is empty.
	 */
	private String mBBSNo;
	/**
	 * Value of the "userNo" extra, passed to replyToPost after the current user's number.
	 */
	private String mBBSUserNo;
	/**
	 * Activity number from the "actNo" extra, used by intoExcise, GrabRedEnvelope and
	 * getRedBagShopList.
	 */
	private String mActNo;
	/**
	 * Paging cursor: replyTime and no of the last reply received, sent by onLoadMore to fetch the
	 * next page; stays null until a non-empty page arrives.
	 */
	private String mLastReplyTime;
	private String mLastReplyNo;
	private ArrayList<Map<String, String>> replayList;
	private RedEnvelopeActReplayAdapter replayAdapter;
	private RedEnvelopeActViewresAdapter greatAdapter;

	private LinearLayout mLlGreat;
	private LinearLayout mLlPinglun;

	/**
	 * Opened by the initial load, the like action and the grab action; progressDialogFinish
	 * dismisses and clears it.
	 */
	private ProgressDialog moProgressLoading;
	
	private RelativeLayout mRlRight;
	private RelativeLayout mRlLift;
	private RelativeLayout mRlGetRed;
	private TextView mTvRedFanwei;
	private LinearLayout mLlRedFanwei;
	
	/**
	 * Order matters: views must exist before listeners are attached, the handler must exist before
	 * it is given to the reply adapter, and the extras must be read before mBBSNo is passed on and
	 * checked. Without a post number no request is sent and no spinner is shown.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_redenvelopenote);
		initView();
		setListener();
		setHandler();
		getActNo();
		replayAdapter.setActivityHandler(mHandler);
		replayAdapter.setBBSNo(mBBSNo);
		replayAdapter.setRlOut(mRlOut);
		
		if (!TextUtils.isEmpty(mBBSNo)) {
			moProgressLoading = ProgressDialog.show(this, null, "正在加载数据");
			Business.getPostDetail(this, mHandler, mBBSNo);
		}
	}

	/**
	 * Uses the no-argument Handler constructor, so the handler binds to the looper of the thread
	 * running onCreate and all view updates below run there. Each case answers one request type;
	 * most failure cases show msg.obj as text.
	 */
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Map<String, String> map;
				ArrayList<Map<String, String>> loReplayList;
				switch (msg.what) {
				
				case MsgTypes.GET_REDBAG_SHOP_LIST_SUCCESS:
					ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) msg.obj;
					// Joins the shop names with ";" and no trailing separator, e.g. three shops A,
					// B, C give "A;B;C". An empty or null list disables the shop list row instead.
					if (newList != null && newList.size() > 0) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < newList.size(); i++) {
							if (i == newList.size() - 1) {
								sb.append(newList.get(i).get("shopName"));
							} else {
								sb.append(newList.get(i).get("shopName") + ";");
							}
						}
						String names = sb.toString();
						if(!TextUtils.isEmpty(names)){
							mTvShopList.setText(names);
						}
					} else {
						mLlRedFanwei.setEnabled(false);
					}
					break;
				case MsgTypes.GET_REDBAG_SHOP_LIST_FAILED:
					mLlRedFanwei.setEnabled(false);
					break;
					
				// Code passed with this handler to the info dialogs for a deleted or failed post.
				// A launch marked "service" calls MyApplication's exit and opens
				// MainFragmentActivity, a launch marked "StartActivity" opens
				// MainFragmentActivity, and any other launch just finishes. onKeyDown makes the
				// same choice for the back key.
				case -1:
					String who = getIntent().getStringExtra("who");
					if ("service".equals(who)) {
						MyApplication.getInstance().exit();
						Utils.gotoActivity(RedEnvelopeNoteActivity.this, MainFragmentActivity.class, true, null);
					} else {
						String isStart = RedEnvelopeNoteActivity.this.getIntent().getStringExtra("isStart");
						if ("StartActivity".equals(isStart)) {
							Utils.gotoActivity(RedEnvelopeNoteActivity.this, MainFragmentActivity.class, true, null);
						} else {
							finish();
						}
					}
					break;
				// Code passed to the discard-confirm dialog from onKeyDown: hides the keyboard,
				// clears the draft and hides the overlay. getCurrentFocus can return null, hence
				// the catch around the keyboard call.
				case 1:
					//隐藏键盘
					try {
						inputManager.hideSoftInputFromWindow(RedEnvelopeNoteActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mEtMyReplay.setText("");
					mRlOut.setVisibility(View.GONE);
					break;

				case MsgTypes.GET_REPLY_COUNT_SUCCESS:
					map = (Map<String, String>) msg.obj;
					// A missing listCount shows "0"; a null or empty map leaves the current count.
					if (map != null && map.size() != 0) {
						if (!TextUtils.isEmpty(map.get("listCount"))) {
							mTvCount.setText(map.get("listCount"));
						} else {
							mTvCount.setText("0");
						}
					}
					break;
				case MsgTypes.GET_REPLY_COUNT_FAILED:
					if (!isFinishing()) {
						CustomToast.showToast(RedEnvelopeNoteActivity.this, msg.obj.toString(), 1000);
					}
					break;
					
				case MsgTypes.GET_POST_DETAIL_SUCCESS:
					progressDialogFinish();
					map = (Map<String, String>) msg.obj;
					if (map != null) {
						String no = map.get("no");
						String userNo = map.get("userNo");
						// A post whose no and userNo both come back as "0" is treated as deleted,
						// and its dialog gets code -1 so that closing it leaves the screen.
						if ("0".equals(userNo) && "0".equals(no)) {
							// 内容不存在，重新刷新
							Utils.alertInfoDialog(RedEnvelopeNoteActivity.this,
									mHandler, "该帖子已被删除",
									-1);
						} else {
							// Only for an existing post: records the view, requests the first
							// reply page with empty cursors and size 10, the reply count, the like
							// list and intoExcise with "0", then fills the header. The grab tap
							// sends "1" instead, and both replies land in the same
							// INTO_EXCISE_SUCESS case.
							Business.viewPost(RedEnvelopeNoteActivity.this, mHandler, Utils.getUserNo(RedEnvelopeNoteActivity.this), mBBSNo);
							Business.getPostReplies(RedEnvelopeNoteActivity.this,mHandler, mBBSNo,"", "", 10);
							Business.getReplyCount(RedEnvelopeNoteActivity.this,mHandler, mBBSNo);
							Business.getPostGreatList(RedEnvelopeNoteActivity.this, mHandler, mBBSNo);
							
							Business.intoExcise(RedEnvelopeNoteActivity.this, mHandler, Utils.getUserNo(RedEnvelopeNoteActivity.this), mActNo, "0");
							
							setDetailData(map);
						}
					}
					break;
				case MsgTypes.GET_POST_DETAIL_FAILED:
					progressDialogFinish();
					if (!isFinishing()) {
						Utils.alertInfoDialog(RedEnvelopeNoteActivity.this,mHandler, msg.obj.toString(), -1);
					}
					break;

				// Appends an older page. A page of exactly 10 may have more behind it, so
				// load-more stays on; a shorter page turns it off and shows the no-more footer.
				// The footer is removed first in both branches so it is never added twice.
				case MsgTypes.GET_HISTORY_POST_REPLIES_SUCCESS:
					mXlvReplay.stopLoadMore();
					loReplayList = (ArrayList<Map<String, String>>) msg.obj;
					if (loReplayList != null) {
						replayAdapter.addData(loReplayList);
						if (loReplayList.size() == 10) {
							mXlvReplay.setPullLoadEnable(true);
							mXlvReplay.removeFooterView(mLinlayoutNoMore);
						} else {
							mXlvReplay.setPullLoadEnable(false);
							mXlvReplay.removeFooterView(mLinlayoutNoMore);
							mXlvReplay.addFooterView(mLinlayoutNoMore);
						}
						// The last row of the page becomes the cursor for the next onLoadMore.
						if (loReplayList.size() > 0) {
							mLastReplyTime = loReplayList.get(loReplayList.size() - 1).get("replyTime");
							mLastReplyNo = loReplayList.get(loReplayList.size() - 1).get("no");
						}
					}
					break;
				case MsgTypes.GET_HISTORY_POST_REPLIES_FAILED:
					mXlvReplay.stopLoadMore();
					if (!isFinishing()) {
						CustomToast.showToast(RedEnvelopeNoteActivity.this, msg.obj.toString(), 1000);
					}
					break;
				case MsgTypes.GET_NEW_POST_REPLIES_SUCCESS:
					mXlvReplay.stopRefresh();
					mXlvReplay.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					loReplayList = (ArrayList<Map<String, String>>) msg.obj;
					if (loReplayList != null) {
						// Replaces the list with the newest page, so the cursor is also reset from
						// this page.
						replayAdapter.setData(loReplayList);
						if (loReplayList.size() == 10) {
							mXlvReplay.setPullLoadEnable(true);
							mXlvReplay.removeFooterView(mLinlayoutNoMore);
						} else {
							mXlvReplay.setPullLoadEnable(false);
							mXlvReplay.removeFooterView(mLinlayoutNoMore);
							mXlvReplay.addFooterView(mLinlayoutNoMore);
						}
						if (loReplayList.size() > 0) {
							mLastReplyTime = loReplayList.get(loReplayList.size() - 1).get("replyTime");
							mLastReplyNo = loReplayList.get(loReplayList.size() - 1).get("no");
						}
						// Measures each row with unspecified size specs and sums the heights to
						// fix the list height, e.g. 4 rows of 120 px give 480 px, so every row is
						// laid out at once. Only this case resizes the list; pages appended by
						// load-more do not change its height.
						int liTotalHeight = 0;
						for (int i = 0; i < replayAdapter.getCount(); i++) {
							View loViewItem = replayAdapter.getView(i, null,
									mXlvReplay);
							loViewItem.measure(0, 0);
							liTotalHeight += loViewItem.getMeasuredHeight();

						}
						ViewGroup.LayoutParams loParams = mXlvReplay
								.getLayoutParams();
						loParams.height = liTotalHeight;
						mXlvReplay.setLayoutParams(loParams);
					}
					break;
				case MsgTypes.GET_NEW_POST_REPLIES_FAILED:
					mXlvReplay.stopRefresh();
					if (!isFinishing()) {
						CustomToast.showToast(RedEnvelopeNoteActivity.this, msg.obj.toString(), 1000);
					}
					break;

				// Re-enables the button, clears and closes the overlay, then reloads the first
				// page and the count so the new reply appears. The "post_onrefresh" broadcast
				// carries type "comment" and the post number for any receiver of that action.
				case MsgTypes.REPLY_TO_POST_SUCCESS:// 回复原帖成功
					mBtnReplyOk.setEnabled(true);
					replyComplete("回复原帖成功！");
					Business.getPostReplies(RedEnvelopeNoteActivity.this,mHandler, mBBSNo,"", "", 10);
					Business.getReplyCount(RedEnvelopeNoteActivity.this,mHandler, mBBSNo);
					//评论成功后更新动态详情广播
					Intent it = new Intent();
					it.setAction("post_onrefresh");
					it.putExtra("type", "comment");
					it.putExtra("no", mBBSNo);
					sendBroadcast(it);
					break;
				// The button is re-enabled so the user can retry, and the draft text is kept.
				case MsgTypes.REPLY_TO_POST_FAILED:
					mBtnReplyOk.setEnabled(true);
					CustomToast.showToast(RedEnvelopeNoteActivity.this, "评论失败！", 1000);
					Utils.alertInfoDialog(RedEnvelopeNoteActivity.this, null, msg.obj.toString(), 0);
					break;
				case MsgTypes.REPLY_TO_REPLY_SUCCESS:// 回复评论成功
					mBtnReplyOk.setEnabled(true);
					replyComplete("回复评论成功!");
					Business.getPostReplies(RedEnvelopeNoteActivity.this,mHandler, mBBSNo,"", "", 10);
					Business.getReplyCount(RedEnvelopeNoteActivity.this,mHandler, mBBSNo);
					//评论成功后更新动态详情广播
					Intent it2 = new Intent();
					it2.setAction("post_onrefresh");
					it2.putExtra("type", "comment");
					it2.putExtra("no", mBBSNo);
					sendBroadcast(it2);
					break;
				case MsgTypes.REPLY_TO_REPLY_FAILED:
					mBtnReplyOk.setEnabled(true);
					CustomToast.showToast(RedEnvelopeNoteActivity.this, "评论失败！", 1000);
					Utils.alertInfoDialog(RedEnvelopeNoteActivity.this, null, msg.obj.toString(), 0);
					break;
					
				case MsgTypes.INTO_EXCISE_SUCESS:
					// Only a type of "1" goes on to GrabRedEnvelope.
					Map<String, String> typeMap = (Map<String, String>) msg.obj;
					if(typeMap != null){
						String type = typeMap.get("type");
						if("1".equals(type)){
							Business.GrabRedEnvelope(RedEnvelopeNoteActivity.this, mHandler, Utils.getUserNo(RedEnvelopeNoteActivity.this), mActNo);
						}
					}
					break;
					
				// Re-enables the grab area that the click disabled.
				case MsgTypes.INTO_EXCISE_FAILED:
					mRlGetRed.setEnabled(true);
					progressDialogFinish();
					CustomToast.showToast(RedEnvelopeNoteActivity.this, (String)msg.obj, 1000);
					break;
				case MsgTypes.GRAB_REDENVELOPE_SUCESS:
					progressDialogFinish();
					mRlGetRed.setEnabled(true);
					// actNo is added to the result before it is passed to
					// RedEnvelopeDetailActivity; a credit of exactly "0.00" shows a try-again
					// toast instead of opening it.
					Map<String, String> resMapOk = (Map<String, String>) msg.obj;
					if (resMapOk != null && resMapOk.size() != 0) {
						resMapOk.put("actNo", mActNo);
						if(resMapOk.get("credit").equals("0.00")){
							CustomToast.showToast(RedEnvelopeNoteActivity.this, "运气不好请下次再来吧", 1000);
						}else {
							Utils.gotoActivity(RedEnvelopeNoteActivity.this, RedEnvelopeDetailActivity.class, false, resMapOk);
						}
					}
					break;
				case MsgTypes.GRAB_REDENVELOPE_FAILED:
					progressDialogFinish();
					mRlGetRed.setEnabled(true);
					CustomToast.showToast(RedEnvelopeNoteActivity.this, msg.obj.toString(), 1000);
					break;

				case MsgTypes.GREAT_BBS_SUCCESS:
					// 设置点赞总数及对应的置灰图标
					try {
						JSONObject jsonObj = (JSONObject) msg.obj;
						String greatNum = jsonObj.getString("greatNum");
						if (TextUtils.isEmpty(greatNum)) {
							greatNum = "1";
						}
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("type", "great");
						map1.put("greatNum", greatNum);
						map1.put("bbsNo", mBBSNo);
						EventBus.getDefault().post(map1);

					} catch (Exception e) {
						progressDialogFinish();
					}
					mLlGreat.setVisibility(View.GONE);
					Business.getPostGreatList(RedEnvelopeNoteActivity.this,mHandler, mBBSNo);
					break;
				case MsgTypes.GREAT_BBS_FAILED:
					progressDialogFinish();
					//点赞失败的提示
					CustomToast.showToast(RedEnvelopeNoteActivity.this, (String)msg.obj, 1000);
					break;
					
				case MsgTypes.GET_POST_GREAT_LIST_SUCCESS:
					progressDialogFinish();

					// The like count label is set from the list size, replacing the greatNum shown
					// from the detail.
					ArrayList<Map<String, String>> mGvViewersList = (ArrayList<Map<String, String>>) msg.obj;
					if (mGvViewersList != null) {
						mTvGreatNum.setText(""+mGvViewersList.size());
						greatAdapter.setData(mGvViewersList);
						ViewGroup.LayoutParams loParams = mGvGreat.getLayoutParams();
						int size = greatAdapter.getCount();
						// Row count is size divided by 3 rounded up, with 80dp rows and 10dp gaps:
						// 7 users give 3 rows and a height of 3*80dp + 2*10dp = 260dp, converted
						// to pixels.
						int hangshu = size/3+(size%3==0?0:1);
						int height = Utils.dip2px(getBaseContext(), 80)*hangshu + (hangshu-1)*Utils.dip2px(getBaseContext(), 10);
						loParams.height = height;
						mGvGreat.setLayoutParams(loParams);
					}
					break;

				case MsgTypes.GET_POST_GREAT_LIST_FAILED:
					progressDialogFinish();
					if (!isFinishing()) {
						CustomToast.showToast(RedEnvelopeNoteActivity.this, msg.obj.toString(), 1000);
					}
					break;
				}
			}

		};

	}
	
	/**
	 * Fills the header from the detail map. The content field packs values separated by "$$":
	 * index 1 is the time range, 2 the description, and when more than three pieces exist, 3 to 6
	 * are jigou, zonggong, meitian and zoneOrStore. Segment 0 is not read, and most views are
	 * changed only when their value is non-empty.
	 */
	private void setDetailData(Map<String, String> map){

		if(!TextUtils.isEmpty(map.get("title"))){
			mTvActName.setText(map.get("title"));
		}
		
		if(!TextUtils.isEmpty(map.get("greatNum"))){
			mTvGreatNum.setText(map.get("greatNum"));
		} else {
			mTvGreatNum.setText("0");
		}
		
		// Only "true" hides the like button; any other value leaves it as it is.
		String greated = map.get("greated");
		if("true".equals(greated)){
			mLlGreat.setVisibility(View.GONE);
		}
		
		String actTime = "";
		String actContent = "";
		String jigou = "";
		String zoneOrStore ="";
		String zonggong = "";
		String meitian = "";
		if(!TextUtils.isEmpty(map.get("content"))){
			String str = map.get("content");
			if(str.contains("$$")){
				String[] array = str.split("\\$\\$");
				actTime = array[1];
				actContent = array[2];
				if(array.length>3){
					jigou = array[3];
					zonggong = array[4];
					meitian = array[5];
					zoneOrStore = array[6];
				}
			}
		}
		
		// The range is split on "~" and each side is cut to its first 10 characters. Every "-0"
		// becomes "-" to drop leading zeros, the first "-" becomes 年, the next becomes 月, and 日 is
		// appended, so a yyyy-0m-0d start ends as yyyy年m月d日.
		if(!TextUtils.isEmpty(actTime)){
			String[] array = actTime.split("~");
			String startTime = array[0];
			String endTime = array[1];

			startTime = startTime.substring(0, 10);
			endTime = endTime.substring(0, 10);
			
			if (startTime.contains("-0")) {
				startTime = startTime.replaceAll("-0", "-");
			}
			if (endTime.contains("-0")) {
				endTime = endTime.replaceAll("-0", "-");
			}

			startTime = startTime.replaceFirst("-", "年");
			startTime = startTime.replaceFirst("-", "月") + "日";
			endTime = endTime.replaceFirst("-", "年");
			endTime = endTime.replaceFirst("-", "月") + "日";
			// When both years match, the end drops its first five characters, the year and 年, so
			// the year is shown once.
			if (endTime.substring(0, 4).equals(startTime.substring(0, 4))) {
				endTime = endTime.substring(5, endTime.length());
			}

			mTvActTime.setText(startTime+"至"+endTime);
		}

		if(!TextUtils.isEmpty(actContent)){
			mTvActContent.setText(actContent);
		}

		if(!TextUtils.isEmpty(jigou)){
			mTvJJigou.setText(jigou);
		}
		
		// zoneOrStore "2" hides the shop list row; "3" shows it and requests the shops for mActNo,
		// whose names arrive in GET_REDBAG_SHOP_LIST_SUCCESS; anything else shows the kong
		// drawable and empty text.
		if("2".equals(zoneOrStore)){
			mIvTongOrZhuan.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_tong));
			mTvRedFanwei.setText("红包适用于所有店铺使用");
			mLlRedFanwei.setVisibility(View.GONE);
		}else if("3".equals(zoneOrStore)){
			mIvTongOrZhuan.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_zhuan));
			mTvRedFanwei.setText( "红包仅允许在指定店铺使用");
			mLlRedFanwei.setVisibility(View.VISIBLE);
			Business.getRedBagShopList(this, mHandler, mActNo);
		}else{
			mIvTongOrZhuan.setImageDrawable(getResources().getDrawable(R.drawable.kong));
			mTvRedFanwei.setText("");
		}
		
		// The rule line needs both zonggong and meitian; if either is missing the layout's own
		// text stays.
		if(!TextUtils.isEmpty(zonggong)&&!TextUtils.isEmpty(meitian)){
			mTvRedGuize.setText("每个用户活动期间一共可抢"+zonggong+"次，每天可抢"+meitian+"次");
		}

		// Collects image1, image2 and so on in order, stopping at the first empty key or after
		// image8, so a gap hides every later image.
		if(!TextUtils.isEmpty(map.get("image1"))){
			mGvImage.setVisibility(View.VISIBLE);
			ArrayList<String> pathList = new ArrayList<String>();
			int i = 1;
			while(true){
				if(i>8){
					break;
				}
				if(!TextUtils.isEmpty(map.get("image"+i))){
					pathList.add(map.get("image"+i));
				}else{
					break;
				}
				i++;
			}
			imgAdapter.setData(pathList);
		}else{
			mGvImage.setVisibility(View.GONE);
		}
		
		// isActivityEnd "1" or "2" swaps the grab area for mBtnGetRed with the ended or
		// not-started text; any other non-empty value shows the grab area; an empty value leaves
		// both as laid out.
		if(!TextUtils.isEmpty(map.get("isActivityEnd"))){
			if("1".equals(map.get("isActivityEnd"))){
				mBtnGetRed.setVisibility(View.VISIBLE);
				mRlGetRed.setVisibility(View.GONE);
				mBtnGetRed.setText("您来晚了，活动已经结束啦");
			}else if("2".equals(map.get("isActivityEnd"))){
				mBtnGetRed.setVisibility(View.VISIBLE);
				mRlGetRed.setVisibility(View.GONE);
				mBtnGetRed.setText("活动还没开始呢~");
			}else{
				mBtnGetRed.setVisibility(View.GONE);
				mRlGetRed.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Routes the tabs, like, comment, shop list, grab and OK controls to this activity's onClick
	 * and puts the 200-character watcher on the reply input. Depends on initView having assigned
	 * all these views.
	 */
	private void setListener() {
		mLlRedFanwei.setOnClickListener(this);
		mLlGreat.setOnClickListener(this);
		mLlPinglun.setOnClickListener(this);
		mRlGetRed.setOnClickListener(this);
		Utils.setTextWatcher(this, mEtMyReplay, mTvReplayCount, 200);// 设置可输入的字数
		mBtnReplyOk.setOnClickListener(this);
		mRlLift.setOnClickListener(this);
		mRlRight.setOnClickListener(this);
		
		mView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lets the parent keep intercepting touches, hands the current draft to
				// Utils.reply, and returns false so the touch is not consumed. Any exception from
				// the reply call is ignored.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				try {
					String reply = mEtMyReplay.getText().toString();
					Utils.reply(RedEnvelopeNoteActivity.this, mHandler, reply,
							mRlOut);
				} catch (Exception e) {
				}
				return false;
			}
		});
		
		mGvGreat.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Two maps for the tapped liker: lMapCheck opens ChatUserInfoActivity for that
				// user, and lMapSendMsg opens ChatActivity from the current user to that user.
				final Map<String, String> map = greatAdapter.getItem(position);
				final HashMap<String, String> lMapCheck = new HashMap<String, String>();
		        lMapCheck.put("senderId", map.get("userNo"));//userno
				lMapCheck.put("nickName", map.get("nickName"));
				
				final HashMap<String, String> lMapSendMsg = new HashMap<String, String>();
				lMapSendMsg.put("senderId", Utils.getUserNo(RedEnvelopeNoteActivity.this));
				lMapSendMsg.put("nickName", map.get("nickName"));
				lMapSendMsg.put("receiverId", map.get("userNo"));//userno
				//弹窗
				final Dialog dialog = new Dialog(RedEnvelopeNoteActivity.this,R.style.MyDialogStyleBottom);
				View contentview = View.inflate(RedEnvelopeNoteActivity.this, R.layout.dialog_personlinfo_p2pmsg, null);
				Button personInfoBtn = (Button) contentview.findViewById(R.id.personl_info);
				Button lookPostBtn = (Button) contentview.findViewById(R.id.send_p2pmsg);
				
				// Both the private-message button and the send-envelope button are hidden for
				// users without permission.
				boolean permission = Utils.getUserPermissions(RedEnvelopeNoteActivity.this.getBaseContext());
				if(permission){
					lookPostBtn.setVisibility(View.VISIBLE);
				}else{
					lookPostBtn.setVisibility(View.GONE);
				}
				
				Button spreadRedBtn = (Button) contentview.findViewById(R.id.spread_redbag);
				Button sendRedBtn = (Button) contentview.findViewById(R.id.send_redbag);//赠送红包
				Button cancelBtn = (Button) contentview.findViewById(R.id.btn_cancel);
				RelativeLayout loRel = (RelativeLayout)contentview.findViewById(R.id.dialog_person_linearlayout);
				dialog.setContentView(contentview);
				loRel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//点击进入用户信息界面
				personInfoBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.gotoActivity(RedEnvelopeNoteActivity.this, ChatUserInfoActivity.class, false, lMapCheck);
						dialog.dismiss();
					}
				});
				lookPostBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Chat and envelope sending are refused when the tapped user is the
						// current user; the dialog closes either way.
						if(!Utils.getUserNo(RedEnvelopeNoteActivity.this).equals(map.get("userNo"))){
							Utils.gotoActivity(RedEnvelopeNoteActivity.this, ChatActivity.class, false, lMapSendMsg);
							dialog.dismiss();
						}else{
							CustomToast.showToast(RedEnvelopeNoteActivity.this, "不能和自己私聊", 2000);
							dialog.dismiss();
						}
					}
				});
				//扩散红包按钮
				spreadRedBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//赠送红包按钮
				boolean permission1 = Utils.getUserPermissions(RedEnvelopeNoteActivity.this);
				if(!permission1){
					sendRedBtn.setVisibility(View.GONE);
				}
				sendRedBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Utils.getUserNo(RedEnvelopeNoteActivity.this).equals(map.get("userNo"))){
	    					// Starts the send list screen with the liker's number as
	    					// "receive_redbag_id".
	    					Intent intent = new Intent(RedEnvelopeNoteActivity.this, RedEnvelopeSendListActivity.class);
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    					intent.putExtra("receive_redbag_id", map.get("userNo"));
	    					RedEnvelopeNoteActivity.this.startActivity(intent);
	    					dialog.dismiss();
						}else{
							CustomToast.showToast(RedEnvelopeNoteActivity.this, "不能给自己赠送红包", 2000);
							dialog.dismiss();
						}
					}
				});
				//取消按钮
				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The dialog spans the screen width and the screen height minus 35 pixels.
				Window diaWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = diaWindow.getAttributes();
				lp.width = getResources().getDisplayMetrics().widthPixels;
				lp.height= (getResources().getDisplayMetrics().heightPixels-35);
				diaWindow.setAttributes(lp);
				dialog.show();
			}
		});
		
	}

	/**
	 * Looks up every view and gives the three adapters empty lists; the reply list starts with
	 * refresh on and load-more off. Must run before setListener and before onCreate hands the
	 * reply adapter its handler.
	 */
	private void initView() {

		mLlGreat = (LinearLayout) findViewById(R.id.post_detail_ll_great);
		mLlPinglun = (LinearLayout) findViewById(R.id.post_detail_ll_pinglun);
		
		mTvActName = (TextView) findViewById(R.id.red_note_tv_actname);
		mTvActTime = (TextView) findViewById(R.id.red_note_tv_acttime);
		mTvActContent = (TextView) findViewById(R.id.red_note_tv_actcontent);
		
		mRlLift = (RelativeLayout) findViewById(R.id.red_note_rl_lift);
		mTvPinglun = (TextView) findViewById(R.id.red_note_tv_1);//评论
		mTvCount = (TextView) findViewById(R.id.red_note_tv_3);//数字
		mTvBlue = (TextView) findViewById(R.id.red_note_tv_2);//蓝
		
		mRlRight = (RelativeLayout) findViewById(R.id.red_note_rl_right);
		mTvGreat = (TextView) findViewById(R.id.red_note_tv_11);//点赞
		mTvGreatNum = (TextView) findViewById(R.id.red_note_tv_33);//数字
		mTvOrange = (TextView) findViewById(R.id.red_note_tv_22);//橙蓝
		mGvGreat = (GridView) findViewById(R.id.red_note_gv_viewers);
		greatAdapter = new RedEnvelopeActViewresAdapter(this, new ArrayList<Map<String, String>>());
		mGvGreat.setAdapter(greatAdapter);
		
		mBtnGetRed = (Button) findViewById(R.id.red_note_btn_getred);
		mRlGetRed = (RelativeLayout) findViewById(R.id.red_note_rl_getred);
		mTvRedFanwei = (TextView) findViewById(R.id.red_note_tv_redbag_fanwei);
		mLlRedFanwei = (LinearLayout) findViewById(R.id.red_note_ll_shoplist);
		mIvShopList = (ImageView) findViewById(R.id.red_note_iv_shoplist_updown);
		mViewShopList = findViewById(R.id.red_note_view_shoplist);
		mLlShopList = (LinearLayout) findViewById(R.id.red_note_view_shoplist_shopnames);
		mTvShopList = (TextView) findViewById(R.id.red_note_tv_shoplist_shopnames);
		mTvRedGuize = (TextView) findViewById(R.id.red_note_tv_redbag_guize);
		
		mXlvReplay = (XListView) findViewById(R.id.red_note_xlv);
		replayList = new ArrayList<Map<String, String>>();
		replayAdapter = new RedEnvelopeActReplayAdapter(this, replayList);
		mXlvReplay.setAdapter(replayAdapter);
		mXlvReplay.setXListViewListener(this);
		mXlvReplay.setPullRefreshEnable(true);
		mXlvReplay.setPullLoadEnable(false);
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

		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mIvTongOrZhuan = (ImageView) findViewById(R.id.red_note_iv_tongorzhuan);
		mTvJJigou = (TextView) findViewById(R.id.red_note_tv_jigou);
	}

	/**
	 * Reads the bbsNo, userNo and actNo extras; a missing extra leaves its field null.
	 */
	private void getActNo() {
		Intent intent = getIntent();
		if (intent != null) {
			mBBSNo = getIntent().getStringExtra("bbsNo");
			mBBSUserNo = getIntent().getStringExtra("userNo");
			mActNo = getIntent().getStringExtra("actNo");
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		
		// Tags the input as a reply to the post, shows the overlay, toggles the keyboard and
		// focuses the input.
		case R.id.post_detail_ll_pinglun:
			HashMap<String, String> commentMap = new HashMap<String, String>();
			commentMap.put("who", "commentBtn");
			mEtMyReplay.setTag(commentMap);
			mRlOut.setVisibility(View.VISIBLE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			mEtMyReplay.requestFocus();
			break;
		case R.id.post_detail_ll_great:// 点赞
			// Fast double taps are ignored, and without permission a dialog is shown and no
			// request is made. The spinner opened here is closed by the like list case or a
			// failure case.
			if (!Utils.isFastDoubleClick()) {
				if(!Utils.getUserPermissions(this)){
					Utils.showDialogPermission();
					return;
				}
				showProgressDialog();
				Business.greatBbs(this, mHandler, mBBSNo);
			}
			break;
			
			case R.id.red_note_ll_shoplist:
				// Toggles between the shop name panel and the divider, switching the arrow
				// drawable to match.
				if(mLlShopList.isShown()){
					mLlShopList.setVisibility(View.GONE);
					mViewShopList.setVisibility(View.VISIBLE);
					mIvShopList.setImageDrawable(getResources().getDrawable(R.drawable.light_gray_down));
				}else{
					mLlShopList.setVisibility(View.VISIBLE);
					mViewShopList.setVisibility(View.GONE);
					mIvShopList.setImageDrawable(getResources().getDrawable(R.drawable.light_gray_up));
				}
				break;
			case R.id.red_note_rl_getred:
				// The grab area stays disabled behind a spinner until INTO_EXCISE_FAILED or a
				// GRAB_REDENVELOPE result re-enables it.
				if (!Utils.isFastDoubleClick()) {
					//抢红包
					mRlGetRed.setEnabled(false);
					moProgressLoading = ProgressDialog.show(RedEnvelopeNoteActivity.this, null, "正在加载数据");
					Business.intoExcise(this, mHandler, Utils.getUserNo(this), mActNo, "1");
				}
				break;
			// Left tab: highlights the reply labels in #ff6c00, greys the like labels and shows
			// the reply list instead of the like grid; the right tab does the reverse.
			case R.id.red_note_rl_lift:
				mTvPinglun.setTextColor(Color.parseColor("#ff6c00"));
				mTvCount.setTextColor(Color.parseColor("#ff6c00"));
				mTvBlue.setVisibility(View.VISIBLE);
				
				mTvGreat.setTextColor(Color.parseColor("#222222"));
				mTvGreatNum.setTextColor(Color.parseColor("#222222"));
				mTvOrange.setVisibility(View.GONE);
				
				mXlvReplay.setVisibility(View.VISIBLE);
				mGvGreat.setVisibility(View.GONE);
				break;
			case R.id.red_note_rl_right:
				mTvPinglun.setTextColor(Color.parseColor("#222222"));
				mTvCount.setTextColor(Color.parseColor("#222222"));
				mTvBlue.setVisibility(View.GONE);
				
				mTvGreat.setTextColor(Color.parseColor("#ff6c00"));
				mTvGreatNum.setTextColor(Color.parseColor("#ff6c00"));
				mTvOrange.setVisibility(View.VISIBLE);
				
				mXlvReplay.setVisibility(View.GONE);
				mGvGreat.setVisibility(View.VISIBLE);
				break;

		case R.id.dialog_reply_btn_ok:// 弹窗中的确定按钮
			// Disabled at once so a second tap cannot send twice; every reply result case and the
			// empty-text branch re-enable it.
			mBtnReplyOk.setEnabled(false);
			String content = mEtMyReplay.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				try {
					inputManager.hideSoftInputFromWindow(RedEnvelopeNoteActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// "commentBtn" replies to the post itself; "replyBtn" replies to a reply using the
				// replationNo and replyNo stored in the same tag map.
				HashMap<String, String> map = (HashMap<String, String>) mEtMyReplay.getTag();
				String who = map.get("who");
				if ("commentBtn".equals(who)) {
					Business.replyToPost(RedEnvelopeNoteActivity.this,mHandler, mBBSNo, Utils.getUserNo(RedEnvelopeNoteActivity.this),
							mBBSUserNo, content);
				} else if ("replyBtn".equals(who)) {
					String replationNo = map.get("replationNo");
					String replyNo = map.get("replyNo");
					Business.replyToReply(RedEnvelopeNoteActivity.this,mHandler, mBBSNo, Utils.getUserNo(RedEnvelopeNoteActivity.this),
							replationNo, replyNo, content);
				}
			} else {
				mBtnReplyOk.setEnabled(true);
				CustomToast.showToast(this, "内容不能为空！", 1000);
			}
			break;
		}
	}
	
	/**
	 * Closes any open spinner so it does not outlive the window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}
	
 	/**
 	 * Dismisses only a showing dialog and then clears the field, so repeated calls do nothing.
 	 */
 	private void progressDialogFinish() {
 		if(moProgressLoading != null && moProgressLoading.isShowing()) {
 			moProgressLoading.dismiss();
 			moProgressLoading = null;
 		}
 	}
 	
 	private void showProgressDialog() {
 		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
 	}
 	
	/**
	 * Back with a draft asks to discard it (code 1 goes to the handler) and keeps the overlay
	 * visible; back with an empty but visible overlay hides it and the keyboard; otherwise it
	 * leaves the screen the same way as handler code -1.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String content = mEtMyReplay.getText().toString();
			String isStart = getIntent().getStringExtra("isStart");
			if (content != null && content.length() > 0) {
				mEtMyReplay.setSuper(true);
				Utils.alertConfirmDialog(RedEnvelopeNoteActivity.this, mHandler,
						"是否放弃\n放弃就什么都没有哦", 1, "", "");
				mRlOut.setVisibility(View.VISIBLE);
			} else if (mRlOut.isShown()) {
				mRlOut.setVisibility(View.INVISIBLE);
				try {
					inputManager.hideSoftInputFromWindow(RedEnvelopeNoteActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch(Exception e) { 
					e.printStackTrace();
				}
			} else {
				String who = getIntent().getStringExtra("who");
				if ("service".equals(who)) {
					MyApplication.getInstance().exit();
					Utils.gotoActivity(RedEnvelopeNoteActivity.this, MainFragmentActivity.class, true, null);
				} else {
					if ("StartActivity".equals(isStart)) {
						Utils.gotoActivity(RedEnvelopeNoteActivity.this, MainFragmentActivity.class, true, null);
					} else {
						finish();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Shared by both reply success cases: clears the input, hides the overlay and shows the given
	 * tip.
	 */
	private void replyComplete(String tip) {
		mEtMyReplay.setText("");
		mRlOut.setVisibility(View.GONE);
		CustomToast.showToast(this, tip, 1000);
	}

	/**
	 * Reloads the newest reply page and the like list; the reply count is not refetched here.
	 */
	@Override
	public void onRefresh() {
		// 下拉刷新
		Business.getPostReplies(RedEnvelopeNoteActivity.this,mHandler, mBBSNo,"", "", 10);
		Business.getPostGreatList(RedEnvelopeNoteActivity.this,mHandler, mBBSNo);
	}

	/**
	 * Without a cursor from an earlier page there is nothing to continue from, so load-more is
	 * stopped at once.
	 */
	@Override
	public void onLoadMore() {
		// 上拉加载更多

		if(TextUtils.isEmpty(mLastReplyTime)){
			mXlvReplay.stopLoadMore();
		}else{
			Business.getPostReplies(RedEnvelopeNoteActivity.this,mHandler, mBBSNo,
					mLastReplyTime, mLastReplyNo, 10);
		}
	}

}
