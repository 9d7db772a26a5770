// Stand-in for the WeChat open SDK's BaseResp: a plain answer holder with the SDK's error codes.
// WeChat never answers here, so no code path builds one outside a test.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
