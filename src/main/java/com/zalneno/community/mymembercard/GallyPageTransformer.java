/*
 * Scales ViewPager pages by their distance from center: full size at position 0, 0.8 at ±1 and 0.6
 * at ±2.
 */
package com.zalneno.community.mymembercard;

import android.support.v4.view.ViewPager;
import android.view.View;

public class GallyPageTransformer implements ViewPager.PageTransformer {

	private static final float min_scale = 0.8f;
	
	@Override
	public void transformPage(View view, float position) {
        float scaleFactor = 1 - (1 - min_scale) * Math.abs(position);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
	}
}
