/*
 * Static helpers over TTAdSdk: init starts the SDK with APP_ID, and get returns its TTAdManager.
 * AppActivity.showBanner uses get after initToutiaoAdSDk has called init.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 头条广告SDK的初始化与 TTAdManager 的持有
 */
public class TTAdMangerHoder {
    // 头条广告平台的应用 AppID
    private static final String APP_ID = "YOUR_APP_ID";

    public static void init(Context context) {
        TTAdSdk.init(context, APP_ID);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
