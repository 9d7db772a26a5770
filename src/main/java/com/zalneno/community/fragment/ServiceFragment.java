/*
 * Builds the service page once in onCreateView with every entry wired to onClick. onResume redraws
 * the login-dependent header and community name from local settings. onRefresh, which onExecute
 * calls, asks Business for the unread-notice count and new offers, whose answers come back as
 * messages to moHandler and show the tips. onClick sends a visitor without login to the login
 * dialog, checks the community for some entries, hides the entry's tip and opens its screen.
 */
package com.zalneno.community.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.CommunityActivity;
import com.zalneno.community.ContactActivity;
import com.zalneno.community.NoticeActivity;
import com.zalneno.community.R;
import com.zalneno.community.UserMsgActivity;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.FinanceServiceActivity;
import com.zalneno.community.paycost.general.GeneralMainActivity;
import com.zalneno.community.paycost.life.PayCostListActivity;
import com.zalneno.community.preferential.PreferentialInfoListActivity;
import com.zalneno.community.register.RegisterAndLoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 自助服务: the community's services (notices, property service, contacts, bills, offers,
 * finance), each with its tip when something new waits there.
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener {

	private View moMainView;
	/**
	 * setHandler sets this during onCreateView; checkNoticeNum and checkNewPrefereceInfoMsg pass
	 * it to Business, so they must not run before the view exists or the requests go out with a
	 * null handler.
	 */
	private Handler moHandler;
	private TextView mTvCommName;
	private TextView mTvNoticeNum;
	/**
	 * These tips are only made visible by handler messages or the two public set methods, and are
	 * hidden when their entry is tapped.
	 */
	private TextView mTvServiceTip;
	private TextView mTvPreferentialTip;
	private TextView mTvGeneralPayTip;
	private Button mBtnTopGotoRegister;
	private ImageView mIvTopGotoMsg;
	private ImageView mIvTopRed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		moMainView = inflater.inflate(R.layout.fragment_service, null);
		mTvCommName = (TextView) moMainView.findViewById(R.id.service_tv_communityname);
		mTvNoticeNum = (TextView) moMainView.findViewById(R.id.service_tv_community_inform_tipnum);
		mTvServiceTip = (TextView) moMainView.findViewById(R.id.service_tv_community_service_tip);
		mTvPreferentialTip = (TextView) moMainView.findViewById(R.id.service_tv_community_preferential_tip);
		mTvGeneralPayTip = (TextView) moMainView.findViewById(R.id.service_tv_community_general_paycost_tip);
		mBtnTopGotoRegister = (Button) moMainView.findViewById(R.id.service_frg_btn_goto_register);
		mIvTopGotoMsg = (ImageView) moMainView.findViewById(R.id.service_frg_iv_goto_msg);
		mIvTopRed = (ImageView) moMainView.findViewById(R.id.service_frg_iv_red_msg);
		// All nine clickable views share this fragment as listener and onClick tells them apart by
		// id, so a new entry needs its id both here and in onClick's switch.
		int[] entries = { R.id.service_rl_community_inform, R.id.service_rl_community_service,
				R.id.service_rl_community_phone_book, R.id.service_rl_community_finance,
				R.id.service_rl_community_preferential, R.id.service_rl_community_general_paycost,
				R.id.service_rl_community_life_paycost, R.id.service_frg_btn_goto_register,
				R.id.service_frg_iv_goto_msg };
		for (int id : entries) {
			moMainView.findViewById(id).setOnClickListener(this);
		}
		setHandler();
		return moMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on each return to the page, so logging in or out elsewhere switches between
		// the register button and the message icon here.
		boolean logged = Utils.getIsLogion(getActivity());
		mBtnTopGotoRegister.setVisibility(logged ? View.GONE : View.VISIBLE);
		mIvTopGotoMsg.setVisibility(logged ? View.VISIBLE : View.GONE);
		// The red dot needs both a login and Utils.isShowMsgRed; when logged out it is always
		// hidden.
		mIvTopRed.setVisibility(logged && Utils.isShowMsgRed(getActivity()) ? View.VISIBLE : View.GONE);
		mTvCommName.setText(Utils.getCfg(getActivity(), "user_info", "commName", ""));
	}

	@Override
	protected void onExecute() {
		onRefresh();
	}

	/** 刷新各项提示 */
	public void onRefresh() {
		// getActivity is null once the fragment is detached, so a late refresh stops here, and
		// logged-out users send no requests.
		if (getActivity() != null && Utils.getIsLogion(getActivity())) {
			checkNoticeNum();
			checkNewPrefereceInfoMsg();
		}
	}

	/** 未读通知数 */
	public void checkNoticeNum() {
		Business.getNoReadNoticeNum(getActivity(), moHandler);
	}

	/** 有无新优惠信息 */
	public void checkNewPrefereceInfoMsg() {
		String lsLastTime = Utils.getCfg(getActivity(), "cfg_utils", "Last_Preferential_Info_Time");
		// Without a saved time the current time is sent, so a first check asks for offers newer
		// than now.
		if (TextUtils.isEmpty(lsLastTime)) {
			lsLastTime = Utils.getTime(System.currentTimeMillis());
		}
		Business.checkNewPrefereceInfo(getActivity(), moHandler, lsLastTime);
	}

	/** 便民缴费有新账单 */
	public void setGeneralPayTip() {
		mTvGeneralPayTip.setVisibility(View.VISIBLE);
	}

	/** 物业服务有新状态 */
	public void setServiceTipShow() {
		mTvServiceTip.setVisibility(View.VISIBLE);
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// The no-argument Handler binds to the looper of the thread running onCreateView, the main
		// thread, so the message handling below may touch views.
		moHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				case MsgTypes.GET_NO_READ_NOTICE_NUM_SUCCESS: // 未读通知数
					Map<String, String> numMap = (Map<String, String>) poMsg.obj;
					// A null map or a missing count hides the badge; for example "3" shows 3, and
					// "0" hides it.
					String num = numMap == null ? null : numMap.get("noticeCount");
					boolean show = !TextUtils.isEmpty(num) && Integer.parseInt(num) > 0;
					mTvNoticeNum.setText(show ? num : "");
					mTvNoticeNum.setVisibility(show ? View.VISIBLE : View.GONE);
					break;
				case MsgTypes.CHECK_NEW_PREFERECEINFO_MSG_SUCCESS: // 新优惠信息
					Map<String, String> prefereceData = (Map<String, String>) poMsg.obj;
					// Only "1" shows the tip; any other answer leaves it as it is, so a tip
					// already shown stays until its entry is tapped.
					if ("1".equals(prefereceData.get("prefereceInfo"))) {
						mTvPreferentialTip.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Register is the only entry that opens without login; it passes who=register and keeps
		// this page.
		if (v.getId() == R.id.service_frg_btn_goto_register) {
			Map<String, String> sendMap = new HashMap<String, String>();
			sendMap.put("who", "register");
			Utils.gotoActivity(getActivity(), RegisterAndLoginActivity.class, false, sendMap);
			return;
		}
		// Every service needs a logged-in user.
		if (!Utils.getIsLogion(getActivity())) {
			Utils.alertGotoLoginDialog(getActivity());
			return;
		}
		switch (v.getId()) {
		case R.id.service_frg_iv_goto_msg:
			Utils.gotoActivity(getActivity(), UserMsgActivity.class, false, null);
			break;
		case R.id.service_rl_community_inform:
			// gotoSetCommunity gets a code ("1" for notices, "4" for service and contacts), and
			// only when it returns false does the page clear the tip and open the target.
			if (!Utils.gotoSetCommunity(getActivity(), "1")) {
				mTvNoticeNum.setVisibility(View.GONE);
				Utils.gotoActivity(getActivity(), NoticeActivity.class, false, null);
			}
			break;
		case R.id.service_rl_community_service:
			if (!Utils.gotoSetCommunity(getActivity(), "4")) {
				mTvServiceTip.setVisibility(View.GONE);
				Utils.gotoActivity(getActivity(), CommunityActivity.class, false, null);
			}
			break;
		case R.id.service_rl_community_phone_book:
			if (!Utils.gotoSetCommunity(getActivity(), "4")) {
				Utils.gotoActivity(getActivity(), ContactActivity.class, false, null);
			}
			break;
		case R.id.service_rl_community_finance:
			// Finance, offers and both pay entries open without the community check.
			Utils.gotoActivity(getActivity(), FinanceServiceActivity.class, false, null);
			break;
		case R.id.service_rl_community_preferential:
			mTvPreferentialTip.setVisibility(View.GONE);
			Utils.gotoActivity(getActivity(), PreferentialInfoListActivity.class, false, null);
			break;
		case R.id.service_rl_community_general_paycost:
			mTvGeneralPayTip.setVisibility(View.GONE);
			Utils.gotoActivity(getActivity(), GeneralMainActivity.class, false, null);
			break;
		case R.id.service_rl_community_life_paycost:
			Utils.gotoActivity(getActivity(), PayCostListActivity.class, false, null);
			break;
		}
	}
}
