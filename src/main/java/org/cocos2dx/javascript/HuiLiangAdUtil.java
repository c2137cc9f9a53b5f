/*
 * Static JS entry points that forward initialising and playing this video SDK to the AppActivity
 * in Constants.app.
 */
package org.cocos2dx.javascript;

import android.util.Log;

public class HuiLiangAdUtil {

    //初始化汇量VideoSDK
    public static void initHuiLiangbVideo() {
        Log.i("huiliangSDKDemoInit", "调用汇量VideoSDK初始化");
        Constants.app.initHuiLiangVideo();
    }

    //显示汇量视频
    public static void showVideoAd() {
        Log.i("huiliangSDKDemo", "调用Video");
        Constants.app.huiliangVideoPlay();
    }
}
