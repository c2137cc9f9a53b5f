/*
 * Receives WeChat requests forwarded through ShareSDK: a get-message request relaunches this app,
 * and a show-message request with an app-extension object toasts its extInfo.
 */
package com.selmetix.g06.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity
{
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage wxMsg) {
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}
	
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage wxMsg) {
		// Null messages and other media types are ignored without any feedback.
		if (wxMsg != null && wxMsg.mediaObject instanceof WXAppExtendObject) {
			WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
