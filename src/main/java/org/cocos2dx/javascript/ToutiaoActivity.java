/*
 * Hosts one rewarded-video ad request and reports its outcome to the Cocos JavaScript layer.
 * onCreate builds a TTAdNative from the manager returned by TTAdMangerHoder and immediately loads
 * an ad. Once the video is cached it is shown over the AppActivity in Constants.app; the
 * interaction listener records whether playback reached its end, and closing the ad sends
 * window.successFunc or window.cancelFunc. Every JS call is posted to the game's GL thread through
 * runOnGLThread, and each terminal path (load error, close, video error, download failure)
 * finishes this activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ToutiaoActivity extends Activity {

    /**
     * Created in onCreate and used by toutiaoVideoLoadPlay, so that method must not run before
     * onCreate.
     */
    private TTAdNative mTTAdNative;
    /**
     * Set when the load callback delivers an ad; onRewardVideoCached shows it only if it is
     * non-null.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    private void clearTTRewardActivity(Application application)  {
        try {
            Field mLoadedApkF = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkF.setAccessible(true);

            Object mLoadedApk = mLoadedApkF.get(application);
            Field mActivityThreadF = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadF.setAccessible(true);

            Object mActivityThread = mActivityThreadF.get(mLoadedApk);
            Field mActivitiesF = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesF.setAccessible(true);
            Object mActivities = mActivitiesF.get(mActivityThread);

            if (mActivities instanceof Map) {
                Set<Map.Entry<Object, Object>> entrySet = ((Map) mActivities).entrySet();
                for (Map.Entry<Object, Object> objectObjectEntry : entrySet) {
                    Object mObjectActivityRecord = objectObjectEntry.getValue();
                    Field mActivityF = mObjectActivityRecord.getClass().getDeclaredField("activity");
                    mActivityF.setAccessible(true);

                    Activity mActivity = (Activity) mActivityF.get(mObjectActivityRecord);
                    System.out.println("name:" + mActivity.getLocalClassName());
                    if ("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity".equals(mActivity.getLocalClassName())) {
                        mActivity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //step1:接入网盟广告sdk的初始化操作，详情见接入文档和穿山甲平台说明
        TTAdManager ttAdManager = TTAdMangerHoder.get();
        // If you already have network permissions, there is no need to call this method
        TTAdMangerHoder.get().requestPermissionIfNecessary(this);
        //step3:创建TTAdNative对象,用于调用广告请求接口

        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());
        // Loading starts at once, so this activity lives only for the span of one ad request.
        toutiaoVideoLoadPlay();
    }

    @Override
    protected void onDestroy() {
        System.out.println("调用了desdtory");
        super.onDestroy();
    }

    /**
     * Requests a rewarded video with a 1080x1920 accepted image size and a reward of 3 of the
     * named item; the listener then moves through load, cache and show, and the interaction
     * listener ends the flow.
     */
    public void toutiaoVideoLoadPlay() {

        mTTAdNative.loadRewardVideoAd(new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setOrientation(2)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setMediaExtra("media_extra") //可选参数
                .build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure is reported to JS as cancelFunc and closes this activity.
                Log.e(">>>>>", "onError=" + message);
                System.out.println("调用onError");
                // getContext is cast to AppActivity because runOnGLThread lives there; the
                // SDKWrapper context must be the game activity.
                AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                // runOnGLThread queues the runnable, so window.cancelFunc runs after finish below
                // has already been requested.
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("这里是GL线程内");
                        Cocos2dxJavascriptJavaBridge.evalString("window.cancelFunc()");
                    }
                });
                finish();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Keeping the ad in a field lets onRewardVideoCached, which fires later, show it.
                mttRewardVideoAd = ad;
                // Callbacks on this listener decide the JS outcome; onAdShow, bar clicks and
                // onRewardVerify leave it unchanged.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Per-ad flag that belongs to this listener instance, so each loaded ad starts
                    // at false.
                    boolean rewardCompleted = false;

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        System.out.println("调用关闭，是否完成" + rewardCompleted);
                        // Closing before the video finished reports cancelFunc to JS; either way
                        // this activity finishes.
                        if (rewardCompleted) {
                            AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("这里是GL线程内");
                                    Cocos2dxJavascriptJavaBridge.evalString("window.successFunc()");
                                    // Resetting on the GL thread runs after successFunc, so the
                                    // flag is false again once the success is reported.
                                    rewardCompleted = false;
                                }
                            });
                            // finish is called at once, without waiting for the queued JS callback
                            // to run.
                            ToutiaoActivity.this.finish();
                        } else {
                            AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("这里是GL线程内");
                                    Cocos2dxJavascriptJavaBridge.evalString("window.cancelFunc()");
                                }
                            });
                            ToutiaoActivity.this.finish();
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        // Only this callback sets the flag, so a video that plays to its end
                        // counts as a success when it is closed.
                        rewardCompleted = true;
                    }

                    @Override
                    public void onVideoError() {
                        System.out.println("onVideoError");
                        // A playback error reports cancelFunc and ends the activity without
                        // waiting for a close.
                        AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("这里是GL线程内");
                                Cocos2dxJavascriptJavaBridge.evalString("window.cancelFunc()");
                            }
                        });
                        finish();
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }
                });
                // Of the download events only active and failed reach JS: active sends
                // window.loadedFunc, failed sends cancelFunc and closes the activity.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        Log.e(">>>>>", "onIdle=");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        Log.e(">>>>>", "onDownloadActive=");
                        // Each onDownloadActive call posts its own loadedFunc, so repeated
                        // progress events mean repeated JS calls.
                        AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("这里是GL线程内");
                                Cocos2dxJavascriptJavaBridge.evalString("window.loadedFunc()");
                            }
                        });
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        Log.e(">>>>>", "onDownloadPaused=");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes,
                                                 String fileName, String appName) {
                        // A failed download is handled like a cancelled ad: JS gets cancelFunc and
                        // this activity closes.
                        AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("这里是GL线程内");
                                Cocos2dxJavascriptJavaBridge.evalString("window.cancelFunc()");
                            }
                        });
                        finish();
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.e(">>>>>", "onInstalled=");
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(">>>>>", "onRewardVideoCached");
                // The cached event can only show an ad that onRewardVideoAdLoad already stored;
                // without one it just logs.
                if (mttRewardVideoAd != null) {
                    // The ad is shown over the game activity in Constants.app, not over this
                    // activity.
                    mttRewardVideoAd.showRewardVideoAd(Constants.app);
                } else {
                    Log.e(">>>>>", "demo videoDidClosed");
                }
            }
        });
    }
}
