/*
 * Runs the app's five-tab main screen: a MainViewPage of five fragments, a bottom bar whose
 * layouts, icons and labels sit in parallel five-slot arrays, a shared comment box used by
 * neighbor lists, and a floating add-post menu. Requests started through Business in onCreate,
 * onResume and the listeners are given moHandler, and the single Handler built in setHandler turns
 * their replies into tip dots, dialogs, stored settings and screen changes. Other screens steer
 * this one through static flags on MyApplication, read in onResume, and through Integer events
 * delivered to onEventMainThread by EventBus. onCreate must call initMembers before initView and
 * addListener, because those read the views, arrays and fragments it fills. setHandler must also
 * run before any Business call hands on moHandler. The location client is configured in onCreate,
 * then started and stopped in onStart and onStop.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalneno.community.actpost.AddActPostActivity;
import com.zalneno.community.adapter.MainFragmentAdapter;
import com.zalneno.community.adapter.NeighborAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.InterfaceUtil.DialogInterface;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Notice;
import com.zalneno.community.fragment.IndividualFragment;
import com.zalneno.community.fragment.NeighborFragment;
import com.zalneno.community.fragment.ServiceFragment;
import com.zalneno.community.fragment.ShopFragment;
import com.zalneno.community.fragment.WebFragment;
import com.zalneno.community.preferential.PreferentialInfoListActivity;
import com.zalneno.community.redenvelope.RedEnvelopeDetailActivity;
import com.zalneno.community.register.FastLoginActivity;
import com.zalneno.community.widget.MainViewPage;
import com.zalneno.community.widget.MyEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainFragmentActivity extends FragmentActivity {

	private LocationClient mLocationClient;
	private BDLocationListener myListener;
	/** 评论框 */
	private LinearLayout moCommentLayout;
	private View moView;
	private Button mBtnReplyOk;
	private MyEditText moEtComment;
	private TextView moTvCommentCounts;
	private InputMethodManager moInputMgr;
	/**
	 * Time in milliseconds of the last back press that only showed the quit toast. onKeyDown exits
	 * when the next press comes less than 2000 ms later. initMembers resets it to 0, so the first
	 * press after launch can never exit.
	 */
	private long miLastBackPressTime;
	MainViewPage viewPager;
	MainFragmentAdapter moMainFragmentAdapter;
	/**
	 * The five fragments in tab order: 0 WebFragment, 1 ShopFragment, 2 NeighborFragment, 3
	 * ServiceFragment, 4 IndividualFragment. initMembers fills it, and the handler and
	 * redirectPage cast index 4 to IndividualFragment, so the order must match the bottom bar
	 * arrays and must not change.
	 */
	ArrayList<Fragment> list = new ArrayList<Fragment>();

	ImageView moImgNeighborTip; // 提醒小点
	ImageView moImgServiceTip;
	ImageView moImgIndividualTip;

	/**
	 * The tab chosen by the last bar click, EventBus event, onResume flag or redirect, and -1
	 * until one happens. updateButtonColor highlights this slot, so set it before calling that
	 * method. Swiping pages goes through onPageSelected, which colors the bar by position and
	 * leaves this value unchanged.
	 */
	int currentIndex = -1;
	/**
	 * Parallel per-tab arrays indexed like list: the clickable layout, the icon shown while the
	 * tab is not selected, the icon shown while it is, and the label. initMembers fills all five
	 * slots, and addListener attaches the tab listener to every layout, so every slot must be set
	 * before that runs.
	 */
	LinearLayout[] moLayoutArray = new LinearLayout[5];
	ImageView[] moImgArray = new ImageView[5];
	ImageView[] moBlueImgArray = new ImageView[5];
	TextView[] moTextArray = new TextView[5];

	private Handler moHandler;
	private static final int MSG_TYPE_CONFIRM_LOGIN = -1;
	private Notice notice;
	private NeighborAdapter neighborAdapter;

	/**
	 * Set only on first login in onCreate, just before Business.checkNewMsgs. It routes the next
	 * CHECK_NEW_MSGS_SUCCESS reply into its first-login branch, which clears the flag again.
	 */
	private boolean mTicketFlag;

	private ProgressDialog moProgressComment;

	/**
	 * Message code passed to Utils.alertConfirmDialog for the new-notice prompt. Its handler case
	 * fetches property notices, and the GET_NEW_PROPERTY_NOTICES_SUCCESS reply then opens the
	 * first one through seeTheNewProperty.
	 */
	private final int ALERT_TYPE_LOOK_DETAIL = 999;
	
	private ImageView mIvAddPost;
	private ImageView mIvCancelPost;
	private LinearLayout mLlAddPost;
	
	private ImageView mIvAddPostHelp, mIvAddPostCar, mIvAddPostAct,mIvAddPostShare;
	private View mViewWhite;
	/**
	 * Kept so that a new CHECK_NEW_PROPERTY_SUCCESS prompt first dismisses one still on screen
	 * instead of stacking a second dialog over it.
	 */
	private Dialog mNewPropertyTipDialog;
	
	/**
	 * Bottom-bar click handler shared by all five layouts. Each case sets currentIndex and the
	 * add-post controls. Only tab 2 shows the add button and disables its own layout, so repeat
	 * taps on it are ignored until another tab re-enables it. Tabs 1, 2 and 3 first call
	 * Utils.gotoSetCommunity and return without switching when it returns true. Tab 2 also
	 * requires login first. Tabs 0, 1 and 2 ask their fragment to run onDialogHttp.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_fragment_linearlayout_homepage:
				currentIndex = 0;
				mViewWhite.setVisibility(View.GONE);
				mIvAddPost.setVisibility(View.GONE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				moLayoutArray[2].setEnabled(true);
				webFragment.onDialogHttp();
				break;			
			case R.id.main_fragment_linearlayout_shop:
				if (Utils.gotoSetCommunity(MainFragmentActivity.this, "6"))
					return;
				currentIndex = 1;
				// Refreshes the red message marker through the callback registered with
				// setMsgRedFlag1, if one has been registered. The same pattern repeats with flags
				// 2, 3 and 4 for the neighbor, service and individual tabs.
				if(mShowMsgFlag1 != null) {
					mShowMsgFlag1.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
				}
				mViewWhite.setVisibility(View.GONE);
				mIvAddPost.setVisibility(View.GONE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				moLayoutArray[2].setEnabled(true);
				shopFragment.onDialogHttp();
				break;
			case R.id.main_fragment_linearlayout_neighbor:
				if (!Utils.getIsLogion(getBaseContext())) {
					Utils.alertGotoLoginDialog(MainFragmentActivity.this);
					return;
				}
				if (Utils.gotoSetCommunity(MainFragmentActivity.this, "5"))  //跳转到设置小区页面
					return;
				currentIndex = 2;
				if(mShowMsgFlag2 != null) {
					mShowMsgFlag2.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
				}
				// Unlike the other tabs, only the add button is made visible here. The cancel
				// button, menu and white overlay keep whatever visibility they already had.
				mIvAddPost.setVisibility(View.VISIBLE);
				moLayoutArray[2].setEnabled(false);
				neighborFragment.onDialogHttp();
				break;			
			case R.id.main_fragment_linearlayout_server:
				if (Utils.gotoSetCommunity(MainFragmentActivity.this, "7"))
					return;				
				currentIndex = 3;
				if(mShowMsgFlag3 != null) {
					mShowMsgFlag3.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
				}
				mViewWhite.setVisibility(View.GONE);
				mIvAddPost.setVisibility(View.GONE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				moLayoutArray[2].setEnabled(true);
				break;
			case R.id.main_fragment_linearlayout_self:				
				currentIndex = 4;
				if(mShowMsgFlag4 != null) {
					mShowMsgFlag4.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
				}
				mViewWhite.setVisibility(View.GONE);
				mIvAddPost.setVisibility(View.GONE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				moLayoutArray[2].setEnabled(true);
				break;
			
			default:
				break;
			}
			
			// While the comment box or its overlay is visible, the pager is forced to page 0 and
			// the bar colors are not updated. currentIndex still holds the tab chosen above.
			if (moCommentLayout.getVisibility() == View.GONE
					&& moView.getVisibility() == View.GONE ) {	//评论框是隐藏的，就切换fragment
				updateButtonColor();
				viewPager.setCurrentItem(currentIndex);
			} else {
				// 如果点错了，需要跳回到首页（该首页上的评论框当前是显示状态，隐藏之后就能点住下面的底按钮）
				viewPager.setCurrentItem(0);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent poEvent) {// 输入法控制
		// Touches that reach the activity itself hide the soft keyboard for whichever view has
		// focus, passing a null token when nothing does. Only when a keyboard was actually hidden
		// does the comment field lose focus and the event count as consumed.
		try {
			InputMethodManager loInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			boolean hideSoftInputFromWindow = loInputMgr
					.hideSoftInputFromWindow(
							getCurrentFocus() == null ? null
									: getCurrentFocus().getWindowToken(), 0);
			if (hideSoftInputFromWindow) {
				moEtComment.clearFocus();
			}
			return hideSoftInputFromWindow;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Marker callbacks for tabs 1 to 4, set through setMsgRedFlag1 to setMsgRedFlag4. Each may be
	 * null, so every caller checks before use.
	 */
	ShowMsgRedFlag mShowMsgFlag1, mShowMsgFlag2,mShowMsgFlag3,mShowMsgFlag4;

	/**
	 * Callback a tab registers so the activity can tell it whether to show its red message marker.
	 * The value passed is Utils.isShowMsgRed, read at the moment of the tab click or the setMsgRed
	 * call.
	 */
	public interface ShowMsgRedFlag{ 
		public void getMsgFlag(boolean isShow); //设置推送消息红圈标示
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers onEventMainThread for Integer events. The matching unregister is in onDestroy,
		// so events stop only when the activity is destroyed.
		EventBus.getDefault().register(this);
		
		MyApplication.getInstance().exit(); // 关闭所有界面,避免继续登录后加载多个界面
		MyApplication.setMainFragment(this); // 保存mainactivity到MyApplication

		MyApplication.getInstance().addActivity(this);// 将此Activity加入列表,用于集中结束所有界面

		setContentView(R.layout.fragment_main);




		// Order matters. initMembers creates the views, arrays and fragments that initView and
		// addListener use, and setHandler builds moHandler before the Business calls below pass it
		// along.
		initMembers();
		initView();
		addListener();
		setHandler();
		// 获取未登录用户信息
		String notLoginUserNo = Utils.getCfg(getBaseContext(),
				"not_login_user_info", "userNo");
		if (Utils.isStrEmpty(notLoginUserNo)) { // 如果没获取到未登录用户信息，则向接口请求

			Business.getNotLoginUserInfoByIMEI(getBaseContext(), moHandler);
		}
		
		// 上次选择稍后更新的时间
		String updateRemindTime = Utils.getCfg(this,"user_info",
				"updateRemindTime");

		// 有提醒时间的情况下判断是否过了12小时 没提醒时间时每次都检测是否更新
		if (updateRemindTime == null) {
			checkVersion();
		} else {
			// updateRemindTime is stored in epoch milliseconds by the update dialog's cancel
			// button. 43200000 ms is 12 hours, so a user who postponed at time T gets another
			// check only on an onCreate after T + 43200000.
			if (System.currentTimeMillis()
					- Long.parseLong(updateRemindTime) > 43200000L) {
				checkVersion();
			}
		}
		
		
		// 退出登录上次的最后时间
		String lsLastOutTime = Utils.getCfg(this, "cfg_utils", "LastUserOutTime");
		// A stored last logout time triggers three catch-up checks from that time. It is then
		// cleared, so they run once per recorded logout.
		if (!TextUtils.isEmpty(lsLastOutTime)) {
			Business.checkNewProperties(this, moHandler, lsLastOutTime); // 检测是否有物业通知消息
			Business.checkNewOrderMsg(this, moHandler, lsLastOutTime); // 检测是否有订单消息
			Business.checkNewPrefereceInfo(this, moHandler, lsLastOutTime); //检测是否有新优惠信息
			// 清空上次退出时间
			Utils.setCfg(MainFragmentActivity.this, "cfg_utils", "LastUserOutTime", "");
		}
		
		String userFirstLoginFlag = Utils.getCfg(this, "cfg_utils", "userFirstLoginFlag");
		// The flag is rewritten to "0" after the checks, so the message check and both coupon list
		// requests run only on the first onCreate after it was set to "1". Their replies arrive as
		// CHECK_NEW_MSGS_SUCCESS, GET_NEW_TICKET_LIST_SUCCESS and GET_NEW_PAY_TICKET_LIST_SUCCESS.
		if ("1".equals(userFirstLoginFlag)) {
			// 第一次登录
			mTicketFlag = true;
			Business.checkNewMsgs(this, moHandler, Utils.getUserNo(this), "");
			Business.getMyTicketListByType(this, moHandler, "", "999", "1");
			Business.getMyPayTicketListByType(this, moHandler, "", "999", "1");
			Utils.setCfg(this, "cfg_utils", "userFirstLoginFlag", "0");
		}
		
		// Only configures the client and registers the listener. Fixes begin when onStart calls
		// mLocationClient.start(), which runs after onCreate.
		location();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the top one, so the relogin dialogs below and in events 99 and
		// 9966 attach to it while it is in front.
		MyApplication.mTopActivity = this;

		// 如果登录、有小区信息则检测是否解绑房屋
		if (Utils.getIsLogion(getBaseContext())) {
			String commNo = Utils.getCommNo(getBaseContext());
			// The house check runs only for a logged-in user whose community number is neither
			// empty nor "0". Its reply sets the stored permissions value to "0" on success or "1"
			// on failure.
			if (!TextUtils.isEmpty(commNo) && !"0".equals(commNo)) {
				Business.checkHouseAuth(getBaseContext(), moHandler);
			}
		}
		// Static flags set elsewhere ask for a tab here, and each is cleared after use so it acts
		// only once. They are checked in this order, so when several are set the last one checked,
		// isMyFlag, decides the page.
		if (MyApplication.isConfimOrderOkFlag) {
			currentIndex = 0;
			viewPager.setCurrentItem(0);
			MyApplication.isConfimOrderOkFlag = false;
		}
		// Red bag request: a logged-in user goes to tab 2 with the add button, unless
		// gotoSetCommunity returns true, which leaves page 0. A logged-out user stays on page 0
		// and gets the login prompt, and in that path the flag is not cleared.
		if(MyApplication.isRedBagFlag) {
			if (Utils.getIsLogion(MainFragmentActivity.this)) {
				MyApplication.isRedBagFlag  =false;
				if(Utils.gotoSetCommunity(MainFragmentActivity.this, "5")){
				    currentIndex = 0;
					viewPager.setCurrentItem(0);
					MyApplication.isConfimOrderOkFlag = false;
				}else {
					currentIndex = 2;
					viewPager.setCurrentItem(2);
					mIvAddPost.setVisibility(View.VISIBLE);
					moLayoutArray[2].setEnabled(false);
				}
			}else {
				currentIndex = 0;
				viewPager.setCurrentItem(0);
				MyApplication.isConfimOrderOkFlag = false;
				Utils.alertGotoLoginDialog(this);
			}
			
		}
		if (MyApplication.isShopFlag) {
			currentIndex = 1;
			viewPager.setCurrentItem(1);
			MyApplication.isShopFlag = false;
		}
		if (MyApplication.isServiceFlag) {
			currentIndex = 3;
			viewPager.setCurrentItem(3);
			MyApplication.isServiceFlag = false;
		}
		if (MyApplication.isMyFlag) {
			currentIndex = 4;
			viewPager.setCurrentItem(4);
			MyApplication.isMyFlag = false;
			mViewWhite.setVisibility(View.GONE);
			mIvAddPost.setVisibility(View.GONE);
			mIvCancelPost.setVisibility(View.GONE);
			mLlAddPost.setVisibility(View.GONE);
			moLayoutArray[2].setEnabled(true);
		}
		
		// Checks the push connection and resumes push on each resume; onPause pauses it again.
		JPushUtils.checkJPushIsConn(this);
		JPushUtils.resumeJPush(this);

		// 检测是否禁用应用与被踢剔
		String appFlag = Utils.getCfg(this, "user_info",
				"appisforb");
		// 无信息或者0 说明未经历被禁或踢剔的过程则不处理
		if (!Utils.isStrEmpty(appFlag) && !"0".equals(appFlag)) {
			// appisforb holds the state last reported by sendAppFlag. It is "0" after the report
			// below, and "1" after onKeyDown or onUserLeaveHint report a leave. An empty value or
			// "0" skips this whole block, so the relogin, room and tip checks run only when
			// resuming after such a leave.
			if ("1".equals(appFlag)) {
				// 1代表被禁过 判断用户是否在别处登录了

				// 检测是否被迫重新登录
				String isReloginFlag = Utils.getCfg(this, "user_info",
						"relogin");
				// Both relogin states show their dialog and return. That also skips the "0" report
				// and the tip checks, so appisforb stays "1" and the dialog appears again on the
				// next resume.
				if (!TextUtils.isEmpty(isReloginFlag)&& isReloginFlag.equals("true")) {
					Utils.alertReloginDialog(MyApplication.mTopActivity, "您的帐号已在其他设备\n登录,请尽快修改密码哦");


					return;
				}else if(!TextUtils.isEmpty(isReloginFlag)&&isReloginFlag.equals("freeze")){//是否能登录

	                Utils.alertReloginDialog(MyApplication.mTopActivity,"您的帐号已被冻结,\n暂时无法使用");
				    return;
				}

				// 检测用户房屋是否绑定成功 限于登陆用户
				String isRoomChangeFlag = Utils.getCfg(this, "user_info",
						"room_change");
				// Shows the room-change dialog once: the flag is reset to "0" right after.
				if ("1".equals(isRoomChangeFlag)) {
					Utils.alertRoomChangeDialog(this);
					// 将flag置为0
					Utils.setCfg(this, "user_info", "room_change", "0");
				}
				

				// 发送应用可用信息
				Business.sendAppFlag(
						getBaseContext(),
						moHandler,
						Utils.getUserNo(getBaseContext()),
						"0",
						Utils.getIsLogion(this) ? "" : Utils
								.getIMEI(this));
				// 重置标签 未禁用时传“0”
				Utils.setCfg(this, "user_info", "appisforb", "0");

			}

			// This runs for any non-empty appisforb other than "0", including values other than
			// "1" that skipped the branch above.
			if (Utils.getIsLogion(this)) {
				// 登录后需做判断
				String postFlag = Utils.getCfg(getBaseContext(), "user_info",
						"new_post_flag");
				if ("true".equals(postFlag)) {
					// 有新帖则显示提醒小点
					if (moImgNeighborTip != null) {
						moImgNeighborTip.setVisibility(View.VISIBLE);
					}
					// Writing null clears the stored new-post flag, so the neighbor dot is lit
					// once per flagged post.
					Utils.setCfg(getBaseContext(), "user_info", "new_post_flag",
							null);
				}
				// 检查通知消息
				checkNoticeNum();
				checkNewPropertiesMsg(); //验证是否有新物业通知消息
				checkNewOrdersMsg(); //验证是否有新订单消息
				// 检测聊单电话服务是否有新状态
				checkP2PStatusChange();
				checkNewChatMsg();  //判断聊单有无新消息
				checkNewPrefereceInfoMsg(); //判断有无新优惠信息
				// Asks for a fresh fix; the result arrives through MyLocationListener as
				// GET_LOCATION_SUCCESS.
				mLocationClient.requestLocation();
			}
		}
	}

	/**
	 * The reply comes back as CHECK_NEW_MSGS_SUCCESS. With mTicketFlag false, it can post event 5
	 * for redPkStatus "1" or a positive couponCount.
	 */
	private void checkNewChatMsg() {
		Business.checkNewMsgs(this, moHandler, Utils.getUserNo(this), "");
	}

	private void checkP2PStatusChange() {
		// One-shot flag: it is cleared whatever its value, so a stored "1" lights the service dot
		// on one resume only.
		String flag = Utils.getCfg(this, "cfg_utils",
				"p2p_tip_flag");
		if ("1".equals(flag)) {
			moImgServiceTip.setVisibility(View.VISIBLE);
		}
		Utils.setCfg(getBaseContext(), "cfg_utils",
				"p2p_tip_flag", "");
	}

	/** 检测并查看是否有新通知信息 */
	private void checkNewPropertiesMsg() {
		// When no last-check time is stored, the current time formatted by Utils.getTime is sent
		// instead. checkNewOrdersMsg and checkNewPrefereceInfoMsg use the same fallback for their
		// own keys.
		String lsLastPropertyTime = Utils.getCfg(this, "cfg_utils",
				"LastCheckPropertyTime");
		if (TextUtils.isEmpty(lsLastPropertyTime)) {
			lsLastPropertyTime = Utils.getTime(System.currentTimeMillis());
		}
		Business.checkNewProperties(this, moHandler, lsLastPropertyTime);
	}

	/** 检测并查看是否有新提醒信息 */
	private void checkNewOrdersMsg() {
		String lsLastOrderTime = Utils.getCfg(this, "cfg_utils",
				"LastCheckOrderTime");
		if (TextUtils.isEmpty(lsLastOrderTime)) {
			lsLastOrderTime = Utils.getTime(System.currentTimeMillis());
		}
		Business.checkNewOrderMsg(this, moHandler, lsLastOrderTime);
	}

	/** 查看是否有新优惠信息 */
	private void checkNewPrefereceInfoMsg() {
		String lsLastPropertyTime = Utils.getCfg(this, "cfg_utils",
				"Last_Preferential_Info_Time");
		if (TextUtils.isEmpty(lsLastPropertyTime)) {
			lsLastPropertyTime = Utils.getTime(System.currentTimeMillis());
		}
		Business.checkNewPrefereceInfo(this, moHandler, lsLastPropertyTime);
	}


	private void checkNoticeNum() {
		// The reply arrives as GET_NO_READ_NOTICE_NUM_SUCCESS, and a count above 0 lights the
		// service dot.
		Business.getNoReadNoticeNum(this, moHandler); // 获取未读通告数量
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushUtils.pauseJPush(this);
	}

	/** 检查版本 */
	private void checkVersion() {
		// The reply GET_LAST_VERSION_NO_SUCCESS fills loadUrl, versionName and versionContent
		// before it can open updateDialog.
		Business.getLastVersionNo(this, moHandler);
	}

	@Override
	protected void onNewIntent(Intent poIntent) {
		// Only replaces the stored intent. initForStart reads its redirect extras on the next
		// onStart.
		setIntent(poIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.start();
		initForStart();
	}

	/**
	 * Reloads the push tips from MyApplication, then reads the redirect page and notifyData
	 * extras. It swaps in an empty Intent before redirecting, so the same extras are not acted on
	 * again at a later onStart.
	 */
	public void initForStart() {
		mmNotifyData = null;
		mmNotifyData = ((MyApplication) getApplication()).getMessageTips();
		// 补偿处理 每次从推送通知进入都要检测一下
		String lsRedirectPage = getIntent().getStringExtra("redirect");
		// notifyData is an unchecked cast of a Serializable extra and is null when the intent
		// carries none. redirectPage accepts null and then skips the activity launches that need
		// it.
		Map<String, String> dataMap = (Map<String, String>) getIntent().getSerializableExtra("notifyData");
		setIntent(new Intent());
		redirectPage(lsRedirectPage, dataMap);
	}
	
	

	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates while hidden; onStart starts them again.
		mLocationClient.stop();
		Debug.stopMethodTracing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		MyApplication.getInstance().removeActivity(this);// 程序退出后，将activity从集合中移除
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// Single receiver for every Business reply, the location listener's messages and the
		// confirm-dialog codes. It runs on the thread that built it, here the main thread inside
		// onCreate, so each case may touch views directly.
		moHandler = new Handler() {

			@Override
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				case MsgTypes.REPLY_TO_POST_SUCCESS: // 评论成功后，刷新小区中某条信息的评论数
					
					// Undoes what the send button set up in showCommentLayout: it re-enables the
					// button, drops the progress dialog, hides the keyboard, then clears and hides
					// the box. The post number is read from the map stored as the field's tag
					// there and broadcast with action post_onrefresh, so receivers can update that
					// post's comment count.
					mBtnReplyOk.setEnabled(true);
					moProgressComment.dismiss();
					moProgressComment = null;
					try {
						moInputMgr.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					moEtComment.setText("");
					moCommentLayout.setVisibility(View.GONE);
					moView.setVisibility(View.GONE);

					// 发送广播，更新评论数
					Intent intent = new Intent();
					intent.setAction("post_onrefresh");
					intent.putExtra("type", "comment");
					intent.putExtra(
							"no",
							((Map<String, String>) moEtComment
									.getTag()).get("no"));
					sendBroadcast(intent);

					break;
				case MsgTypes.REPLY_TO_POST_FAILED:
					mBtnReplyOk.setEnabled(true);
					moProgressComment.dismiss();
					moProgressComment = null;
					Toast.makeText(MainFragmentActivity.this,
							(String) poMsg.obj, 1).show();
					break;
				case MsgTypes.GET_NEW_PROPERTY_NOTICES_SUCCESS:

					// Only the first notice of the returned list is stored and opened. An empty or
					// null list does nothing.
					List<Map<String, Object>> lListTmp = (List<Map<String, Object>>) poMsg.obj;
					if (lListTmp != null && lListTmp.size() > 0) {
						notice = new Notice(lListTmp.get(0));
						seeTheNewProperty(notice);
					}
					break;
				case MsgTypes.GET_NEW_PROPERTY_NOTICES_FAILED:
					Toast.makeText(MainFragmentActivity.this, "加载失败！",
							2000).show();
					break;
				case MsgTypes.GET_LOCATION_SUCCESS:
					// Stores the "longitude;latitude" string built in MyLocationListener,
					// replacing the previous value each time a fix arrives.
					Utils.setCfg(MainFragmentActivity.this, "gpsAddress",
							"gpsAddress", poMsg.obj.toString());
					break;
				case MsgTypes.GET_LAST_VERSION_NO_SUCCESS:
					Map<String, String> lmResult = (Map<String, String>) poMsg.obj;
					// versionCode must parse as an integer. Utils.needUpdate compares it with the
					// installed version, and only then are the download URL, name and text kept
					// for updateDialog.
					final int version = Integer.parseInt(lmResult
							.get("versionCode"));

					if (Utils.needUpdate(MainFragmentActivity.this, version)) {
						loadUrl = lmResult.get("updateUrl");
						versionName = lmResult.get("versionName");
						versionContent = lmResult.get("versionContent");
						// 版本不同则可以
						if (!isFinishing()) {
							updateDialog();
						}
					}

					break;
				case MsgTypes.GET_LAST_VERSION_NO_FAILED:
					Toast.makeText(MainFragmentActivity.this,
							poMsg.obj.toString(), 0).show();
					break;
				case MsgTypes.CHECK_NEW_PROPERTY_MSG_SUCCESS:
					Map<String, String> propertyDataData = (Map<String, String>) poMsg.obj;
					// 物业业务消息
					if ("1".equals(propertyDataData.get("propertyService"))) {
						moImgServiceTip.setVisibility(View.VISIBLE);
					}
					break;
				case MsgTypes.CHECK_NEW_PREFERECEINFO_MSG_SUCCESS: // 新优惠信息
					Map<String, String> prefereceData = (Map<String, String>) poMsg.obj;
					String flag = Utils.getCfg(MainFragmentActivity.this,
							"user_info", "preferential_info");
					// A stored preference of "0" suppresses the tip. Any other value, including
					// none, allows it when prefereceInfo is "1".
					if (!"0".equals(flag)
							&& "1".equals(prefereceData.get("prefereceInfo"))) {
						moImgServiceTip.setVisibility(View.VISIBLE);
					}
					break;
				case MsgTypes.CHECK_NEW_MSGS_SUCCESS: // 消息
					Map<String, String> lmMsgTipData = (Map<String, String>) poMsg.obj;
					// On first login the flag was set before checkNewMsgs in onCreate, so the first
					// CHECK_NEW_MSGS_SUCCESS reply takes this path. It only checks redPkStatus,
					// fetches coupon data, and skips the couponCount check.
					if (mTicketFlag) {
						mTicketFlag = false;
						if ("1".equals(lmMsgTipData.get("redPkStatus"))) {
							EventBus.getDefault().post(5);
							Business.getDiscountCouponData(getBaseContext(),
									moHandler,
									Utils.getUserNo(getBaseContext()));
						}
						break;
					}
					if ("1".equals(lmMsgTipData.get("redPkStatus"))) {
						EventBus.getDefault().post(5);
					}
					String couponCount = lmMsgTipData.get("couponCount");
					if (!TextUtils.isEmpty(couponCount)
							&& Integer.parseInt(couponCount) > 0) {
						EventBus.getDefault().post(5);
					}
					break;
				case MsgTypes.CHECK_NEW_PROPERTY_SUCCESS: // 物业通知
					Map<String, String> lmPropertyTipData = (Map<String, String>) poMsg.obj;
					// The notice prompt passes ALERT_TYPE_LOOK_DETAIL, so choosing to view it
					// comes back through this handler. Any exception while building the dialog is
					// ignored, so the dot alone is left.
					if (lmPropertyTipData.get("propertyNotice").equals("1")) {
						// 物业通告数大于0
						moImgNeighborTip.setVisibility(View.VISIBLE);
						try {
							if (mNewPropertyTipDialog != null && mNewPropertyTipDialog.isShowing()) {
								mNewPropertyTipDialog.dismiss();
							}
							mNewPropertyTipDialog = Utils.alertConfirmDialog(MainFragmentActivity.this,
									moHandler, "你有新通知哦！",
									ALERT_TYPE_LOOK_DETAIL, "查看", "忽略");
						} catch (Exception e) {
						}

					}

					// Skipped while page 3 is on screen, because onPageSelected already hides this
					// dot for that page.
					if (lmPropertyTipData.get("propertyService").equals("1")
							&& viewPager.getCurrentItem() != 3) {
						// 物业业务消息
						moImgServiceTip.setVisibility(View.VISIBLE);
					}
					// && binds tighter than ||, so nothing is shown when both cancelled and
					// confirmed are "0" or the pager is on page 4. Example: cancelled "0",
					// confirmed "1" on page 2 lights the individual dot and hands the map to
					// IndividualFragment.
					if ("0".equals(lmPropertyTipData.get("cancelled"))
							&& lmPropertyTipData.get("confirmed").equals("0")
							|| viewPager.getCurrentItem() == 4) {
						// 订单消息 | 如果在“我的”页面则不显示
					} else {
						moImgIndividualTip.setVisibility(View.VISIBLE);
						// 传到个人中心页面去
						((IndividualFragment) list.get(4))
								.setOrderTips(lmPropertyTipData);
					}

					break;
				// Sent by the new-notice confirm dialog. It asks for notices of every stored
				// community, and the reply is GET_NEW_PROPERTY_NOTICES_SUCCESS.
				case ALERT_TYPE_LOOK_DETAIL: // 查看新通知
					Business.getPropertyNotices(MainFragmentActivity.this,
							moHandler, Utils.getAllCommNos(MainFragmentActivity.this),
							null, 1);
					break;
				case MsgTypes.CHECK_NEW_ORDER_MSG_SUCCESS: // 订单消息
					Map<String, String> orderData = (Map<String, String>) poMsg.obj;
					// Same order rule as the CHECK_NEW_PROPERTY_SUCCESS case, without the page-4
					// check.
					if ("0".equals(orderData.get("cancelled"))
							&& orderData.get("confirmed").equals("0")) {
						// 两个都为0 不显示
					} else {
						moImgIndividualTip.setVisibility(View.VISIBLE);
					}
					break;
				case MsgTypes.GET_NOT_LOGIN_USER_INFO_SUCCESS:
					Utils.saveNotLoginUserInfoLocal(getBaseContext(),
							(Map<String, String>) poMsg.obj);
					break;
				case MSG_TYPE_CONFIRM_LOGIN:
					Utils.gotoActivity(MainFragmentActivity.this,
							FastLoginActivity.class, true, null);
					break;
				case MsgTypes.CHECK_HOUSE_AUTH_SUCCESS: // 权限判断成功
					Utils.setCfg(getBaseContext(), "user_info",
							"permissions", "0");
					break;
				case MsgTypes.CHECK_HOUSE_AUTH_FAILED: // 权限判断
					Utils.setCfg(getBaseContext(), "user_info",
							"permissions", "1");
					break;
				// Code 1 is the value onKeyDown passes to Utils.alertConfirmDialog when back is
				// pressed with text in the comment box. Confirming clears and hides the box and
				// leaves the page unchanged.
				case 1: // 确认放弃评论
					try {
						moInputMgr.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					moEtComment.setText("");
					moCommentLayout.setVisibility(View.GONE);
					moView.setVisibility(View.GONE);
					break;
				case MsgTypes.GET_NO_READ_NOTICE_NUM_SUCCESS:
					Map<String, String> noticeNumMap = (Map<String, String>) poMsg.obj;
					if (noticeNumMap == null)
						break;
					String noticeNumStr = noticeNumMap.get("noticeCount");
					if (TextUtils.isEmpty(noticeNumStr))
						break;
					// noticeCount must be numeric once non-empty. A null map or an empty count
					// ends the case without a tip.
					int noticeNum = Integer.parseInt(noticeNumStr);
					if (noticeNum > 0) {
						showServiceTip();
					}
					break;
				case MsgTypes.GET_NEW_TICKET_LIST_SUCCESS: // 抵用优惠券列表信息
					// Each coupon in dataList gets its own dialog, so three items open three
					// stacked dialogs. Event 5 is posted once for the whole list. Each dialog is
					// shown before setContentView on its window, and the findViewById calls that
					// follow read that content.
					Map<String, Object> newMap = (Map<String, Object>) poMsg.obj;
					final ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap
							.get("dataList");
					if (null != newList && newList.size() > 0) {
						EventBus.getDefault().post(5); // 5 设置用户中心乡友币图片显示
						for (Map<String, String> itemMap : newList) {
							final AlertDialog loDialog = new Builder(
									MainFragmentActivity.this).create();
							LayoutInflater loInflater = LayoutInflater
									.from(MainFragmentActivity.this);
							loDialog.setView(loInflater.inflate(
									R.layout.dialog_duihuan_tip, null));
							Window window = loDialog.getWindow();
							window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

							loDialog.show();
							loDialog.getWindow().setContentView(R.layout.dialog_duihuan_tip);
							loDialog.setCancelable(true);

							TextView tvName = (TextView) loDialog
									.findViewById(R.id.duihuan_dialog_tv_name);
							TextView tvTime = (TextView) loDialog
									.findViewById(R.id.duihuan_dialog_tv_time);
							TextView tvMoney = (TextView) loDialog
									.findViewById(R.id.duihuan_dialog_tv_money);
							TextView tvTongOrZhuan = (TextView) loDialog
									.findViewById(R.id.duihuan_dialog_tv_tongorzhuan);
							TextView tvDuihuan = (TextView) loDialog
									.findViewById(R.id.duihuan_dialog_tv_duihuan_tip);
							ImageView ivDuihuan = (ImageView) loDialog
									.findViewById(R.id.duihuan_dialog_tv_tip);

							LinearLayout llGoto = (LinearLayout) loDialog
									.findViewById(R.id.duihuan_dialog_ll_goto);
							Button loBtnCancel = (Button) loDialog
									.findViewById(R.id.duihuan_dialog_btn_cancel);

							// “通” “专” 标识
							if ("1".equals(itemMap.get("actType"))
									&& "0".equals(itemMap.get("useType"))) { // 通
								tvMoney.setVisibility(View.VISIBLE);
								tvMoney.setText(itemMap.get("unitPrice"));
								tvTongOrZhuan.setVisibility(View.VISIBLE);
								tvTongOrZhuan.setBackground(getResources()
										.getDrawable(R.drawable.ticket_blue));
								tvTongOrZhuan.setText("通");
								tvDuihuan.setVisibility(View.GONE);
								ivDuihuan.setVisibility(View.GONE);
							} else if ("1".equals(itemMap.get("actType"))
									&& "1".equals(itemMap.get("useType"))) { // 专
								tvMoney.setVisibility(View.VISIBLE);
								tvMoney.setText(itemMap.get("unitPrice"));
								tvTongOrZhuan.setVisibility(View.VISIBLE);
								tvTongOrZhuan.setBackground(getResources()
										.getDrawable(R.drawable.ticket_green));
								tvTongOrZhuan.setText("专");
								tvDuihuan.setVisibility(View.GONE);
								ivDuihuan.setVisibility(View.GONE);
							} else {
								tvMoney.setVisibility(View.GONE);
								tvMoney.setText("");
								tvTongOrZhuan.setVisibility(View.GONE);
								tvTongOrZhuan.setText("");
								tvDuihuan.setVisibility(View.VISIBLE);
								ivDuihuan.setVisibility(View.VISIBLE);
							}

							tvName.setText(itemMap.get("couponName"));
							tvTime.setText("有效期至" + itemMap.get("endTime"));
							// Each click listener captures its own itemMap, so a dialog always
							// opens the detail screen for the coupon it shows.
							llGoto.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									loDialog.dismiss();
									Map<String, String> sendMap = new HashMap<String, String>();
									sendMap.put("id",
											itemMap.get("id"));
									Utils.gotoActivity(
											MainFragmentActivity.this,
											MyTicketDetailActivity.class, false,
											sendMap);
								}
							});
							loBtnCancel
									.setOnClickListener(new OnClickListener() {
										public void onClick(View view) {
											loDialog.dismiss();
										}
									});

						}
					}

					break;
				case MsgTypes.GET_NEW_PAY_TICKET_LIST_SUCCESS: // 支付优惠券列表信息
					Map<String, Object> newPayMap = (Map<String, Object>) poMsg.obj;
					final ArrayList<Map<String, String>> newPayList = (ArrayList<Map<String, String>>) newPayMap
							.get("dataList");
					if (null != newPayList && newPayList.size() > 0) {
						EventBus.getDefault().post(5); // 5 设置用户中心乡友币图片显示
						for (Map<String, String> itemMap : newPayList) {
							final AlertDialog loDialog = new Builder(
									MainFragmentActivity.this).create();
							LayoutInflater loInflater = LayoutInflater
									.from(MainFragmentActivity.this);
							loDialog.setView(loInflater.inflate(
									R.layout.dialog_pay_ticket_tip, null));

							Window window = loDialog.getWindow();
							window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

							loDialog.show();
							loDialog.getWindow().setContentView(R.layout.dialog_pay_ticket_tip);
							loDialog.setCancelable(true);

							TextView tvName = (TextView) loDialog
									.findViewById(R.id.dialog_pay_ticket_tip_tv_name);
							TextView tvTime = (TextView) loDialog
									.findViewById(R.id.dialog_pay_ticket_tip_tv_time);
							TextView tvMoney = (TextView) loDialog
									.findViewById(R.id.dialog_pay_ticket_tip_tv_money);
							TextView tvTongOrZhuan = (TextView) loDialog
									.findViewById(R.id.dialog_pay_ticket_tip_tv_tongorzhuan);
							LinearLayout llGoto = (LinearLayout) loDialog
									.findViewById(R.id.dialog_pay_ticket_tip_ll_goto);
							Button loBtnCancel = (Button) loDialog
									.findViewById(R.id.dialog_pay_ticket_tip_btn_cancel);

							// “通” “专” 标识
							if ("0".equals(itemMap.get("useType"))) {
								tvTongOrZhuan.setBackground(getResources()
										.getDrawable(R.drawable.ticket_blue));
								tvTongOrZhuan.setText("通");
							} else {
								tvTongOrZhuan.setBackground(getResources()
										.getDrawable(R.drawable.ticket_green));
								tvTongOrZhuan.setText("专");
							}

							tvName.setText(itemMap.get("couponName"));
							tvMoney.setText("¥" + itemMap.get("unitPrice"));
							tvTime.setText("有效期至" + itemMap.get("endTime"));
							llGoto.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {
									loDialog.dismiss();
									Map<String, String> sendMap = new HashMap<String, String>();
									sendMap.put("id",
											itemMap.get("id"));
									Utils.gotoActivity(
											MainFragmentActivity.this,
											MyPayTicketDetailActivity.class,
											false, sendMap);
								}
							});
							loBtnCancel
									.setOnClickListener(new OnClickListener() {
										public void onClick(View view) {
											loDialog.dismiss();
										}
									});

						}
					}
					break;
					
				case MsgTypes.GET_DISCOUNT_COUPON_SUCCESS:
					Map<String, Object> msgobj = (Map<String, Object>) poMsg.obj;
					ArrayList<Map<String, String>> objList = (ArrayList<Map<String, String>>) msgobj
							.get("dataList");
					
					if (null != objList && objList.size() > 0) {
					       
			        	// Only the first coupon is shown. alertRedTipDialog itself skips a null
			        	// map and statuses "2" and "3".
			        	alertRedTipDialog(MainFragmentActivity.this, objList.get(0));
					}
					break;
					
				default:
					break;
				}
			}
		};
	}

	/**
	 * 查看新物业通知
	 * 
	 * @param pNotice
	 */
	public void seeTheNewProperty(Notice pNotice) {
		// Hides the neighbor dot and saves the notice's time and id, then opens the detail screen.
		// The extra is the notice field, which the handler assigns just before calling, so both
		// refer to the same Notice.
		moImgNeighborTip.setVisibility(View.GONE);
		Utils.setCfg(this, "cfg_utils", "LastNoticeTime",
				pNotice.getTime());
		// Uses the notice id as both key and value in the NoticeIdActivity_NoticeId config.
		Utils.setCfg(this, "NoticeIdActivity_NoticeId",
				pNotice.getNoticeId(), pNotice.getNoticeId());

		Intent intent = new Intent(this, NoticeDetailActivity.class);
		intent.putExtra("notice", notice);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				String lsContent = moEtComment.getText().toString();
				if (lsContent != null && lsContent.length() > 0) {
					moEtComment.setSuper(true);
					Utils.alertConfirmDialog(this, moHandler,
							"是否放弃\n放弃就什么都没有咯", 1, "", "");
					return true;
				} else if (moCommentLayout.isShown()) {
					try {
						moInputMgr.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					moCommentLayout.setVisibility(View.GONE);
					moView.setVisibility(View.GONE);
				}
				long liNow = System.currentTimeMillis();
				if (liNow - miLastBackPressTime < 2000) {
					MyApplication.getInstance().exit();

					String appFlag = Utils.getCfg(this, "user_info",
							"appisforb");
					// On exit, a stored "0" is reported to the server as "1" and saved, so the
					// next onResume runs the appisforb block.
					if (!Utils.isStrEmpty(appFlag) && "0".equals(appFlag)) {
						// 未禁用
						Business.sendAppFlag(
								getBaseContext(),
								moHandler,
								Utils.getUserNo(getBaseContext()),
								"1",
								Utils.getIsLogion(this) ? "" : Utils
										.getIMEI(this));
						// 重置标签 退出 传后台“1”
						Utils.setCfg(this, "user_info",
								"appisforb", "1");

					}
					finish();
				} else {
					miLastBackPressTime = liNow;
					Toast.makeText(
							this,
							getResources().getString(
									R.string.press_back_again_to_quit), 0)
							.show();
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	private AlertDialog dialog;
	private String loadUrl; // 版本更新的地址接口
	private String versionName;
	private String versionContent;

	/**
	 * Reads loadUrl, versionName and versionContent, which the GET_LAST_VERSION_NO_SUCCESS case
	 * sets first. String.replace puts the version name in place of the literal "%d" in the title.
	 * The dialog cannot be cancelled; its cancel button stores the current time for the 12-hour
	 * rule in onCreate.
	 */
	protected void updateDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_about);
		dialog.setCancelable(false);
		TextView tvtitle = (TextView) dialog
				.findViewById(R.id.dialog_about_tv_title);
		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.dialog_tv_message);
		tvtitle.setText(getResources().getString(R.string.about_tv_title)
				.replace("%d", versionName));
		tvMessage.setText(versionContent);
		Button btncancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		btncancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				Utils.setCfg(
						MainFragmentActivity.this,
						"user_info",
						"updateRemindTime",
						new StringBuilder(String.valueOf(System
								.currentTimeMillis())).toString());
			}
		});
		Button btnok = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		btnok.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Opens the download URL with ACTION_VIEW so another app handles it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(loadUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Registers tab 1's marker callback. setMsgRedFlag2 to setMsgRedFlag4 do the same for tabs 2
	 * to 4, and a later call replaces the earlier callback.
	 */
	public void setMsgRedFlag1(ShowMsgRedFlag mShowMsgFlag){
		mShowMsgFlag1 = mShowMsgFlag;
	}
	
	public void setMsgRedFlag2(ShowMsgRedFlag mShowMsgFlag){
		mShowMsgFlag2 = mShowMsgFlag;
	}
	
	public void setMsgRedFlag3(ShowMsgRedFlag mShowMsgFlag){
		mShowMsgFlag3 = mShowMsgFlag;
	}
	
	public void setMsgRedFlag4(ShowMsgRedFlag mShowMsgFlag){
		mShowMsgFlag4 = mShowMsgFlag;
	}
	
	/**
	 * Besides finding the add-post views, sets the first tab's selected look: its second icon
	 * visible and its label orange. moImgArray and the other arrays must already be filled by
	 * initMembers.
	 */
	private void initView() {
		mViewWhite = findViewById(R.id.main_act_view_touming);
		mIvAddPost = (ImageView) findViewById(R.id.main_fragment_iv_add);
		mIvCancelPost = (ImageView) findViewById(R.id.main_fragment_iv_cha);
		mLlAddPost = (LinearLayout) findViewById(R.id.main_fragment_ll_add);
		mIvAddPostHelp = (ImageView) findViewById(R.id.main_fragment_iv_add_help);
		mIvAddPostCar = (ImageView) findViewById(R.id.main_fragment_iv_add_car);
		mIvAddPostAct = (ImageView) findViewById(R.id.main_fragment_iv_add_act);
		mIvAddPostShare = (ImageView) findViewById(R.id.main_fragment_iv_add_share);
		
		moImgArray[0].setVisibility(View.GONE);
		moBlueImgArray[0].setVisibility(View.VISIBLE);
		moTextArray[0].setTextColor(MainFragmentActivity.this.getResources()
				.getColor(R.color.orange));
	}

	/** 显示评论框 */
	public void showCommentLayout(NeighborAdapter neighborAdapter,
			final List<Map<String, String>> list, final int position) {
		this.neighborAdapter = neighborAdapter;
		moInputMgr.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		Utils.setTextWatcher(this, moEtComment, moTvCommentCounts, 200);
		moEtComment.requestFocus();
		moCommentLayout.setVisibility(View.VISIBLE);
		moView.setVisibility(View.VISIBLE);
		moEtComment.setTag(list.get(position));
		mBtnReplyOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String lsContent = moEtComment.getText().toString();

				if (Utils.isStrEmpty(lsContent)) {
					Toast.makeText(
							MainFragmentActivity.this,
							getResources().getString(
									R.string.input_comment_content),
							Toast.LENGTH_SHORT).show();
				} else {

					moProgressComment = ProgressDialog.show(
							MainFragmentActivity.this, null, getResources()
									.getString(R.string.commenting));

					Business.replyToPost(
							MainFragmentActivity.this,
							moHandler, list.get(position).get("no"),
							Utils.getUserNo(MainFragmentActivity.this),
							list.get(position).get("userNo"),
							lsContent);
					// The button stays disabled until REPLY_TO_POST_SUCCESS or
					// REPLY_TO_POST_FAILED re-enables it, which blocks duplicate sends.
					mBtnReplyOk.setEnabled(false);
				}
			}
		});
	}

	private void addListener() {
		
		// 帮忙
		mIvAddPostHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIvAddPost.setVisibility(View.VISIBLE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				mViewWhite.setVisibility(View.GONE);
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("type", "0");
				Utils.gotoActivity(MainFragmentActivity.this,
						AddPostDetailActivity.class, false, sendMap);
			}
		});
		// 拼车
		mIvAddPostCar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIvAddPost.setVisibility(View.VISIBLE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				mViewWhite.setVisibility(View.GONE);
				Utils.gotoActivity(MainFragmentActivity.this,
						AddShareCarDetailActivity.class, false, null);
			}
		});
		// 活动
		mIvAddPostAct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIvAddPost.setVisibility(View.VISIBLE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				mViewWhite.setVisibility(View.GONE);
				Utils.gotoActivity(MainFragmentActivity.this,
						AddActPostActivity.class, false, null);
			}
		});
		// 分享
		mIvAddPostShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIvAddPost.setVisibility(View.VISIBLE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				mViewWhite.setVisibility(View.GONE);
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("type", "7");
				Utils.gotoActivity(MainFragmentActivity.this,
						AddPostDetailActivity.class, false, sendMap);
			}
		});
		
		// Tapping the white overlay closes the menu just like the cancel button.
		mViewWhite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIvAddPost.setVisibility(View.VISIBLE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				mViewWhite.setVisibility(View.GONE);
			}
		});
		
		// Logged-out taps do nothing. A warning dialog is shown instead of the menu for original
		// user type "3" or "4" without permissions, and for "2" or "0" whatever the permissions.
		// The wording comes from the current user type: "3" gives 社区, "4" gives 社群, anything else
		// an empty word. Confirming goes to SheQuVipUpgradeActivity only for 社区; otherwise it goes
		// to SheQunVipUpgradeDetailActivity. Every other user opens the menu.
		mIvAddPost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.getIsLogion(MainFragmentActivity.this)) {
					String userType = Utils
							.getOriginalUserType(MainFragmentActivity.this);
					if ("3".equals(userType)
							&& !Utils.getUserPermissions(MainFragmentActivity.this)) {
						String tip = "";
						if ("3".equals(Utils
								.getUserType(MainFragmentActivity.this))) {
							tip = "社区";
						} else if ("4".equals(Utils
								.getUserType(MainFragmentActivity.this))) {
							tip = "社群";
						}
						final String strFlag = tip ;
						Utils.alertWarnDialog(MainFragmentActivity.this,
								"您不是这个"+tip+"的会员哦", 
								"加入"+tip, "忽略", new DialogInterface() {
							
							@Override
							public void dialogEnsureClick() {
								if ("社区".equals(strFlag)) {
									Utils.gotoActivity(MainFragmentActivity.this, SheQuVipUpgradeActivity.class, false,null);
								} else {
									Utils.gotoActivity(MainFragmentActivity.this, SheQunVipUpgradeDetailActivity.class, false,null);
								}
							}
							
							@Override
							public void dialogCancelClick() {
							}
						});
					} else if ("4".equals(userType) &&
							!Utils.getUserPermissions(MainFragmentActivity.this)) {
						String tip = "";
						if ("3".equals(Utils
								.getUserType(MainFragmentActivity.this))) {
							tip = "社区";
						} else if ("4".equals(Utils
								.getUserType(MainFragmentActivity.this))) {
							tip = "社群";
						}
						final String strFlag = tip ;
						Utils.alertWarnDialog(MainFragmentActivity.this,
								"您不是这个"+tip+"的会员哦", 
								"加入"+tip, "忽略", new DialogInterface() {
							
							@Override
							public void dialogEnsureClick() {
								if ("社区".equals(strFlag)) {
									Utils.gotoActivity(MainFragmentActivity.this, SheQuVipUpgradeActivity.class, false,null);
								} else {
									Utils.gotoActivity(MainFragmentActivity.this, SheQunVipUpgradeDetailActivity.class, false,null);
								}
							}
							
							@Override
							public void dialogCancelClick() {
							}
						});
					} else if ("2".equals(userType) || "0".equals(userType)) {
						String tip = "";
						if ("3".equals(Utils
								.getUserType(MainFragmentActivity.this))) {
							tip = "社区";
						} else if ("4".equals(Utils
								.getUserType(MainFragmentActivity.this))) {
							tip = "社群";
						}
						final String strFlag = tip ;
						Utils.alertWarnDialog(MainFragmentActivity.this,
								"您不是这个"+tip+"的会员哦", 
								"加入"+tip, "忽略", new DialogInterface() {
							
							@Override
							public void dialogEnsureClick() {
								if ("社区".equals(strFlag)) {
									Utils.gotoActivity(MainFragmentActivity.this, SheQuVipUpgradeActivity.class, false,null);
								} else {
									Utils.gotoActivity(MainFragmentActivity.this, SheQunVipUpgradeDetailActivity.class, false,null);
								}
							}
							
							@Override
							public void dialogCancelClick() {
							}
						});
					}
					else {
						mIvAddPost.setVisibility(View.GONE);
						mIvCancelPost.setVisibility(View.VISIBLE);
						mLlAddPost.setVisibility(View.VISIBLE);
						mViewWhite.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		mIvCancelPost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIvAddPost.setVisibility(View.VISIBLE);
				mIvCancelPost.setVisibility(View.GONE);
				mLlAddPost.setVisibility(View.GONE);
				mViewWhite.setVisibility(View.GONE);
			}
		});
		// Tapping the area above the comment box lets parent layouts intercept touches again. It
		// then passes the current text to Utils.reply together with the box and overlay views, and
		// any exception is ignored.
		moView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 允许上层布局拦截触摸事件
				v.getParent().getParent()
				.requestDisallowInterceptTouchEvent(false);
				
				try {
					final String lsContent = moEtComment.getText().toString();
					Utils.reply(MainFragmentActivity.this, moHandler,
							lsContent, moCommentLayout, moView);

				} catch (Exception e) {
				}

			}
		});
		// Every layout gets the same listener, which tells the tabs apart by view id.
		for (LinearLayout moLayout : moLayoutArray) {
			moLayout.setOnClickListener(listener);
		}

		// Runs for swipes and for setCurrentItem calls that change the page. It calls the page
		// fragment's onSelect, clears the neighbor dot on page 2 and the service dot on page 3,
		// and recolors the bar by position. The coloring mirrors updateButtonColor but leaves
		// currentIndex untouched.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					webFragment.onSelect();
					break;
				case 1:
					shopFragment.onSelect();
					break;
				case 2:
					neighborFragment.onSelect();
					moImgNeighborTip.setVisibility(View.GONE);
					break;
				case 3:
					serviceFragment.onSelect();
					moImgServiceTip.setVisibility(View.GONE);
					break;
				case 4:
					individualFragment.onSelect();

					break;
				default:
					break;
				}
				for (int i = 0; i < moImgArray.length; i++) {
					if (i == position) {
						ImageView orange = moImgArray[i];
						ImageView blue = moBlueImgArray[i];
						TextView text = moTextArray[i];

						// 2是朋友间的，颜色都是橙色，所以需要改正一下
						if (2 == position) {
							orange.setVisibility(View.GONE);
							blue.setVisibility(View.GONE);
						} else {
							orange.setVisibility(View.GONE);
							blue.setVisibility(View.VISIBLE);
						}
						text.setTextColor(MainFragmentActivity.this
								.getResources().getColor(R.color.orange));
					} else {

						ImageView orange = moImgArray[i];
						ImageView blue = moBlueImgArray[i];
						TextView text = moTextArray[i];

						orange.setVisibility(View.VISIBLE);
						blue.setVisibility(View.GONE);
						text.setTextColor(MainFragmentActivity.this
								.getResources().getColor(R.color.main_spring_black));
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
	}

	/**
	 * 以currentIndex为标识，更新底层按钮的颜色和显示状态
	 */
	private void updateButtonColor() {

		for (int i = 0; i < moImgArray.length; i++) {
			if (i == currentIndex) {
				ImageView orange = moImgArray[i];
				ImageView blue = moBlueImgArray[i];
				TextView text = moTextArray[i];

				// 2是朋友间的，颜色都是橙色，所以需要改正一下
				if (2 == currentIndex) {
					orange.setVisibility(View.GONE);
					blue.setVisibility(View.GONE);
				} else {
					orange.setVisibility(View.GONE);
					blue.setVisibility(View.VISIBLE);
				}
				text.setTextColor(MainFragmentActivity.this.getResources()
						.getColor(R.color.orange));
			} else {

				ImageView orange = moImgArray[i];
				ImageView blue = moBlueImgArray[i];
				TextView text = moTextArray[i];

				orange.setVisibility(View.VISIBLE);
				blue.setVisibility(View.GONE);
				text.setTextColor(MainFragmentActivity.this
						.getResources().getColor(R.color.main_spring_black));
			}
		}
	}

	/**
	 * Push tips keyed by type: "msg", "order", "property_notice" or "property_service". Each value
	 * map may carry "last"; redirectPage uses it to choose the page to open.
	 */
	public Map<String, Map<String, String>> mmNotifyData;

	private void initMembers() {
		
		// Built with the application context. The listener is registered later in location().
		mLocationClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListener();
		// 评论相关
		moCommentLayout = (LinearLayout) findViewById(R.id.dialog_reply_ll_bottom);
		moView = findViewById(R.id.dialog_reply_view_up);
		mBtnReplyOk = (Button) findViewById(R.id.dialog_reply_btn_ok);
		moEtComment = (MyEditText) findViewById(R.id.dialog_reply_et_text);
		moTvCommentCounts = (TextView) findViewById(R.id.dialog_reply_tv_limit);

		moInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		miLastBackPressTime = 0;
		viewPager = (MainViewPage) findViewById(R.id.viewPager_main_fragment);
		// Hands the pager to MyApplication so code elsewhere can reach it.
		MyApplication.getInstance().setgVp(viewPager);

		moImgNeighborTip = (ImageView) findViewById(R.id.main_neighbor_img_tip);
		moImgServiceTip = (ImageView) findViewById(R.id.main_service_img_tip);
		moImgIndividualTip = (ImageView) findViewById(R.id.main_individual_img_tip);

		webFragment = new WebFragment();//首页
		list.add(webFragment);
		shopFragment = new ShopFragment();//网上商城
		list.add(shopFragment);
		neighborFragment = new NeighborFragment();//邻居圈
		list.add(neighborFragment);
		serviceFragment = new ServiceFragment();//自助服务
		list.add(serviceFragment);
		individualFragment = new IndividualFragment();//个人中心
		list.add(individualFragment);

		moMainFragmentAdapter = new MainFragmentAdapter(
				getSupportFragmentManager(), list);
		// With five pages, an offscreen limit of 4 keeps every fragment alive from any position.
		// That is what lets the handler and events call methods on any of them at any time.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(moMainFragmentAdapter);

		// 1实例化导航按钮
		moLayoutArray[0] = (LinearLayout) findViewById(R.id.main_fragment_linearlayout_homepage);
		moLayoutArray[1] = (LinearLayout) findViewById(R.id.main_fragment_linearlayout_shop);
		moLayoutArray[2] = (LinearLayout) findViewById(R.id.main_fragment_linearlayout_neighbor);
		moLayoutArray[3] = (LinearLayout) findViewById(R.id.main_fragment_linearlayout_server);
		moLayoutArray[4] = (LinearLayout) findViewById(R.id.main_fragment_linearlayout_self);

		// 1实例化导航图标
		moImgArray[0] = (ImageView) findViewById(R.id.main_fragment_img_homepage_orange);
		moImgArray[1] = (ImageView) findViewById(R.id.main_fragment_img_shop_orange);
		moImgArray[2] = (ImageView) findViewById(R.id.main_fragment_img_neighbor_orange);
		moImgArray[3] = (ImageView) findViewById(R.id.main_fragment_img_server_orange);
		moImgArray[4] = (ImageView) findViewById(R.id.main_fragment_img_self_orange);

		moBlueImgArray[0] = (ImageView) findViewById(R.id.main_fragment_img_homepage_blue);
		moBlueImgArray[1] = (ImageView) findViewById(R.id.main_fragment_img_shop_blue);
		moBlueImgArray[2] = (ImageView) findViewById(R.id.main_fragment_img_neighbor_blue);
		moBlueImgArray[3] = (ImageView) findViewById(R.id.main_fragment_img_server_blue);
		moBlueImgArray[4] = (ImageView) findViewById(R.id.main_fragment_img_self_blue);

		// 1实例化导航文本
		moTextArray[0] = (TextView) findViewById(R.id.main_fragment_text_homepage);
		moTextArray[1] = (TextView) findViewById(R.id.main_fragment_text_shop);
		moTextArray[2] = (TextView) findViewById(R.id.main_fragment_text_neighbor);
		moTextArray[3] = (TextView) findViewById(R.id.main_fragment_text_server);
		moTextArray[4] = (TextView) findViewById(R.id.main_fragment_text_self);

	}

	/**
	 * Lights dots for all push tips except "msg". The target page comes from the tip whose "last"
	 * is true, and a non-empty psRedirectPage overrides it. Example: tips order (last false) and
	 * property_service (last true) light both dots, then go to page 3 and hide the service dot.
	 * Passing "act_shop" goes to page 1 instead.
	 */
	private void redirectPage(String psRedirectPage, Map<String, String> dataMap) {
		// 判断集合中的顺序
		String lsRedirectPage = null;
		if (mmNotifyData != null) {
			Iterator<Map.Entry<String, Map<String, String>>> loItor = mmNotifyData
					.entrySet().iterator();
			while (loItor.hasNext()) {
				Map.Entry<String, Map<String, String>> loEntry = loItor.next();
				String lsKey = loEntry.getKey();
				Map<String, String> lmTipData = loEntry.getValue();
				if (!lsKey.equals("msg")) { // 消息通知不处理
					if (lsKey.equals("order")) { // 订单通知
						// 传到个人中心页面去
						((IndividualFragment) list.get(4)).setOrderTips(lmTipData);
						moImgIndividualTip.setVisibility(View.VISIBLE);
					} else if (lsKey.equals("property_notice")) { // 物业通告
						moImgNeighborTip.setVisibility(View.VISIBLE);
					} else if (lsKey.equals("property_service")) { // 物业业务
						moImgServiceTip.setVisibility(View.VISIBLE);
					}
				}
				// If more than one entry is marked last, the one reached last in the map's
				// iteration order wins.
				if (Boolean.parseBoolean(lmTipData.get("last"))) {
					lsRedirectPage = lsKey;
				}
			}
		}
		if (!Utils.isStrEmpty(psRedirectPage)) {
			lsRedirectPage = psRedirectPage;
		}
		try {
			// order goes to page 4, property_notice to page 0 with the neighbor dot cleared,
			// property_service to page 3 and act_shop to page 1. prefertial_info and confirm_order
			// stay on page 0 and open their screens only when dataMap is non-null. "msg" keeps
			// currentIndex but still reapplies the bar and pager below. Any other value returns
			// without changes.
			if (!Utils.isStrEmpty(lsRedirectPage)) {
				if (lsRedirectPage.equals("msg")) { // 消息通知 保持当前页
				} else if (lsRedirectPage.equals("order")) { // 订单通知
					// 传到个人中心页面去
					if (mmNotifyData != null) {
						((IndividualFragment) list.get(4))
								.setOrderTips(mmNotifyData.get(lsRedirectPage));
					}
					currentIndex = 4;
					moImgIndividualTip.setVisibility(View.GONE);
				} else if (lsRedirectPage
						.equals("property_notice")) { // 物业通告
					currentIndex = 0;
					moImgNeighborTip.setVisibility(View.GONE);
				} else if (lsRedirectPage
						.equals("property_service")) { // 物业业务
					currentIndex = 3;
					moImgServiceTip.setVisibility(View.GONE);
				} else if (lsRedirectPage
						.equals("act_shop")) { // 去商场
					currentIndex = 1;
				} else if ("prefertial_info".equals(lsRedirectPage)) {
					// 跳转到优惠信息列表
					viewPager.setCurrentItem(0);
					if (dataMap != null) {
						dataMap.put("startman", "main");
						Utils.gotoActivity(this,
								PreferentialInfoListActivity.class, false,
								dataMap);
					}
					return;
				} else if ("confirm_order".equals(lsRedirectPage)) {
					// 跳转到支付界面
					viewPager.setCurrentItem(0);
					if (dataMap != null) {
						Utils.gotoActivity(this,
								OnlinePaymentActivity.class, false,
								dataMap);
					}
					return;
				} else {
					return;
				}
				updateButtonColor();
				if ((moCommentLayout.getVisibility() == View.GONE
						&& moView.getVisibility() == View.GONE )) { 
					// 点击消息通知，邻居，服务，去商城的时候，这几个页面的底按钮需要变成选中颜色,评论框隐藏的时候才能切换

					viewPager.setCurrentItem(currentIndex);
				} else {
					// 评论框是显示的，如果点错了，需要跳回到首页（该首页上的评论框当前是显示状态，隐藏之后就能点住下面的底按钮）
					viewPager.setCurrentItem(0);
				}
			}
		} catch (Exception e) {
		}
	}

	private WebFragment webFragment = null;
	private ShopFragment shopFragment= null;
	private NeighborFragment neighborFragment= null;
	private ServiceFragment serviceFragment= null;
	private IndividualFragment individualFragment= null;
	
	/**
	 * High-accuracy mode with the "bd09ll" coordinate type, address and device direction
	 * requested. Results go to myListener, which turns each fix into a GET_LOCATION_SUCCESS
	 * message.
	 */
	private void location() {
		mLocationClient.registerLocationListener(myListener); 
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); 
		option.setCoorType("bd09ll"); 
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 百度地图定位监听器
	 *
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Message msg = new Message();
			if (location != null) {
				String city = location.getCity();
				if (!TextUtils.isEmpty(city)) {
					MyApplication.userCityStr = city;
				}
				msg.what = MsgTypes.GET_LOCATION_SUCCESS;
				msg.obj = new StringBuilder(String.valueOf(location.getLongitude()))
						.append(";").append(location.getLatitude()).toString();
				moHandler.sendMessage(msg);
			}

		}
	}

	public void showServiceTip() {
		moImgServiceTip.setVisibility(View.VISIBLE);
	}

	public void shutServiceTip() {
		moImgServiceTip.setVisibility(View.GONE);
	}

	public void showIndividualTip() {
		moImgIndividualTip.setVisibility(View.VISIBLE);
	}

	public void shutIndividualTip() {
		moImgIndividualTip.setVisibility(View.GONE);
	}

	/**
	 * Pushes the current Utils.isShowMsgRed value to every registered tab callback and skips the
	 * null ones.
	 */
	public void setMsgRed(){

		if(mShowMsgFlag1 != null){
			mShowMsgFlag1.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
		}

		if(mShowMsgFlag2 != null){
			mShowMsgFlag2.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
		}

		if(mShowMsgFlag3 != null){
			mShowMsgFlag3.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
		}
		if(mShowMsgFlag4 != null){
			mShowMsgFlag4.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
		}

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		String appFlag = Utils.getCfg(this, "user_info",
				"appisforb");
		if (!Utils.isStrEmpty(appFlag) && "0".equals(appFlag)) {
			// 未禁用
			Business.sendAppFlag(
					getBaseContext(),
					moHandler,
					Utils.getUserNo(getBaseContext()),
					"1",
					Utils.getIsLogion(this) ? "" : Utils
							.getIMEI(this));
			// 重置标签 退出 传后台“1”
			Utils.setCfg(this, "user_info",
					"appisforb", "1");
		}
	}
	
	/**
	 * Lets other classes send messages into the same handler, such as the dialog codes handled in
	 * setHandler.
	 */
	public Handler getHandler() {
		return moHandler;
	}
	
	public ImageView getNerImageView(){
		return moImgNeighborTip;
	}
	
	private void changeFragmentStatus(){
		webFragment.setCountEnd();
		shopFragment.setCountEnd();
		neighborFragment.setCountEnd();
		serviceFragment.setCountEnd();
		individualFragment.setCountEnd();
	}
	
	/**
	 * EventBus calls this on the main thread for every posted Integer. 0 and 1 call setCountEnd on
	 * all fragments, and 1 also reselects the neighbor tab. 3 and 8 open tab 2, with 8 applying
	 * the same login, community and comment-box checks as a bar click, and 4 opens tab 1. 5 to 7
	 * light the individual dot, 9 the neighbor dot, and 10 and 11 the service dot. The handler
	 * itself posts 5 for coupons.
	 */
	public void onEventMainThread(Integer status){
		switch (status) {
		case 0:
			changeFragmentStatus();
			break;
		case 1:
			changeFragmentStatus();
			neighborFragment.onSelect();
			break;
		case 2:
			serviceFragment.onRefresh();
			break;
		case 3:
			currentIndex = 2;
			viewPager.setCurrentItem(2);
			mIvAddPost.setVisibility(View.VISIBLE);
			moLayoutArray[2].setEnabled(false);
			break;
		case 4:
			currentIndex = 1;
			viewPager.setCurrentItem(1);
			break;
		case 5:
			//乡友币红点显示
			moImgIndividualTip.setVisibility(View.VISIBLE);
			individualFragment.setMoneyTipShow();
			break;
		case 6:
			//代付款订单显示红点
			moImgIndividualTip.setVisibility(View.VISIBLE);
			individualFragment.setOrderTipShow();
			individualFragment.setCancelFlag("true");
			break;
		case 7:
			//代付款订单显示红点
			moImgIndividualTip.setVisibility(View.VISIBLE);
			individualFragment.setOrderTipShow();
			individualFragment.setConfirmFlag("true");
			
			break;
		case 8:
			if (!Utils.getIsLogion(getBaseContext())) {
				Utils.alertGotoLoginDialog(this);
				return;
			}
			if(Utils.gotoSetCommunity(MainFragmentActivity.this, "5")) {
				return;
			} else {
				currentIndex = 2;
				if(mShowMsgFlag2 != null) {
					mShowMsgFlag2.getMsgFlag(Utils.isShowMsgRed(getBaseContext()));
				}
				mIvAddPost.setVisibility(View.VISIBLE);
				moLayoutArray[2].setEnabled(false);
				if (moCommentLayout.getVisibility() == View.GONE
						&& moView.getVisibility() == View.GONE ) {	//评论框是隐藏的，就切换fragment
					updateButtonColor();
					viewPager.setCurrentItem(currentIndex);
				} else {
					// 如果点错了，需要跳回到首页（该首页上的评论框当前是显示状态，隐藏之后就能点住下面的底按钮）
					viewPager.setCurrentItem(0);
				}
			}
			break;
		case 9:
			moImgNeighborTip.setVisibility(View.VISIBLE);
			break;
		case 10:
			moImgServiceTip.setVisibility(View.VISIBLE);
			serviceFragment.setGeneralPayTip();  //用户享友一次性缴费 红点
			break;
		case 11:
			moImgServiceTip.setVisibility(View.VISIBLE);
			serviceFragment.setServiceTipShow();
			break;	
		// Utils.isFastDoubleClick2 debounces repeated events so only one dialog appears. The
		// dialog is shown only when the recorded top activity is really in front, and not when
		// FastLoginActivity or RegisterAndLoginActivity is the top task activity. Case 9966
		// applies the same checks with a different message.
		case 99:
			// 通知我们重新登录
			if (!Utils.isFastDoubleClick2()) {// 防止连续弹出多个提示且上一个已经登录仍然执行
				// 确认此时top是否处在活动的前台
				if (MyApplication.mTopActivity != null) {
					if (Utils.isActivityTop(getBaseContext(),
							MyApplication.mTopActivity.getClass())) {
						ActivityManager loMgr = (ActivityManager) this
								.getSystemService(ACTIVITY_SERVICE);
						List<ActivityManager.RunningTaskInfo> llTasks = loMgr
								.getRunningTasks(1);
						ComponentName loComName = llTasks.get(0).topActivity;
						String activityName = loComName
								.getClassName();
						if (activityName
								.equals("com.zalneno.community.register.FastLoginActivity")
								|| activityName
										.equals("com.zalneno.community.register.RegisterAndLoginActivity")) {
							// 如果处于登录相关界面则不弹出提示框
						} else {
							Utils.alertReloginDialog(
									MyApplication.mTopActivity,
									"您的帐号已在其他设备\n登录,请尽快修改密码哦");
						}
					}
				}
			}
			break;
		case 9966:
			if (!Utils.isFastDoubleClick2()) {// 防止连续弹出多个提示且上一个已经登录仍然执行
				// 确认此时top是否处在活动的前台
				if (MyApplication.mTopActivity != null) {
					if (Utils.isActivityTop(getBaseContext(),
							MyApplication.mTopActivity.getClass())) {
						ActivityManager loMgr = (ActivityManager) this
								.getSystemService(ACTIVITY_SERVICE);
						List<ActivityManager.RunningTaskInfo> llTasks = loMgr
								.getRunningTasks(1);
						ComponentName loComName = llTasks.get(0).topActivity;
						String activityName = loComName
								.getClassName();
						if (activityName
								.equals("com.zalneno.community.register.FastLoginActivity")
								|| activityName
										.equals("com.zalneno.community.register.RegisterAndLoginActivity")) {
							// 如果处于登录相关界面则不弹出提示框
						} else {
							Utils.alertReloginDialog(
									MyApplication.mTopActivity,
									"您的身份信息已过期，请重新登录");
						}
					}
				}
			}
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * Skips a null map and statuses "2" and "3". effect picks the scope text, and remark "0", "1"
	 * or "2" picks the 抢, 奖 or 赠 badge; other values leave these empty. The goto area opens
	 * RedEnvelopeDetailActivity with the same map.
	 */
	private void alertRedTipDialog(Activity poActivity, final Map<String,String> dataMap){
		if (dataMap == null || "3".equals(dataMap.get("status")) 
				|| "2".equals(dataMap.get("status"))) {
			return;
		}
		final AlertDialog loDialog = new Builder(poActivity).create();
		LayoutInflater loInflater = poActivity.getLayoutInflater();
		loDialog.setView(loInflater.inflate(R.layout.dialog_red_bag_tip, null));

		// The dialog is shown only while the activity is not finishing; the content and views
		// below are still set up.
		if (poActivity != null && !poActivity.isFinishing()) {
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_red_bag_tip);
		loDialog.setCancelable(true);
		
		TextView mTvTypeTip = (TextView) loDialog.findViewById(R.id.red_bag_dialog_tv_type_tip);
		TextView mTvFanwei = (TextView) loDialog.findViewById(R.id.red_bag_dialog_tv_fanwei);
		TextView mTvName = (TextView) loDialog.findViewById(R.id.red_bag_dialog_text_name);
		TextView mTvDiedLine = (TextView) loDialog.findViewById(R.id.red_bag_dialog_text_time);
		TextView mTvMoney = (TextView) loDialog.findViewById(R.id.red_bag_dialog_text_money);
		
		if ("2".equals(dataMap.get("effect"))) {
			mTvFanwei.setText("全场通用");
		} else if ("3".equals(dataMap.get("effect"))) {
			mTvFanwei.setText("活动店铺优惠券");
		} else {
			mTvFanwei.setText("");
		}
		
		// 抢 奖 赠
		if ("0".equals(dataMap.get("remark"))) {
			mTvTypeTip.setText("抢");
		} else if ("1".equals(dataMap.get("remark"))) {
			mTvTypeTip.setText("奖");
		} else if ("2".equals(dataMap.get("remark"))) {
			mTvTypeTip.setText("赠");
		} else {
			mTvTypeTip.setText("");
		}
		
		String name = dataMap.get("actName"); 
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		mTvName.setText(name);
		String startTime =  dataMap.get("beginTime"); 
		String endTime = dataMap.get("endTime"); 
		String diedLine = "" ;
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			// The validity line is built only when both times are present, and each must then have
			// at least 16 characters, since only the first 16 are kept.
			diedLine = startTime.substring(0, 16) + " 到\n" 
					+ endTime.substring(0, 16) + " 可使用";
		}
		
		mTvDiedLine.setText(diedLine);
	    String money = dataMap.get("credit");
	    if (TextUtils.isEmpty(money)) {
	    	money = "";
	    }
		setTextContent(mTvMoney, Utils.goodsPriceStrFormat(money));
		
		LinearLayout llGoto = (LinearLayout) loDialog
				.findViewById(R.id.red_bag_dialog_ll_goto);
		Button loBtnCancel = (Button) loDialog
				.findViewById(R.id.red_bag_dialog_btn_cancel);
		llGoto.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				loDialog.dismiss();
				Utils.gotoActivity(MainFragmentActivity.this,
						RedEnvelopeDetailActivity.class, false,
						dataMap);
			}
		});
		loBtnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				loDialog.dismiss();
			}
		});

	}
	
	/**
	 * Styles all but the last three characters with style5 and the last three with style4.
	 * Example: "12.50" gives "12" in style5 and ".50" in style4. Empty content clears the view.
	 * Non-empty content needs at least three characters for the span bounds.
	 */
	public void setTextContent(TextView textView, String  content) {
		if (TextUtils.isEmpty(content)) {
			textView.setText("");
			return ;
		}
		SpannableString styledText = new SpannableString(content);
		styledText.setSpan(new TextAppearanceSpan(getBaseContext(), R.style.style5), 0, content.length() - 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(getBaseContext(), R.style.style4), content.length() - 3,
				content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(styledText, TextView.BufferType.SPANNABLE);
	}
	
	

}
