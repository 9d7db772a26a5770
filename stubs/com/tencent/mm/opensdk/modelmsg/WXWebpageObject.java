// Stand-in for the WeChat open SDK's WXWebpageObject: holds the page address of a share that never
// reaches WeChat.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
