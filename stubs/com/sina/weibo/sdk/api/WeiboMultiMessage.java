// Stand-in for Sina Weibo's WeiboMultiMessage: holds a share that never reaches Weibo.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public WebpageObject mediaObject;
}
