// Stand-in for Sina Weibo's BaseResponse: a plain answer holder; Weibo never answers here.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
