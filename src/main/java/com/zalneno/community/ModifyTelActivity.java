/*
 * Opens the first step of changing the phone number by placing FragmentModifyTel1 into the
 * container view.
 */
package com.zalneno.community;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zalneno.community.fragment.FragmentModifyTel1;

/**修改手机1Activity
 */
public class ModifyTelActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_tel);
		
		// On recreation the fragment manager restores the fragment itself, so adding it again here
		// would stack a second copy.
		if (savedInstanceState == null) {
			initMembers();
		}
		addListeners();
	}

	private void initMembers() {
		// 1.创建一个FragmentTransaction
		FragmentModifyTel1 lFmt = new FragmentModifyTel1();

		FragmentManager lFm = getFragmentManager();

		FragmentTransaction lFt = lFm.beginTransaction();
		// 2.添加一个碎片
		lFt.add(R.id.id_container, lFmt);
		// 3.提交
		lFt.commit();
	}

	private void addListeners() {
	}
}
