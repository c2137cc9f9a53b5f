/*
 * Fetches an ad description from the server, stores it, caches its video and exposes the ad whose
 * video finished last. requestAd posts a form request, and loadAd parses the reply, saves it
 * through the data DownloadManager to get an id, keeps it as loadingAd and starts the video
 * download through the video DownloadManager. When that id completes, onComplete records the file
 * path, promotes loadingAd to adInfo, and notifies VideoEventHub and the single AdListener.
 */
package com.evtatro.android_independent_video_sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.a.request.RequestManager;
import com.a.request.form.FormRequest;
import com.evtatro.android_independent_video_sdk.VideoState;
import com.evtatro.android_independent_video_sdk.download.video.DownloadListener;
import com.evtatro.android_independent_video_sdk.download.video.DownloadStatus;
import com.evtatro.android_independent_video_sdk.download.video.DownloadStatusCallback;
import com.evtatro.android_independent_video_sdk.manager.data.DownloadManager;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.playback.VideoEventHub;
import com.evtatro.android_independent_video_sdk.util.Logger;
import com.toolkit.request.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 向广告服务器请求广告, 保存并缓存其视频; 视频缓存完成后该广告即为 getAdInfo() 返回的广告
 */
public class AdManager implements DownloadListener {

    public interface AdListener {
        void onStart();

        void onProgress(float max, float progress);

        void onComplete();

        void onError(String url);
    }

    private static AdManager instance;
    private Context context;
    /** 视频已缓存、可以播放的广告 **/
    private AdInfo adInfo;
    /** 正在缓存视频的广告 **/
    private AdInfo loadingAd;
    private AdListener listener;

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
        // Registered once for the singleton's lifetime; download events are matched to the ad by
        // task id only in onComplete.
        com.evtatro.android_independent_video_sdk.download.video.DownloadManager.getInstance().addListener(this);
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void removeListener(AdListener listener) {
        // Clears only when the given listener is the current one, so a screen detaching late does
        // not remove a newer listener.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * 当前广告; 被取走(clearCurrentAd)后为最近一条视频已缓存的广告
     */
    public AdInfo getAdInfo() {
        if (adInfo != null) {
            return adInfo;
        }
        // Fallback to the newest stored ad, where index 0 is its id, 1 its JSON and 2 its video
        // path. A new AdInfo is built on every call, and a missing row or malformed JSON gives
        // null.
        String[] latest = DownloadManager.getInstance(context).getLatestAd();
        if (latest == null) {
            return null;
        }
        try {
            AdInfo ad = parse(new JSONObject(latest[1]));
            ad.id = Long.parseLong(latest[0]);
            ad.videoUrl = latest[2];
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }

    public void clearCurrentAd() {
        adInfo = null;
    }

    /**
     * @param type 请求时机: 0 打开广告页, 1 开始播放, 3 广告过期, 4 播放完成
     */
    public void requestAd(Activity activity, int type) {
        final String url = SdkManager.getInstance(context).getServerUrl() + "ad";
        Logger.log("requestAd type:" + type);
        RequestManager.getInstance().execute(new FormRequest().setUrl(url)
                .addParam("type", String.valueOf(type))
                .addParam("package", context.getPackageName())
                .setCallback(new Callback() {
                    @Override
                    public void onResult(Object result) {
                        // A non-String result or an unusable body reports the request url through
                        // onFail with task id -1.
                        if (!(result instanceof String) || !loadAd((String) result)) {
                            onFail(-1, url);
                        }
                    }
                }));
    }

    private boolean loadAd(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // Applied before the ad object is read, so the setting changes even when the ad is
            // missing or invalid; only 1 means true.
            SdkManager.getInstance(context).setConfirmExit(json.optInt("confirm_exit") == 1);
            JSONObject content = json.getJSONObject("ad");
            final AdInfo ad = parse(content);
            // The stored id becomes the download task id and is cast to int for the video download
            // and its callbacks.
            ad.id = DownloadManager.getInstance(context).saveAd(content.toString());
            loadingAd = ad;
            com.evtatro.android_independent_video_sdk.download.video.DownloadManager.getInstance()
                    .startDownload(context, (int) ad.id, ad.videoUrl, new DownloadStatusCallback() {
                        @Override
                        public void onStatusChanged(DownloadStatus status, String filePath) {
                            if (status == DownloadStatus.Completed) {
                                onComplete((int) ad.id, filePath);
                            } else if (status == DownloadStatus.Fail) {
                                onFail((int) ad.id, ad.videoUrl);
                            }
                        }
                    });
            return true;
        } catch (JSONException e) {
            Logger.log("AdManager bad ad:", e.getMessage());
            return false;
        }
    }

    /**
     * ad_id, video_url and expire_time are required and throw when absent. Other strings default
     * to empty and min_play_time to 0, while a missing tracking or report_urls leaves its field
     * null. tracking maps each key to its array of URLs.
     */
    private static AdInfo parse(JSONObject json) throws JSONException {
        AdInfo ad = new AdInfo();
        ad.adId = json.getString("ad_id");
        ad.requestId = json.optString("request_id");
        ad.placementId = json.optString("placement_id");
        ad.videoUrl = json.getString("video_url");
        ad.expireTime = json.getLong("expire_time");
        ad.minPlayTime = json.optDouble("min_play_time", 0);
        JSONObject tracking = json.optJSONObject("tracking");
        if (tracking != null) {
            ad.trackingUrls = new HashMap<>();
            for (Iterator<String> keys = tracking.keys(); keys.hasNext(); ) {
                String key = keys.next();
                ad.trackingUrls.put(key, strings(tracking.getJSONArray(key)));
            }
        }
        JSONArray reports = json.optJSONArray("report_urls");
        if (reports != null) {
            ad.reportUrls = strings(reports).toArray(new String[0]);
        }
        ad.pageType = json.optString("page_type");
        ad.pageContent = json.optString("page_content");
        ad.endPage = json.optString("end_page");
        ad.appName = json.optString("app_name");
        ad.packageName = json.optString("package_name");
        ad.appId = json.optString("app_id");
        ad.downloadUrl = json.optString("download_url");
        return ad;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    @Override
    public void onStart(int taskId) {
        // Forwarded for any task id, unlike completion.
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onProgress(int taskId, float total, float current) {
        if (listener != null) {
            listener.onProgress(total, current);
        }
    }

    @Override
    public void onComplete(int taskId, String filePath) {
        // Ignores completions of other tasks; since loadingAd is cleared below, a repeated
        // completion for the same id is ignored as well.
        if (loadingAd == null || loadingAd.id != taskId) {
            return;
        }
        // The local file path replaces the remote url in the object and in storage, so getAdInfo's
        // fallback also points at the cached file.
        loadingAd.videoUrl = filePath;
        DownloadManager.getInstance(context).updateAdVideo(loadingAd.id, filePath);
        adInfo = loadingAd;
        loadingAd = null;
        VideoEventHub.getInstance().notifyVideoAvailable(VideoState.VideoStateFinishedCache);
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onFail(int taskId, String url) {
        if (listener != null) {
            listener.onError(url);
        }
    }
}
