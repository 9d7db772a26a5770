// Stand-in for Sina Weibo's WebpageObject: holds a share that never reaches Weibo.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	public void setThumbImage(Bitmap bitmap) {
	}
}
