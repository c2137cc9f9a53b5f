/*
 * Drives a video ad screen. attach registers the presenter for playback events from VideoEventHub
 * and for download events from AdManager, and requests an ad if none is held. When the download
 * completes or the cache reports it is finished, ready is set; if canPlay allows, playVideo claims
 * the current ad, checks its expiry and hands the URL to the VideoCallback view. As playback
 * advances, checkTrackingPoints fires the "min" report and the tracking URLs at the thresholds
 * built by initTrackingPoints. Lifecycle methods flip the playing flag and send pause, resume,
 * stop or background reports.
 */
package com.evtatro.android_independent_video_sdk.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evtatro.android_independent_video_sdk.VideoListener;
import com.evtatro.android_independent_video_sdk.VideoState;
import com.evtatro.android_independent_video_sdk.manager.AdManager;
import com.evtatro.android_independent_video_sdk.manager.DownloadController;
import com.evtatro.android_independent_video_sdk.manager.data.DownloadManager;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.playback.VideoEventHub;
import com.evtatro.android_independent_video_sdk.presenter.callback.VideoCallback;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是VideoView的控制类  视频
 */

public class IndependentVideoPresenter implements VideoListener, AdManager.AdListener {

    /**
     * Receives the requests to play, show progress, show errors and show the close button.
     */
    private VideoCallback view;

    /**
     * The ad being shown; taken from AdManager on the first playVideo and reset to null only when
     * it has expired.
     */
    private AdInfo adInfo = null;

    /**
     * Keyed by String.valueOf(threshold), so checkTrackingPoints can parse each key back into its
     * threshold.
     */
    private Map<String, TrackingPoint> trackingPoints;
    private Activity activity;

    public IndependentVideoPresenter(Activity activity, VideoCallback callback) {
        this.view = callback;
        this.activity = activity;
    }

    //开始播放视频
    private void playVideo() {
        Logger.log("playVideo");
        // The ad is claimed once: AdManager's current ad is cleared right after it is copied here,
        // so a later request can fill AdManager without replacing the ad being shown.
        if (adInfo == null) {
            adInfo = AdManager.getInstance(activity).getAdInfo();
            AdManager.getInstance(activity).clearCurrentAd();
        }

        if (adInfo != null && !TextUtils.isEmpty(adInfo.videoUrl)) {
            //检查是否可以播放---广告是否过期
            if (adInfo.expireTime <= (System.currentTimeMillis() / 1000)) {
                Logger.log("@@@---IndependentVideoPresenter", "playVideo : \u5e7f\u544a\u8fc7\u671f");
                // Clearing adInfo lets the next playVideo claim whatever ad the request with
                // argument 3 brings in.
                adInfo = null;
                AdManager.getInstance(activity).requestAd(activity, 3);
                return;
            }
            Logger.log("***", "\u901a\u77e5view\u64ad\u653e\u89c6\u9891");
            view.playVideo(adInfo.videoUrl);
        } else {
            // With no ad, or an ad with an empty videoUrl, a toast is shown and the Activity
            // closes.
            Toast.makeText(activity, "\u65e0\u53ef\u64ad\u653e\u89c6\u9891\uff01", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    public void attach() {
        VideoEventHub.getInstance().addListener(this);
        AdManager.getInstance(activity).setAdListener(this);

        // A presenter that already holds an ad skips the request, so attaching again does not ask
        // for another.
        if ( adInfo == null ) {
            Logger.log("***", "\u5b9e\u4f8b\u5316presenter\uff0c\u8bf7\u6c42\u4e00\u4e2a\u5e7f\u544a");
            AdManager.getInstance(activity).requestAd(activity, 0);
        } else {
            Logger.log("init\u4e0d\u7528\u518d\u8bf7\u6c42\u4e86");
        }
    }

    //初始化汇报监测点
    public void initTrackingPoints() {
        // Without an ad no thresholds are built, and trackingPoints is left as it was.
        if (adInfo == null) return;
        if (trackingPoints == null) {
            trackingPoints = new HashMap<>();
        } else {
            trackingPoints.clear();
        }

        TrackingPoint minPoint = new TrackingPoint();
        // The min point carries no URLs; it only marks when the "min" play report and the close
        // button are due.
        minPoint.threshold = adInfo.minPlayTime;
        minPoint.params = new HashMap<>();
        minPoint.params.put("phase", "min");
        trackingPoints.put(String.valueOf(minPoint.threshold), minPoint);
        if (adInfo.trackingUrls != null) {
            for (String key : adInfo.trackingUrls.keySet()) {
                TrackingPoint point = new TrackingPoint();
                // The threshold is the part after the first underscore, so "p_15" gives threshold
                // 15.0 and key "15.0". A key with no underscore throws
                // ArrayIndexOutOfBoundsException.
                point.threshold = Double.parseDouble(key.split("_")[1]);
                point.urls = new ArrayList<>();
                for (String url : adInfo.trackingUrls.get(key)) {
                    point.urls.add(url);
                }
                // Two thresholds that are equal map to the same key, so the later point replaces
                // the earlier one.
                trackingPoints.put(String.valueOf(point.threshold), point);
            }
        }
    }

    /**
     * Each threshold fires at most once, because points that are reached are removed after
     * reporting; repeated calls with growing positions report each point once.
     */
    public void checkTrackingPoints(long position) {
        if (trackingPoints == null) return;
        // The min point is handled first and then removed, so the general loop below never sees
        // it. The close button appears only if that point was still present.
        if (position >= adInfo.minPlayTime) {
            TrackingPoint point = trackingPoints.get(String.valueOf(adInfo.minPlayTime));
            if (point != null) {
                reportPlay("min", position);
                view.showCloseButton();
            }
            trackingPoints.remove(String.valueOf(adInfo.minPlayTime));
        }
        // Keys are collected and removed after the loop, because removing from the HashMap while
        // iterating its key set would throw ConcurrentModificationException.
        List<String> removeKeys = new ArrayList<>();
        for (String key : trackingPoints.keySet()) {
            // Every point at or below the position fires in one call. For example, thresholds 5.0
            // and 10.0 with position 12 both send their URLs.
            if (position >= Double.parseDouble(key)) {
                TrackingPoint trackingPoint = trackingPoints.get(key);
                if (trackingPoint != null) {
                    removeKeys.add(key);
                    Logger.log("@@@-----", trackingPoint.threshold + "");
                    if (trackingPoint.urls != null && trackingPoint.urls.size() > 0) {
                        for (int i = 0; i < trackingPoint.urls.size(); i++) {
                            DownloadController.getInstance(activity).sendReport(trackingPoint.urls.get(i), null);
                            Logger.log("@@@-----", "\u53d1\u9001\u6c47\u62a5" + i + trackingPoint.urls.get(i));
                        }
                    }
                }
            }
        }
        for (String key : removeKeys) {
            trackingPoints.remove(key);
        }
    }

    /**
     * One reporting threshold: params is set only on the min point, and urls only on tracking
     * points.
     */
    static class TrackingPoint {
        double threshold;
        Map<String, String> params;
        List<String> urls;
    }

    //汇报播放数据-----看视频
    public void reportPlay(String phase, double playTime) {
        // Requires adInfo to be non-null.
        DownloadController.getInstance(activity).reportPlay(adInfo.adId,adInfo.requestId,phase,playTime);
    }

    @Override
    public void onProgress(float max, float progress) {
        Logger.log("independentvideoviewpresenter download: onProgress " + adInfo);
        // Integer percent. For example, max 200 and progress 50 give 25. A max of 0 gives a float
        // infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        int process = (int) (100 * progress / max);
        view.showLoadingProgress(process + "%", process);
    }

    /**
     * True while the screen is in front or in the background, and once playback has been reported
     * started; canPlay refuses while it is set.
     */
    private boolean playing = false;
    /**
     * Set by the first reportStart; after that canPlay and tryPlay refuse any further play by this
     * presenter.
     */
    private boolean ended = false;
    /**
     * Set once the video is cached or downloaded; tryPlay plays only after that.
     */
    private boolean ready = false;

    //返回是否可以播放视频
    public boolean canPlay() {
        // Play needs the presenter not playing and not ended, and the view agreeing.
        return !playing && view.canPlay() && !ended;
    }

    /**
     * 汇报播放--查看视频
     */
    public void reportStart() {
        // Setting both flags makes canPlay false from now on, so later cache or download events do
        // not restart the video.
        playing = true;
        ended = true;

        Logger.log("playingaa");

        //汇报非监播事件
        DownloadController.getInstance(activity).reportStart(adInfo.adId, adInfo.requestId);
        //汇报监播
        Logger.log("playingbb");
        if ( adInfo.reportUrls != null && adInfo.reportUrls.length > 0 ) {
            for (String url : adInfo.reportUrls) {
                Logger.log("@@@---\u6c47\u62a5\u89c6\u9891\u6253\u5f00\uff0curl=",url);
                DownloadController.getInstance(activity).sendReport(url, null);
            }
        }
    }

    @Override
    public void onStart() {
        Logger.log("independentvideoviewpresenter download: onstart");

        view.showLoadingProgress("0%", 0);
    }

    @Override
    public void onError(String url) {
        Logger.log("independentvideoviewpresenter download: onError " + url);
        // A download error is shown only while no ad is held; once an ad is held, the error is
        // only logged.
        if ( adInfo == null ) {
            view.showError(url);
        }
    }

    //播放结束
    @Override
    public void videoCompletePlay() {
        Logger.log("videopresenter videoCompletePlay");
        // Completing playback fetches the next ad ahead of time.
        AdManager.getInstance(activity).requestAd(activity, 4);
    }

    @Override
    public void videoDidClosed() {
        Logger.log("videopresenter videoDidClosed");
    }

    @Override
    public void videoDidFinishLoad(boolean success) {
        Logger.log("videopresenter videoDidFinishLoad");
    }

    @Override
    public void videoDidLoadError(String msg) {
        Logger.log("videopresenter videoDidLoadError");
        view.showError(msg);
    }

    @Override
    public void videoDidStartLoad() {
        Logger.log("videopresenter videoDidStartLoad");
    }

    @Override
    public void videoPlayError(String msg) {
        Logger.log("videopresenter videoPlayError");
        view.showError(msg);
    }

    @Override
    public void videoVailable(VideoState state) {
        Logger.log("videopresenter videoVailable :" + state.name());
        switch (state) {
            case VideoStateFinishedCache: {
                // This path and onComplete both set ready, so whichever event arrives first can
                // start play.
                ready = true;
                if (canPlay()) {
                    playVideo();
                } else {
                    Log.e("----->check canplay:", canPlay() + "");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onComplete() {
        Logger.log("independentvideoviewpresenter download: onComplete");
        ready = true;
        if (canPlay()) {
            playVideo();
        } else {
            Log.e("----->d_com canplay:", canPlay() + "");
        }
    }

    //视频开始播放
    @Override
    public void videoWillPresent() {
        Logger.log("videopresenter videoWillPresent");
        // Marks the stored ad with state 1 when playback starts; adInfo must be set by then.
        DownloadManager.getInstance(activity).updateAdState(adInfo.id, 1);
        //请求新的广告
        Logger.log("***", "\u64ad\u653e\u5f00\u59cb\uff0c\u8bf7\u6c42\u65b0\u7684\u5e7f\u544a");
        AdManager.getInstance(activity).requestAd(activity, 1);
    }

    /**
     * onResume and onBackground set playing to true, while onStop, onPause, onHidden and onDestroy
     * set it to false; reports are sent only while an ad is held.
     */
    public void onResume() {
        playing = true;
        if (adInfo != null) {
            DownloadController.getInstance(activity).reportResume(adInfo.adId, adInfo.requestId);
        }
    }

    public void onStop() {
        playing = false;
        if (adInfo != null) {
            DownloadController.getInstance(activity).reportStop(adInfo.adId, adInfo.requestId);
        }
    }

    public void onHidden() {
        playing = false;
    }

    public void onDestroy() {
        playing = false;
    }

    public void onPause() {
        playing = false;
        if (adInfo != null) {
            DownloadController.getInstance(activity).reportPause(adInfo.adId, adInfo.requestId);
        }
    }

    public void onBackground() {
        playing = true;
        if (adInfo != null) {
            DownloadController.getInstance(activity).reportBackground(adInfo.adId, adInfo.requestId);
        }
    }

    /**
     * 尝试播放一个视频
     */
    public void tryPlay() {
        // Checks only ended and ready, not the playing flag or view.canPlay, before calling
        // playVideo.
        if (!ended) {
            if (ready) {
                playVideo();
            }
        }
    }
}
