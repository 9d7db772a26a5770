// Stand-in for Sina Weibo's SendMultiMessageToWeiboRequest: a request holder; nothing is sent.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
