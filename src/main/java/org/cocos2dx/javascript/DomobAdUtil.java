/*
 * Static entry points for JS that forward video-ad initialisation and playback to the AppActivity
 * held in Constants.app.
 */
package org.cocos2dx.javascript;

import android.util.Log;

public class DomobAdUtil {

    //初始化多盟VideoSDK
    public static void initDomobVideo(){
        Log.i("DomobSDKDemoInit", "调用多盟VideoSDK初始化");
        Constants.app.initDomobVideo();
    }

    //显示多盟视频
    public static void showVideoAd(){
        Log.i("DomobSDKDemo", "调用Video");
        Constants.app.play_video();
    }

}
