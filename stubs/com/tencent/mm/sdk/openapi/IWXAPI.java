// A plain stand-in for the WeChat SDK, which cannot be had: only the members that
// WeChatShareHelper calls, and no network work.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);

	int getWXAppSupportAPI();
}
