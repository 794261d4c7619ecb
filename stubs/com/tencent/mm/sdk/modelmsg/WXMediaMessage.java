// A plain stand-in for the WeChat SDK, which cannot be had: only the members that
// WeChatShareHelper calls, and no network work.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumbImage;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		// Keeps the bitmap; the SDK compresses it into thumbData.
		thumbImage = thumb;
	}
}
