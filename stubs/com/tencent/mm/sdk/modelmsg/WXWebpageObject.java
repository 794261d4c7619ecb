// A plain stand-in for the WeChat SDK, which cannot be had: only the members that
// WeChatShareHelper calls, and no network work.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
