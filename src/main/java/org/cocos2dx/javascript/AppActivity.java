/*
 * Runs the game's Cocos2d-x activity. On creation it publishes itself and a registered WX API
 * through Constants. It reads room, friend and server ids from the intent that opened or reopened
 * it. Its public methods set up and show several ad sources, and outcomes go back to the script
 * side through callJs, which evaluates window.successFunc() or window.cancelFunc() on the GL
 * thread. Each source's init must run before its show method: initDomobVideo before play_video can
 * report, initHuiLiangVideo before huiliangVideoPlay, and initToutiaoAdSDk before showBanner.
 * Banner views are added to and removed from mFrameLayout only on the UI thread.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.evtatro.android_independent_video_sdk.VideoListener;
import com.evtatro.android_independent_video_sdk.VideoState;
import com.evtatro.android_independent_video_sdk.playback.VideoEventHub;
import com.evtatro.android_independent_video_sdk.view.IndependentVideoActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import huiliang.RewardVideo;

public class AppActivity extends Cocos2dxActivity {
    // 汇量激励视频的广告位
    private static final String HUILIANG_UNIT_ID = "YOUR_UNIT_ID";
    // 头条banner广告位
    private static final String BANNER_CODE_ID = "YOUR_BANNER_CODE_ID";

    /**
     * Also marks initDomobVideo as done, so a second call does not register a second listener.
     */
    private VideoListener domobListener;
    private RewardVideo huiliangVideo;
    /**
     * The banner view currently in mFrameLayout, or null when none is shown.
     */
    private View banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDKWrapper keeps this activity as its context.
        SDKWrapper.getInstance().init(this);
        Constants.app = this;
        Constants.mainActivity = this;
        // The API object is kept in Constants.wxApi and registered under WX_APP_ID in the next
        // step, so other code reaches a registered instance.
        Constants.wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        Constants.wxApi.registerApp(Constants.WX_APP_ID);
        // The launching intent is parsed here; intents sent to the running activity come through
        // onNewIntent.
        takeShareIds(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the launching
        // one.
        setIntent(intent);
        takeShareIds(intent);
    }

    // 从打开游戏的分享链接(skipTo.html?roomId=..&friendId=..&serverId=..)中取得id
    private void takeShareIds(Intent intent) {
        Uri uri = intent.getData();
        // An intent without data leaves the previously taken ids unchanged.
        if (uri == null) {
            return;
        }
        Constants.shareRoomId = shareId(uri, "roomId");
        Constants.shareFriendId = shareId(uri, "friendId");
        Constants.shareServerId = shareId(uri, "serverId");
    }

    private static int shareId(Uri uri, String name) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing or
            // non-numeric parameter gives 0: roomId=12&friendId=abc yields 12 and 0, and the
            // absent serverId also gives 0.
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 在GL线程中调用JS
    private void callJs(final String script) {
        // Ad callbacks may arrive on other threads; runOnGLThread queues the script so it is
        // evaluated on the thread the Cocos2d-x JS engine runs on.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    // 多盟视频: 播放完成通知JS successFunc, 加载或播放出错通知JS cancelFunc
    public void initDomobVideo() {
        if (domobListener != null) {
            return;
        }
        domobListener = new VideoListener() {
            @Override
            public void videoDidStartLoad() {
            }

            @Override
            public void videoDidLoadError(String msg) {
                // A load error and a play error both end in cancelFunc; only completion reports
                // success, and the other events do nothing.
                callJs("window.cancelFunc()");
            }

            @Override
            public void videoVailable(VideoState state) {
            }

            @Override
            public void videoDidFinishLoad(boolean success) {
            }

            @Override
            public void videoPlayError(String msg) {
                callJs("window.cancelFunc()");
            }

            @Override
            public void videoWillPresent() {
            }

            @Override
            public void videoDidClosed() {
            }

            @Override
            public void videoCompletePlay() {
                callJs("window.successFunc()");
            }
        };
        // Registered once with the VideoEventHub singleton, which delivers these callbacks.
        VideoEventHub.getInstance().addListener(domobListener);
    }

    public void play_video() {
        // Only starts the screen; the outcome reaches the script through domobListener, so
        // initDomobVideo should have run first.
        startActivity(new Intent(this, IndependentVideoActivity.class));
    }

    // 汇量激励视频: 看完关闭时通知JS successFunc, 播放出错通知JS cancelFunc
    public void initHuiLiangVideo() {
        // No guard here: each call replaces huiliangVideo with a new RewardVideo and a fresh
        // listener.
        huiliangVideo = new RewardVideo(HUILIANG_UNIT_ID, new RewardVideo.Listener() {
            // Set by onVideoComplete, then read and cleared on close, so each completed viewing
            // reports success once.
            boolean rewardCompleted = false;

            @Override
            public void onLoaded() {
                Log.i("huiliangSDK", "onLoaded");
            }

            @Override
            public void onVideoComplete() {
                rewardCompleted = true;
            }

            @Override
            public void onVideoError(String message) {
                Log.e("huiliangSDK", "onVideoError=" + message);
                callJs("window.cancelFunc()");
            }

            @Override
            public void onClose() {
                // Closing before onVideoComplete sends nothing, so the script hears success only
                // for a video watched to its end.
                if (rewardCompleted) {
                    callJs("window.successFunc()");
                }
                rewardCompleted = false;
                // Reloading right after close keeps an ad ready for the next huiliangVideoPlay.
                huiliangVideo.load();
            }
        });
        // Loads the first ad at setup so one is ready before the first show.
        huiliangVideo.load();
    }

    public void huiliangVideoPlay() {
        // huiliangVideo is null until initHuiLiangVideo has run.
        huiliangVideo.show(this);
    }

    public void initToutiaoAdSDk() {
        // Must run before showBanner, which asks TTAdMangerHoder for the ad manager.
        TTAdMangerHoder.init(this);
    }

    // 在游戏画面底部显示头条banner
    public void showBanner() {
        // The load request starts on the UI thread because its callback adds a view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdSlot slot = new AdSlot.Builder().setCodeId(BANNER_CODE_ID).setImageAcceptedSize(600, 90).build();
                TTAdMangerHoder.get().createAdNative(AppActivity.this).loadBannerAd(slot, new TTAdNative.BannerAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.e("toutiaoSDK", "banner onError=" + message);
                    }

                    @Override
                    public void onBannerAdLoad(TTBannerAd ad) {
                        hideBanner();
                        banner = ad.getBannerView();
                        // The banner spans the full width at its own height, pinned bottom center
                        // over the game view.
                        mFrameLayout.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                    }
                });
            }
        });
    }

    public void hideBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes hideBanner a no-op when nothing is shown, and clearing the
                // field keeps repeated calls harmless.
                if (banner != null) {
                    mFrameLayout.removeView(banner);
                    banner = null;
                }
            }
        });
    }

    public void toutiaoVideoPlay() {
        // Starts ToutiaoActivity; nothing here reports its outcome to the script.
        startActivity(new Intent(this, ToutiaoActivity.class));
    }
}
