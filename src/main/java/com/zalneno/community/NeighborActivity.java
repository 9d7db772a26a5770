/*
 * Hosts NeighborFragment: after inflating activity_neighbor, onCreate replaces the contents of the
 * parentLinear container with a new fragment instance.
 */
package com.zalneno.community;

import android.os.Bundle;

import com.zalneno.community.fragment.NeighborFragment;

/**
 * 邻里广场的activity, 在家-我的邻居中使用
 * 
 */
public class NeighborActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor);
		
		NeighborFragment neighborFragment = new NeighborFragment();
		this.getSupportFragmentManager().beginTransaction()
			.replace(R.id.parentLinear, neighborFragment).commit();
	}
	
}
