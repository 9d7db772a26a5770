/*
 * Switches between three ticket lists, for tickets waiting to be verified, used and refunded, each
 * an ElectronTicketFragment created with type 1, 2 or 3 inside R.id.content. Each fragment is
 * added once with the tag "wait", "used" or "retreat", and after that it is only hidden or shown.
 * Those tags let initView find the fragments again after the activity is recreated and restore the
 * visible tab. currentFragment tracks which fragment is showing.
 */
package com.zalneno.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zalneno.community.fragment.ticket.ElectronTicketFragment;

public class MyElectronTicketActivity extends BaseActivity implements View.OnClickListener{

	private TextView waitVerifyTv;
	private TextView usedTv;
	private TextView retreatTv;
	private FragmentManager manager;
	private Fragment currentFragment;
	private ElectronTicketFragment waitFragment;
	private ElectronTicketFragment usedFragment;
	private ElectronTicketFragment retreatFragment;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_electron_ticket);
		initView();
	}

	private void initView() {
		manager = getSupportFragmentManager();
		waitVerifyTv = (TextView) findViewById(R.id.wait_verify_tv);
		usedTv = (TextView) findViewById(R.id.used_tv);
		retreatTv = (TextView) findViewById(R.id.retreat_tv);
		waitVerifyTv.setOnClickListener(this);
		usedTv.setOnClickListener(this);
		retreatTv.setOnClickListener(this);
		// After recreation the manager still holds the fragments it added, and looking them up by
		// tag keeps setBeginTransaction from adding duplicates.
		waitFragment = (ElectronTicketFragment) manager.findFragmentByTag("wait");
		usedFragment = (ElectronTicketFragment) manager.findFragmentByTag("used");
		retreatFragment = (ElectronTicketFragment) manager.findFragmentByTag("retreat");
		// A missing wait fragment means a fresh start, so it is created and shown. Otherwise the
		// restored fragment that is visible becomes current. The onClick call then only recolors
		// the tabs, because setBeginTransaction skips a fragment that is already current.
		if (waitFragment == null) {
			waitFragment = ElectronTicketFragment.newInstance(1);
			setBeginTransaction(waitFragment);
		} else if (usedFragment != null && !usedFragment.isHidden()) {
			currentFragment = usedFragment;
			onClick(usedTv);
		} else if (retreatFragment != null && !retreatFragment.isHidden()) {
			currentFragment = retreatFragment;
			onClick(retreatTv);
		} else {
			currentFragment = waitFragment;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_verify_tv://待验证
			waitVerifyTv.setTextColor(getResources().getColor(R.color.orange));
			usedTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			retreatTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			setBeginTransaction(waitFragment);
			break;
		case R.id.used_tv://已使用
			waitVerifyTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			usedTv.setTextColor(getResources().getColor(R.color.orange));
			retreatTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			// The used and refunded lists are created on the first tap of their tab.
			if(usedFragment==null){
				usedFragment = ElectronTicketFragment.newInstance(2);
			}
			setBeginTransaction(usedFragment);
			break;
		case R.id.retreat_tv://已退款
			waitVerifyTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			usedTv.setTextColor(getResources().getColor(R.color.main_text_gray_2));
			retreatTv.setTextColor(getResources().getColor(R.color.orange));
			if(retreatFragment==null){
				retreatFragment = ElectronTicketFragment.newInstance(3);
			}
			setBeginTransaction(retreatFragment);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Does nothing when fr is already current. Otherwise it hides the current fragment, then adds
	 * fr with its tag on first use or shows it again; each step commits its own transaction.
	 */
	private void setBeginTransaction(Fragment  fr){
		/**把当前的隐藏*/
		if(currentFragment != fr){
			if(currentFragment != null){
				manager.beginTransaction().hide(currentFragment).commit();
			}
			if(!fr.isAdded()){
				manager.beginTransaction().add(R.id.content, fr, fr == waitFragment ? "wait" : fr == usedFragment ? "used" : "retreat").commit();
			}else{
				manager.beginTransaction().show(fr).commit();
			}
			currentFragment = fr;
		}
	}
}
