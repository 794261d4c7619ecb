/*
 * Shares a fixed web page to WeChat through its SDK, either to a chat or to the timeline.
 * registerApi must run first, since it creates the API object that shareWebpage and
 * isTimelineSupported use.
 */
package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * wechat sharing.
 */

class WeChatShareHelper {
    private Context context;
    private IWXAPI api;
	
	WeChatShareHelper(Context context) {
		this.context = context;
	}

    private String buildTransactionId(final String type) {
        // Appends the current time in milliseconds to the type, for example webpage followed by
        // the millis; a null type gives the millis alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type +
                System.currentTimeMillis();
    }
    
    void shareWebpage(boolean sceneTimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://zhushou.360.cn/detail/index/soft_id/2050662?recrefer=SE_D_%E5%9B%BE%E7%89%87%E7%BC%96%E8%BE%91";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getResources().getString(R.string.weixin_share_title_string);
        // The title and the description use the same string resource, and the thumbnail is decoded
        // from a bundled drawable.
        msg.description = context.getResources().getString(R.string.weixin_share_title_string);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.weixinicon);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        // A true argument sends the page to the timeline, and false sends it to a chat session.
        req.scene =	sceneTimeline? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    boolean isTimelineSupported() {
        // Timeline sharing counts as supported only when the installed app reports a support level
        // at or above this fixed threshold.
        return api.getWXAppSupportAPI() >= 0x21020001;
    }

    void registerApi() {
        // The true flag asks the SDK to check the app signature, and the same id is then
        // registered with the app.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
