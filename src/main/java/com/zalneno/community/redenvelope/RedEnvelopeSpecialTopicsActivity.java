/*
 * Shows the red envelope topics screen, which consists only of the inflated
 * activity_redenvelopetopics layout.
 */
package com.zalneno.community.redenvelope;

import android.os.Bundle;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;

/**
 * 红包专题
 */
public class RedEnvelopeSpecialTopicsActivity extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_redenvelopetopics);
	}
	
}
