/*
 * Shows the details of one red envelope activity inside a fragment. onCreateView inflates the
 * layout and builds a Handler, then initMembers reads the "flag" and "actNo" arguments and asks
 * Business.getRedEnvelopeEX to load that activity, passing the Handler along. The result comes
 * back as a message. On GET_EX_RED_SUCESS the handler passes the map to showData, which fills the
 * time and validity text views and appends name and description rows. On GET_EX_RED_FAILED it
 * shows msg.obj as a toast.
 */
package com.zalneno.community.redenvelope.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.Map;

public class FragmentGrab extends Fragment {
	private Handler mHandler;
	private LinearLayout mContainer;
	private View mView;
	private String actNo;
	private LinearLayout mDescLayout;
	private LinearLayout mComLayout;
	private TextView tvValidity;
	private TextView tvPushTime;
	private TextView tvStartTime;
	LayoutParams ll_lpara;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_redenvelopegrab_click, null);
		
		// The Handler must exist before initMembers runs, because initMembers hands mHandler to
		// the request; swapping these two calls would pass null.
		setHandler();
		initMembers();
		addListeners();
		return mView;
	}

	private void setHandler() {
		
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_EX_RED_SUCESS:
					Map<String,String> map = (Map<String, String>) msg.obj;
					showData(map);
					break;
				// Codes 568 and 569 only print a line to standard output and change nothing on
				// screen.
				case 568:
					System.out.println("获奖+1");
					break;
				case 569:
					System.out.println("未获奖");
					break;
				case MsgTypes.GET_EX_RED_FAILED:
					CustomToast.showToast(getActivity(),msg.obj.toString() ,500);
				default:
					break;
				}
			};
		};
	}

	protected void showData(Map<String, String> map) {
		System.out.println("活动页信息=="+map);
		// The map is used as it comes from msg.obj, and each value is read by key: actBeginTime,
		// actEndTime, commName, actPushTime, actDesc and validVal.
		String startTime = map.get("actBeginTime");
		String endTime = map.get("actEndTime");
		String comName = map.get("commName");
		String pushTime = map.get("actPushTime");
		String Desc = map.get("actDesc");
		//开始时间
		startTime = startTime = Utils.getDate(startTime);
		//结束时间
		endTime = Utils.getDateM(endTime);
		tvStartTime.setText(startTime+"—"+endTime);
		//有效期
		tvValidity.setText(map.get("validVal"));
		//发放时间
		tvPushTime.setText(Utils.getDate(pushTime));
		// Creating TextViews needs a Context, so once the fragment is detached the method stops
		// after the plain text updates.
		if (getActivity() == null) {
			return;
		}
		TextView tvCom = new TextView(getActivity());
		tvCom.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvCom.setTextSize(18);
		tvCom.setText(comName);
		// Rows are appended rather than replaced, so each success message adds another name line
		// and another description line to the containers.
		mComLayout.addView(tvCom, ll_lpara);
		// 描述
		TextView tvDesc = new TextView(getActivity());
		tvDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvDesc.setText(Desc);
		tvDesc.setTextSize(18);
		mDescLayout.addView(tvDesc, ll_lpara);
		
	}

	private void initMembers() {
		mContainer = (LinearLayout) mView.findViewById(R.id.frag_container);
		mComLayout = (LinearLayout) mView.findViewById(R.id.ll_com_container);
		mDescLayout = (LinearLayout) mView.findViewById(R.id.ll_desc_container);
		tvStartTime = (TextView) mView.findViewById(R.id.tv_click_from);
		tvPushTime = (TextView) mView.findViewById(R.id.tv_timeofred_click);
		tvValidity = (TextView) mView.findViewById(R.id.tv_validityofred_click);
		
		Bundle bundle = getArguments();
		// getArguments() must not be null here; a true flag swaps in the red grab background for
		// the container.
		boolean flag = bundle.getBoolean("flag");
		if (flag) {
			mContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_redgrab_frag));
		}
		actNo = bundle.getString("actNo");
		// ll_lpara is set before the request is sent, so it is ready when showData adds rows.
		ll_lpara = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Business.getRedEnvelopeEX(getActivity(), mHandler,actNo);
	}

	private void addListeners() {
	}

}
