// Stand-in for the WeChat open SDK's BaseReq: a plain request holder; nothing here reaches WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
