// Stand-in for the Baidu map SDK's BaiduMap: there is no map renderer; calls change nothing seen.
package com.baidu.mapapi.map;

public class BaiduMap {

	public void addOverlay(OverlayOptions options) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}
}
