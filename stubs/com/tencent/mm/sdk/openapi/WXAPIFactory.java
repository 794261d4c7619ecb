// A plain stand-in for the WeChat SDK, which cannot be had: only the members that
// WeChatShareHelper calls, and no network work.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	/** The last request handed to sendReq, kept so that it can be looked at. */
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				// Records only; the SDK hands it to WeChat.
				lastReq = req;
				return true;
			}

			// No WeChat app is present, so no API level is supported.
			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
