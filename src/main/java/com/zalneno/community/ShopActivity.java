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
}
