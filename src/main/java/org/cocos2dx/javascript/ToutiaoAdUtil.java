/*
 * Static JS entry points for the ad SDK (initialisation, showing and hiding the banner, playing a
 * video), each forwarded to the AppActivity in Constants.app, which must be set before any call.
 */
package org.cocos2dx.javascript;

import android.util.Log;

public class ToutiaoAdUtil {

    //初始化头条VideoSDK
    public static void initToutiaoVideo(){
        Log.i("toutiaoSDKInit", "调用头条VideoSDK初始化");
        Constants.app.initToutiaoAdSDk();
    }

    //展示banner广告
    public static void showTTBanner() {
        Log.i("toutiaoSDKInit", "调用banner展示");
        Constants.app.showBanner();
    }

    //隐藏banner广告
    public static void hideTTBanner() {
        Log.i("toutiaoSDKInit", "调用banner隐藏");
        Constants.app.hideBanner();
    }

    //显示头条视频
    public static void showVideoAd(){
        Log.i("toutiaoSDKDemo", "调用Video");
        Constants.app.toutiaoVideoPlay();
    }
}
