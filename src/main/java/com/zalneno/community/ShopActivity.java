package com.zalneno.community;

import android.os.Bundle;

import com.zalneno.community.fragment.ShopFragment;

public class ShopActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_neighbor);
		// replace() leaves exactly one fragment in parentLinear, and a new ShopFragment is added
		// on every creation.
		getSupportFragmentManager().beginTransaction().replace(R.id.parentLinear, new ShopFragment()).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment loads its shops when selected, as the main screen does with its tabs.
		((ShopFragment) getSupportFragmentManager().findFragmentById(R.id.parentLinear)).onSelect();
	}
}
