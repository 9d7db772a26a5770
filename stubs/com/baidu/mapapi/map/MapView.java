// Stand-in for the Baidu map SDK's MapView: a plain, empty view group with no renderer. Like the
// SDK's view it holds two children (the map area and the logo), so callers may remove the second.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new View(context));
		addView(new View(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
