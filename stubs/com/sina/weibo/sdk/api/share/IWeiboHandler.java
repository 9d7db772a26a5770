// Stand-in for Sina Weibo's IWeiboHandler: the answer callback Weibo would call; here it never does.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResponse);
	}
}
