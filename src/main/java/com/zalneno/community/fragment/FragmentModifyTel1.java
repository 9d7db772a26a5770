/*
 * Reads the account from preferences user_info once, when the view is built, so a change made
 * elsewhere shows only after the view is recreated.
 */
package com.zalneno.community.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.UpDatePhoneActivity;
import com.zalneno.community.common.Utils;

/**
 * 修改手机第一步: shows the bound number; the button goes on to the password check.
 */
public class FragmentModifyTel1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_modify_tel1, container, false);
		TextView phoneText = (TextView) view.findViewById(R.id.modify_tel1_tv_phone);
		phoneText.setText(Utils.getCfg(getActivity(), "user_info", "userAccount"));
		view.findViewById(R.id.modify_tel1_btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes true for the finish flag (pbFinish in CommonUtils.jumpToActivity) and no
				// extras, so nothing is handed to the next step.
				Utils.gotoActivity(getActivity(), UpDatePhoneActivity.class, true, null);
			}
		});
		return view;
	}
}
