// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre or zoom; nothing is drawn.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;
	final float zoom;

	MapStatusUpdate(MapStatus status, float zoom) {
		this.status = status;
		this.zoom = zoom;
	}
}
