// Stand-in for the WeChat open SDK's WXMediaMessage: a plain holder for a share that never reaches
// WeChat.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
	}
}
