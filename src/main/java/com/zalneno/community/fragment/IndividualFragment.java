/*
 * Drives a personal-center screen whose layout depends on whether the user is logged in: it greys
 * out and disables rows for guests, and for logged-in users fills profile fields from locally
 * stored user info before refreshing them from the server. Results of Business requests come back
 * as Messages to moHandler, which updates views, saves user info and lights red dots for order
 * changes and unread coupons; membership level icons are fetched separately over HTTP. Order tips
 * are gated by mbStarted: counts that arrive while the fragment is stopped are summed in
 * mmOrderTips and shown on the next onStart. The confirmFlag and cancelFlag strings record which
 * order changes were seen and are handed to the orders screen, then reset. onCreateView must run
 * initMembers before setHandler and setEventListeners, and onResume relies on the handler already
 * existing.
 */
package com.zalneno.community.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.AboutActivity;
import com.zalneno.community.IntroduceVIPActivity;
import com.zalneno.community.InviteActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.MyDetailActivity;
import com.zalneno.community.MyOrdersActivity;
import com.zalneno.community.MyTicketActivity;
import com.zalneno.community.R;
import com.zalneno.community.SafeCentureActivity;
import com.zalneno.community.SettingsActivity;
import com.zalneno.community.ShareActivity;
import com.zalneno.community.UserMsgActivity;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.membercenter.MemberCenterActivity;
import com.zalneno.community.register.FastLoginActivity;
import com.zalneno.community.register.RegisterAndLoginActivity;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.zalneno.httprequesttools.HttpCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualFragment extends BaseFragment {

	private ImageView moImgPhoto;
	private RelativeLayout moLayoutOrders;
	private RelativeLayout moLayoutInvite;
	private RelativeLayout moLayoutSettings;
	private RelativeLayout moLayoutAbout;
	private RelativeLayout moLayoutMyWallet;
	private RelativeLayout moLayoutSafeCenture;
	private Button moBtnLogout;

	private LinearLayout moLayoutUserInfo;

	private TextView moTextNickname;
	private TextView moTextMobile;
	private TextView moTextAddress;

	private View moViewRedCircle;
	private View moViewRedMyWallet;
	
	/**
	 * Used only for the level icons built in setViewData; one placeholder covers an empty URI,
	 * loading and failure, with memory and disk caching.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.member_center_icon_img_load_fail_white)
    .showImageOnLoading(R.drawable.member_center_icon_img_load_fail_white)
    .showImageOnFail(R.drawable.member_center_icon_img_load_fail_white)
    .cacheInMemory(true)  
	.cacheOnDisc(true)  
	.build();

	/**
	 * Avatar options built in initMembers; the image is drawn as a circle and stretched, with the
	 * default photo as placeholder.
	 */
	private DisplayImageOptions moOptions;
	/**
	 * Read once in initMembers from the "user_info" config and sent with the server user-info
	 * request in initWidgets.
	 */
	private String msUserNo;

	/**
	 * Pending order counts as strings under "confirmed" and "cancelled"; filled or summed by
	 * setOrderTips and set back to null by showOrderTips once shown.
	 */
	private Map<String, String> mmOrderTips;
    /**
     * Loaded in initMembers and reloaded in onResume; initWidgets reads its nickName, userAccount,
     * commName and userImg.
     */
    private Map<String, String> lmUserInfo;

	/**
	 * True only between onStart and onStop; while false, showOrderTips returns early and tips stay
	 * in mmOrderTips.
	 */
	private boolean mbStarted;
	/**
	 * Passed to every Business call so their results arrive as Messages on the thread that created
	 * it.
	 */
	private Handler moHandler;
	private View moMainView = null;
	/**
	 * Kept as the strings "true" or "false"; set to "true" when an order count is nonzero, sent to
	 * MyOrdersActivity on click and then reset.
	 */
	private String confirmFlag = "false";
	private String cancelFlag = "false";
	private LinearLayout mLlLevel;// 会员等级标示的父节点
	// 登录注册以后之后
	private Button mBtnTopGotoRegister;// 注册按钮
	private ImageView mIvTopGotoMsg;// 跳转到消息界面的按钮
	private ImageView mIvTopRed;// 屏幕右上角的图标
	private ImageView mIvTopGotoVip;// 中间分割线上面的按钮

	private LinearLayout mLlTopNotLogin;// 没有登录的时候点击整个区域

	private Button mBtnGotoLogin;// 登陆哦

	private TextView mTvOrders;
	private TextView mTvInvite;
	private TextView mTvMoney;// 我的华币
	private TextView mTvCenter;// 安全中心
	private TextView mTvSetting;// 设置
	private TextView mTvAbout;// 关于我们

	private View mViewInviteLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The red-dot callback is registered only with a MainFragmentActivity host; under any
		// other host the top dot follows only initMembers.
		if (getActivity() instanceof MainFragmentActivity) {
			((MainFragmentActivity)getActivity()).setMsgRedFlag4(new MainFragmentActivity.ShowMsgRedFlag() {	
				@Override
				public void getMsgFlag(boolean msgFlag) {
					// The top red dot is shown only when the message icon is set visible, so user
					// types that hide the message icon never get the dot.
					if(msgFlag){
						// Both views are null until initMembers runs in onCreateView, and the
						// callback can fire before that.
						if(mIvTopRed!=null&&mIvTopGotoMsg!=null&&mIvTopGotoMsg.getVisibility()==View.VISIBLE){
							mIvTopRed.setVisibility(View.VISIBLE);
						}
					}else{
						// The dot is hidden whether or not the fragment is on screen.
						if(mIvTopRed!=null){
							mIvTopRed.setVisibility(View.GONE);
						}
					}
				}
			});
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        // 清空状态栏通知
        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null) {
            // Cancels every notification this app has posted, each time the view is created.
            nm.cancelAll();
        }

		// Inflated with a null parent, so the root element's layout params are not resolved
		// against the container.
		moMainView = inflater.inflate(R.layout.fragment_individual, null);

		// initMembers must come first because setEventListeners dereferences the views it finds,
		// and moHandler must exist before onResume passes it to Business.
		initMembers();
		setHandler();
		setEventListeners();

		return moMainView;
	}

	@Override
	public void onResume() {
		super.onResume();

        // Guests skip the refresh entirely and keep the layout set by initMembers.
        if(Utils.getIsLogion(getActivity())){
			lmUserInfo = Utils.getUserInfoLocal(getActivity());
			// Rechecked because the stored info can change after initMembers; this only hides the
			// row and never shows it again.
			if("0".equals(lmUserInfo.get("isInvitation"))){
				moLayoutInvite.setVisibility(View.GONE);
				mViewInviteLine.setVisibility(View.GONE);
			}
			initWidgets();
			// Results of both requests arrive later on moHandler as CHECK_NEW_ORDER_MSG_SUCCESS
			// and GET_NOREAD_NNMBER_SUCCESS.
			checkNewOrderMsg();
			Business.getNoReadNum(getActivity(), moHandler);
		}
	}

	@Override
	protected void onExecute() {

	}

	private void checkNewOrderMsg() {

		// The time of the previous check is read from the "cfg_utils" config; when none is stored,
		// the current time is used, so a first check counts only from now.
		String lsLastOrderTime = Utils.getCfg(getActivity(), "cfg_utils", "LastCheckOrderTime");

		// 没有记录时以当前时间为准
		if(TextUtils.isEmpty(lsLastOrderTime)){
			lsLastOrderTime = Utils.getTime(System.currentTimeMillis());
		}

		Business.checkNewOrderMsg(getActivity(), moHandler, lsLastOrderTime);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Set before showOrderTips so tips that arrived while the fragment was stopped are shown
		// now instead of being dropped by the early return.
		mbStarted = true;

		showOrderTips(mmOrderTips);
	}

	@Override
	public void onStop() {
		super.onStop();

		// From here on, setOrderTips only stores or sums counts until the next onStart.
		mbStarted = false;
	}

	//初始化成员
	private void initMembers() {
		// 个人中心等级标示
		mLlLevel = (LinearLayout) moMainView
				.findViewById(R.id.fragment_member_center_ll_level);
		// Finds every view in the inflated layout, then sets visibility and enabled state once
		// from the login state; onResume later refreshes content but not this layout.
		moImgPhoto = (ImageView) moMainView.findViewById(R.id.individual_img_photo);
		moTextNickname = (TextView) moMainView.findViewById(R.id.individual_text_nickname);
		moTextMobile = (TextView) moMainView.findViewById(R.id.individual_text_mobile);
		moTextAddress = (TextView) moMainView.findViewById(R.id.individual_text_address);
		moLayoutUserInfo = (LinearLayout) moMainView.findViewById(R.id.individual_layout_user_info);
		moViewRedCircle = moMainView.findViewById(R.id.individual_view_red);

		moLayoutOrders = (RelativeLayout) moMainView.findViewById(R.id.individual_layout_my_orders);
		moLayoutInvite = (RelativeLayout) moMainView.findViewById(R.id.individual_layout_invite);
		mViewInviteLine = moMainView.findViewById(R.id.individual_layout_invite_underline);
		// Read here as well so the invite row is already hidden before the first onResume.
		lmUserInfo = Utils.getUserInfoLocal(getActivity());
		if("0".equals(lmUserInfo.get("isInvitation"))){
			moLayoutInvite.setVisibility(View.GONE);
			mViewInviteLine.setVisibility(View.GONE);
		}

		moLayoutSettings = (RelativeLayout) moMainView.findViewById(R.id.individual_layout_settings);
		moLayoutAbout = (RelativeLayout) moMainView.findViewById(R.id.individual_layout_about);
		moLayoutMyWallet = (RelativeLayout) moMainView.findViewById(R.id.individual_layout_mywallet);
		moViewRedMyWallet = moMainView.findViewById(R.id.individual_view_mymoney_red);

		moLayoutSafeCenture = (RelativeLayout) moMainView.findViewById(R.id.individual_layout_safecenture);
		moBtnLogout = (Button) moMainView.findViewById(R.id.individual_btn_logout);

		mBtnTopGotoRegister = (Button) moMainView
				.findViewById(R.id.my_frg_btn_goto_register);
		mIvTopGotoMsg = (ImageView) moMainView
				.findViewById(R.id.my_frg_iv_goto_msg);
		mIvTopRed = (ImageView) moMainView
				.findViewById(R.id.my_frg_iv_red_msg);
		mIvTopGotoVip = (ImageView) moMainView
				.findViewById(R.id.my_frg_iv_ivp);// 华币特权的按钮
		mLlTopNotLogin = (LinearLayout) moMainView
				.findViewById(R.id.individual_layout_user_not_login);
		// 去登陆
		mBtnGotoLogin = (Button) moMainView.findViewById(R.id.individual_btn_login);

		mTvOrders = (TextView) moMainView
				.findViewById(R.id.my_frg_tv_orders);
		mTvInvite = (TextView) moMainView
				.findViewById(R.id.my_frg_tv_invite);
		mTvMoney = (TextView) moMainView.findViewById(R.id.my_frg_tv_money);// 我的华币
		mTvCenter = (TextView) moMainView
				.findViewById(R.id.my_frg_tv_center);// 安全中心
		mTvSetting = (TextView) moMainView.findViewById(R.id.my_frg_tv_setting);// 设置
		mTvAbout = (TextView) moMainView
				.findViewById(R.id.my_frg_tv_about);// 关于我们

		// Guests keep only the orders and about rows enabled; the others are greyed and disabled,
		// so their click listeners do not fire.
		if (Utils.getIsLogion(getActivity())) {
			// 登录了
			setViewByLogin(mTvOrders, moLayoutOrders, true);
			setViewByLogin(mTvInvite, moLayoutInvite, true);
			setViewByLogin(mTvMoney, moLayoutMyWallet, true);
			setViewByLogin(mTvCenter, moLayoutSafeCenture, true);
			setViewByLogin(mTvSetting, moLayoutSettings, true);
			setViewByLogin(mTvAbout, moLayoutAbout, true);
			mBtnGotoLogin.setVisibility(View.GONE);
			moBtnLogout.setVisibility(View.VISIBLE);
			mLlTopNotLogin.setVisibility(View.GONE);
			moLayoutUserInfo.setVisibility(View.VISIBLE);
			mBtnTopGotoRegister.setVisibility(View.GONE);
			// The message icon is shown only for types "3", "4" and "0", and the VIP entry only
			// for "2"; any other type, including null, hides the message icon and its dot.
			String userType = Utils.getOriginalUserType(getActivity());
			if(!"3".equals(userType)&&!"4".equals(userType)&&!"0".equals(userType)){
				mIvTopGotoMsg.setVisibility(View.GONE);
				mIvTopRed.setVisibility(View.GONE);
			}else{
				mIvTopGotoMsg.setVisibility(View.VISIBLE);
				// The dot is only turned on here; when no dot is stored, it keeps the visibility
				// it has in the layout.
				if(Utils.isShowMsgRed(getActivity())){
					mIvTopRed.setVisibility(View.VISIBLE);
				}
			}
			if("2".equals(userType)){
				mIvTopGotoVip.setVisibility(View.VISIBLE);
			}else{
				mIvTopGotoVip.setVisibility(View.GONE);
			}

		} else {
			// 未登录后
			setViewByLogin(mTvOrders, moLayoutOrders, true);
			setViewByLogin(mTvInvite, moLayoutInvite, false);
			setViewByLogin(mTvMoney, moLayoutMyWallet, false);
			setViewByLogin(mTvCenter, moLayoutSafeCenture, false);
			setViewByLogin(mTvSetting, moLayoutSettings, false);
			setViewByLogin(mTvAbout, moLayoutAbout, true);
			mBtnGotoLogin.setVisibility(View.VISIBLE);
			moBtnLogout.setVisibility(View.GONE);
			mLlTopNotLogin.setVisibility(View.VISIBLE);
			moLayoutUserInfo.setVisibility(View.GONE);
			mBtnTopGotoRegister.setVisibility(View.VISIBLE);

			mIvTopGotoMsg.setVisibility(View.GONE);
			mIvTopRed.setVisibility(View.GONE);
		}
		msUserNo = Utils.getCfg(getActivity(), "user_info", "userNo");

		moOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.user_info_default_photo)
		.showImageOnLoading(R.drawable.user_info_default_photo)    //默认图片（load---）
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.drawable.user_info_default_photo)
		.cacheInMemory(true)
		.displayer(new CircleBitmapDisplayer())
		.cacheOnDisc(true)
		.build();
		// Reset because the view is rebuilt; onStart sets it back to true.
		mbStarted = false;
	}

	// 根据是否登录改变UI
	private void setViewByLogin(TextView tv, RelativeLayout rl, boolean flag) {
		// Enabled rows get dark text (#515151) and disabled rows lighter text (#959595); the
		// enabled flag decides whether the row accepts clicks.
		if (flag) {
			tv.setTextColor(Color.parseColor("#515151"));
		} else {
			tv.setTextColor(Color.parseColor("#959595"));
		}
		rl.setEnabled(flag);
	}

	private void initWidgets() {
		// Stored values are shown first and only non-empty ones overwrite the layout text; the
		// stored userImg is used as it is, while the handler adds Consts.RESOURCES_URL in front of
		// the value from the server.
		String lsNickname = lmUserInfo.get("nickName");
		String lsMobile = lmUserInfo.get("userAccount");
		String lsAddress = lmUserInfo.get("commName");
		String lsPhotoUrl = lmUserInfo.get("userImg");

		if(!Utils.isStrEmpty(lsNickname)){
			moTextNickname.setText(lsNickname);
		}

		if(!Utils.isStrEmpty(lsMobile)){
			moTextMobile.setText(lsMobile);
		}

		if(!Utils.isStrEmpty(lsAddress)){
			moTextAddress.setText(lsAddress);
		}

		if(lsPhotoUrl!=null){
			ImageLoader.getInstance().displayImage(lsPhotoUrl, moImgPhoto, moOptions);
		}

		// The fresh profile arrives as GET_USER_INFO_SUCCESS and overwrites these fields.
		Business.getUserInfo(getActivity(), moHandler, msUserNo);
		Context mContext = getActivity();
		// 获取会员积分及等级图标
		String url = Consts.URL_HTTP_SERVER_MEMBER_CENTER
				+ "/merId/"
				+ "049053160121003"
				+ "/userScore/"
				+ Utils.getUserNo(mContext);
		// The level URL is the member-center base plus "/merId/", a fixed id, "/userScore/" and
		// the user number; on success the body is parsed and passed to setViewData, and a parse
		// error is only logged.
		Business.okHttpRequest(mContext,Consts.OkHttpType.GET,url,null,null,new HttpCallback(){
			@Override
			public void onSuccess(int successCode, String result) {
				super.onSuccess(successCode, result);
				try {
					JSONObject jsonData = new JSONObject(result);
					if (jsonData != null) {
						setViewData(jsonData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				try {
					JSONObject jsonObj = new JSONObject(msg);
					CustomToast.showToast(mContext,jsonObj.getString("rtnMsg"), 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});

	}

	/**
	 * 显示会员等级图标
	 * @param jsonData
	 * @throws JSONException 
	 */
	private void setViewData(JSONObject jsonData) throws JSONException {
		// Throws JSONException when "levelLogos" is missing or not an array, which the onSuccess
		// catch logs; the null-activity check stops work after the fragment has been detached.
		JSONArray urlArray = jsonData.getJSONArray("levelLogos");
		if (getActivity() == null) {
			return;
		}
		if(urlArray!=null&&urlArray.length()>0){
			// Clearing first makes repeated onResume calls replace the icons instead of adding
			// more; an empty array leaves the previous icons in place.
			mLlLevel.removeAllViews();
			for (int i = 0; i < urlArray.length(); i++) {
				ImageView imageView = new ImageView(getActivity());
				// Each icon is a 20 dp square whose URL is Consts.RESOURCES_URL followed by the
				// array entry.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 20));
				imageView.setLayoutParams(params);
				String imgUrl = Consts.RESOURCES_URL+urlArray.getString(i);
				ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
				mLlLevel.addView(imageView);
			}
		}
	}

	/**
	 * Called from outside; with nothing pending, the caller's map is kept by reference and later
	 * sums are written into it. Otherwise counts are summed per key, e.g. pending confirmed "2"
	 * plus new "3" stores "5", and an empty new value keeps the old one.
	 */
	public void setOrderTips(Map<String, String> pmNotifyData){

		if(mmOrderTips == null){
			mmOrderTips = pmNotifyData;
		}else{
			String lsNewAccepted = pmNotifyData.get("confirmed");
			String lsNewCancelled = pmNotifyData.get("cancelled");
			String lsOldAccepted = mmOrderTips.get("confirmed");
			String lsOldCancelled = mmOrderTips.get("cancelled");

			// 累加未显示的数量
			if(!Utils.isStrEmpty(lsNewAccepted)){
				int liNowAccepted = 0;
				// Counts must be decimal integers, because Integer.parseInt throws
				// NumberFormatException on anything else.
				liNowAccepted += Integer.parseInt(lsNewAccepted);
				if(!Utils.isStrEmpty(lsOldAccepted)){
					liNowAccepted += Integer.parseInt(lsOldAccepted);
				}

				lsOldAccepted = String.valueOf(liNowAccepted);
			}

			if(!Utils.isStrEmpty(lsNewCancelled)){
				int liNowCancelled = 0;
				liNowCancelled += Integer.parseInt(lsNewCancelled);
				if(!Utils.isStrEmpty(lsOldCancelled)){
					liNowCancelled += Integer.parseInt(lsOldCancelled);
				}

				lsOldCancelled = String.valueOf(liNowCancelled);
			}

			mmOrderTips.put("confirmed", lsOldAccepted);
			mmOrderTips.put("cancelled", lsOldCancelled);
		}

		showOrderTips(mmOrderTips);
	}

	/**
	 * Leaves the counts pending when the fragment is detached, finishing, not started or has no
	 * data; past that check, it clears mmOrderTips so the next setOrderTips starts a new total.
	 */
	private void showOrderTips(Map<String, String> pmNotifyData){

		if(getActivity() == null || getActivity().isFinishing() || pmNotifyData == null || !mbStarted){
			return;
		}

		String lsAccepted = pmNotifyData.get("confirmed");
	    String lsCancelled = pmNotifyData.get("cancelled");

		mmOrderTips = null;

		// Null or "0" means no change. This method only shows the dot and only sets flags to
		// "true"; OnViewOrders hides and resets them.
		if((lsAccepted != null && !lsAccepted.equals("0")) || (lsCancelled != null && !lsCancelled.equals("0"))){
			moViewRedCircle.setVisibility(View.VISIBLE);
		}
		if(lsAccepted != null && !lsAccepted.equals("0")){
			this.confirmFlag ="true";
		}
		if(lsCancelled != null && !lsCancelled.equals("0")){
			this.cancelFlag ="true";
		}

	}

	@SuppressLint("HandlerLeak")
	private void setHandler(){

		// Created in onCreateView on the main thread, so handleMessage runs there and may touch
		// views.
		moHandler = new Handler(){

			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what){

				// 更新用户信息
				case MsgTypes.GET_USER_INFO_SUCCESS:

					// This local map hides the field of the same name. Fields are filled only from
					// non-empty values, and the received map itself loses commNo and commName
					// before it is saved locally.
					Map<String, String> lmUserInfo = (Map<String, String>)msg.obj;
					String lsNickname = lmUserInfo.get("nickName");
					String lsMobile = lmUserInfo.get("userAccount");
					String lsAddress = lmUserInfo.get("commName");
					String lsImg = lmUserInfo.get("userImg");

					if(!Utils.isStrEmpty(lsNickname)){
						moTextNickname.setText(lsNickname);
					}

					if(!Utils.isStrEmpty(lsMobile)){
						moTextMobile.setText(lsMobile);
					}

					if(!Utils.isStrEmpty(lsAddress)){
						moTextAddress.setText(lsAddress);
					}

					if(!Utils.isStrEmpty(lsImg)){
						ImageLoader.getInstance().displayImage(
								Consts.RESOURCES_URL+lsImg, moImgPhoto, moOptions);
					}

					lmUserInfo.remove("commNo");
        			lmUserInfo.remove("commName");
        			Utils.saveUserInfoLocal(getActivity(), lmUserInfo, true);

					break;

				// 提示消息
				case MsgTypes.GET_USER_INFO_FAILED:
					// Shown only while attached; msg.obj is expected to be the error text.
					if(getActivity() != null){
                		Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_LONG).show();
					}

					break;

				// 新订单状态
				case MsgTypes.CHECK_NEW_ORDER_MSG_SUCCESS:

					@SuppressWarnings("unchecked")
					Map<String, String> orderData = (Map<String, String>)msg.obj;

					// Unlike setOrderTips, this ignores mbStarted. A value other than "0" under
					// either key lights both the tab tip on the main fragment and this screen's
					// orders dot, and each flag follows its own key.
					if(orderData != null){
						if(!"0".equals(orderData.get("cancelled"))||
								!orderData.get("confirmed").equals("0")){
							MyApplication.getInstance();
							MyApplication.getMainFragment().showIndividualTip();
							moViewRedCircle.setVisibility(View.VISIBLE);
							if(!"0".equals(orderData.get("cancelled"))){
								cancelFlag="true";}
							if(!"0".equals(orderData.get("confirmed"))){
								confirmFlag="true";}
						}
					}
					break;
				case MsgTypes.GET_NOREAD_NNMBER_SUCCESS:
					//优惠券小红点显示
					Map<String, String> ticketMap = (Map<String, String>) msg.obj;
					if(ticketMap!=null){
						final String convertTicket = ticketMap.get("couponUnreadCount");//我的优惠券(转让)未读总数
						final String deductionTicket = ticketMap.get("couponUnreadFeeCount");//我的优惠券(抵用)未读总数
						final String electronTicket = ticketMap.get("couponTicketCount");//我的电子券未读总数
						final String valueCard = ticketMap.get("couponCardsFeeCount");//我的现金券未读总数
						if(isRedHotVisible(convertTicket)||isRedHotVisible(deductionTicket)
								||isRedHotVisible(electronTicket)||isRedHotVisible(valueCard)){
							//显示红点
							moViewRedMyWallet.setVisibility(View.VISIBLE);
							EventBus.getDefault().post(5);
						}
					}
					break;
				}
			}
		};
	}

	//根据未读卡券张数显示是否展示红点
	private boolean isRedHotVisible(String num){
		// Null or empty gives false, "3" gives true and "0" gives false; non-numeric text throws
		// NumberFormatException.
		if(!TextUtils.isEmpty(num)&&Integer.parseInt(num)>0){
			return true;
		}
		return false;
	}

	private void setEventListeners() {

		// Listeners are attached whatever the login state; rows disabled in initMembers ignore
		// clicks.
		moLayoutUserInfo.setOnClickListener(new OnViewUserInfo());
		moLayoutOrders.setOnClickListener(new OnViewOrders());
		moLayoutInvite.setOnClickListener(new OnInvite());
		moLayoutSettings.setOnClickListener(new OnViewSettings());
		moLayoutAbout.setOnClickListener(new OnViewAbout());
		moLayoutMyWallet.setOnClickListener(new OnViewMyWallet());

		moLayoutSafeCenture.setOnClickListener(new OnViewSafeCenture());
		moBtnLogout.setOnClickListener(new OnLogout());

		mLlLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(getActivity(), MemberCenterActivity.class, false, null);
			}
		});

		mBtnTopGotoRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Map<String, String> sendMap = new HashMap<String, String>();
                // The "who" extra tells RegisterAndLoginActivity to open on registration.
                sendMap.put("who", "register");
				Utils.gotoActivity(getActivity(),
						RegisterAndLoginActivity.class, false,
						sendMap);
			}
		});

		mIvTopGotoMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(getActivity(), UserMsgActivity.class, false, null);
			}
		});
		mIvTopGotoVip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.gotoActivity(getActivity(),
						IntroduceVIPActivity.class, false, null);
			}
		});
		// The guest area opens the same screen as the VIP icon.
		mLlTopNotLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(getActivity(), IntroduceVIPActivity.class,
						false, null);
			}
		});
		mBtnGotoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(getActivity(), FastLoginActivity.class,
						false, null);
			}
		});

    }

	private class OnViewUserInfo implements android.view.View.OnClickListener {
		public void onClick(View poView) {

			Utils.gotoActivity(getActivity(), MyDetailActivity.class, false, null);

		}
	}

	private class OnViewOrders implements android.view.View.OnClickListener {
		public void onClick(View poView) {

			// The map is built before the flags are reset, so the orders screen gets the values
			// current at the moment of the click.
			Map<String, String> map = new HashMap<String, String>();
			map.put("cancelled",cancelFlag);
			map.put("confirmed",confirmFlag);

			Utils.gotoActivity(getActivity(), MyOrdersActivity.class, false, map);
			// Clears this screen's dot, both flags and the tab tip together, so they stay
			// consistent until new counts arrive.
			moViewRedCircle.setVisibility(View.GONE);
			cancelFlag = "false";
			confirmFlag = "false";
			MyApplication.getInstance();
			MyApplication.getMainFragment().shutIndividualTip();
		}
	}

	
	private class OnInvite implements android.view.View.OnClickListener {
		public void onClick(View poView) {
			// Types "2" and "0" always go to ShareActivity with isSwitch "1"; types "3" and "4" go
			// to InviteActivity when Utils.getUserPermissions is true and to ShareActivity
			// otherwise; any other type does nothing.
			if("2".equals(Utils.getOriginalUserType(getActivity()))||"0".equals(Utils.getOriginalUserType(getActivity()))){
				Map<String, String> params = new HashMap<String, String>();
				params.put("isSwitch", "1");
				Utils.gotoActivity(getActivity(), ShareActivity.class, false, params);
			}else{
				if ("3".equals(Utils.getOriginalUserType(getActivity()))) {
					if(Utils.getUserPermissions(getActivity())){
						Utils.gotoActivity(getActivity(), InviteActivity.class, false, null);
					}else{
						Map<String, String> params = new HashMap<String, String>();
						params.put("isSwitch", "1");
						Utils.gotoActivity(getActivity(), ShareActivity.class, false, params);
					}
				}else if("4".equals(Utils.getOriginalUserType(getActivity()))){
					if(Utils.getUserPermissions(getActivity())){
						Utils.gotoActivity(getActivity(), InviteActivity.class, false, null);
					}else{
						Map<String, String> params = new HashMap<String, String>();
						params.put("isSwitch", "1");
						Utils.gotoActivity(getActivity(), ShareActivity.class, false, params);
					}
				}
			}
		}
	}
	

	private class OnViewSettings implements android.view.View.OnClickListener {
		public void onClick(View poView) {

			Utils.gotoActivity(getActivity(), SettingsActivity.class, false, null);
		}
	}

	private class OnViewAbout implements android.view.View.OnClickListener {
		public void onClick(View poView) {

			Utils.gotoActivity(getActivity(), AboutActivity.class, false, null);
		}
	}

	private class OnViewMyWallet implements android.view.View.OnClickListener {
		public void onClick(View poView) {

			//小红点不可见
			moViewRedMyWallet.setVisibility(View.GONE);
			MyApplication.getInstance();
			MyApplication.getMainFragment().shutIndividualTip();
			Utils.gotoActivity(getActivity(), MyTicketActivity.class, false, null);
		}
	}

	private class OnViewSafeCenture implements android.view.View.OnClickListener {
		public void onClick(View poView) {

			Utils.gotoActivity(getActivity(), SafeCentureActivity.class, false, null);
		}
	}

	private class OnLogout implements android.view.View.OnClickListener {
		public void onClick(View poView) {
			// The account is read before the "logged" flag changes, so the logout requests still
			// get it.
			final String lsUserAccount = Utils.getUserInfoLocal(getActivity())
					.get("userAccount");
			// 在登出前告知服务器
			Business.logout(getActivity(), moHandler, lsUserAccount);
			// Both server calls are made before the local "logged" flag is set to "false", then
			// the main activity is started and MyApplication.exit runs after isMyFlag is set.
			Business.userLogout(getActivity(), moHandler);
			Utils.setCfg(getActivity(), "user_info",
					"logged", "false");
			Utils.gotoActivity(getActivity(), MainFragmentActivity.class, true, null);

			MyApplication.isMyFlag = true;
			MyApplication.getInstance().exit();
		}
	}

	/**
	 * Shows the orders dot directly, without setting flags or checking mbStarted; it must be
	 * called after onCreateView, since the view is found in initMembers.
	 */
	public void setOrderTipShow(){
		moViewRedCircle.setVisibility(View.VISIBLE);
	}

    /**
     * 显示我的钱包小红点
     */
	public void setMoneyTipShow(){
		// Like setOrderTipShow, valid only after onCreateView; OnViewMyWallet hides the dot again.
		moViewRedMyWallet.setVisibility(View.VISIBLE);
	}

	/**
	 * Any string is stored, and OnViewOrders passes it to the orders screen unchanged.
	 */
	public void setConfirmFlag(String flag) {
		this.confirmFlag=flag;
	}

	public void setCancelFlag(String flag) {
		this.cancelFlag = flag;
	}
}
