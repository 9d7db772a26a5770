/*
 * Shows the value cards under three status tabs by swapping ValueCardFragment instances, created
 * with types 1, 2 and 3, inside R.id.content. Each fragment is built only when its tab is first
 * selected, then kept and hidden or shown instead of being recreated. The "isQuite" intent extra
 * makes the third tab the one shown at start. setBeginTransaction holds currentFragment so that
 * only one fragment is visible at a time.
 */
package com.zalneno.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zalneno.community.fragment.ticket.ValueCardFragment;

/**
 * 通用卡卷 充值卡  列表
 */
public class MyValueCardActivity extends BaseActivity implements View.OnClickListener{

	private TextView waitVerifyTv,usedTv,retreatTv;
	
	/**
	 * The fragment now visible in R.id.content, or null before the first one is shown.
	 */
	private Fragment currentFragment;
	private FragmentManager manager;
	
	private ValueCardFragment waitFragment,usedFragment,retreatFragment;
	
	private boolean isQuite = false; //是否默认选中已退款标签
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_value_card);
		isQuite = getIntent().getBooleanExtra("isQuite", false);
		initView();
	}
	
	private void initView(){
		
		manager = getSupportFragmentManager();
		// Fragments that the manager already holds in R.id.content are removed first, so they do
		// not sit under the new fragment added below.
		if (manager.getFragments() != null) {
			for (Fragment f : manager.getFragments()) {
				if (f != null && f.getId() == R.id.content) {
					manager.beginTransaction().remove(f).commit();
				}
			}
		}
		
		waitVerifyTv=(TextView)findViewById(R.id.wait_verify_tv);
		usedTv=(TextView)findViewById(R.id.used_tv);
		retreatTv=(TextView)findViewById(R.id.retreat_tv);
		
		waitVerifyTv.setOnClickListener(this);
		usedTv.setOnClickListener(this);
		retreatTv.setOnClickListener(this);
		
		// Only the fragment for the starting tab is created here; the others are built on their
		// first click.
		if(isQuite){//默认选中已退款标签
			waitVerifyTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			usedTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			retreatTv.setTextColor(getResources().getColor(R.color.orange));
			retreatFragment = ValueCardFragment.newInstance(3);
			setBeginTransaction(retreatFragment);
		}else {
			waitFragment = ValueCardFragment.newInstance(1);
			setBeginTransaction(waitFragment);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_verify_tv://待审核
			waitVerifyTv.setTextColor(getResources().getColor(R.color.orange));
			usedTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			retreatTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			// The fragment is built on first use and reused after that, so it keeps its state
			// across tab switches.
			if (waitFragment == null) {
				waitFragment = ValueCardFragment.newInstance(1);
			}
			setBeginTransaction(waitFragment);
			break;
		case R.id.used_tv://已使用
			waitVerifyTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			usedTv.setTextColor(getResources().getColor(R.color.orange));
			retreatTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			if (usedFragment == null) {
				usedFragment = ValueCardFragment.newInstance(2);
			}
			setBeginTransaction(usedFragment);
			break;
		case R.id.retreat_tv://已退款
			waitVerifyTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			usedTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			retreatTv.setTextColor(getResources().getColor(R.color.orange));
			if (retreatFragment == null) {
				retreatFragment = ValueCardFragment.newInstance(3);
			}
			setBeginTransaction(retreatFragment);
			break;
		}
	}
	
	
	private void setBeginTransaction(Fragment fr){
		// Selecting the current fragment again does nothing. Otherwise the old one is hidden
		// rather than removed, and the new one is added the first time and only shown after that.
		if (currentFragment != fr) {
			if (currentFragment != null) {
				manager.beginTransaction().hide(currentFragment).commit();
			}
			if (!fr.isAdded()) {
				manager.beginTransaction().add(R.id.content, fr).commit();
			} else {
				manager.beginTransaction().show(fr).commit();
			}
			currentFragment = fr;
		}
	}
	
}
