/*
 * Sends ad events to the ad server and requests monitoring URLs through RequestManager. Each
 * report method gets a FormRequest from event(), which points at the SdkManager server URL plus
 * "report" and adds the event name and ad_id. It then adds request_id (or placement_id for cancel
 * and open) and executes the request. Event requests carry no callback, so their responses and
 * failures are dropped; only sendReport passes a result on to its caller.
 */
package com.evtatro.android_independent_video_sdk.manager;

import android.content.Context;

import com.a.request.RequestManager;
import com.a.request.form.FormRequest;
import com.toolkit.request.Callback;

/**
 * 向广告服务器汇报广告事件, 以及向监播地址发送汇报
 */
public class DownloadController {
    private static DownloadController instance;
    private Context context;

    private DownloadController(Context context) {
        // The application context is kept because the static instance outlives any Activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later arguments are ignored once the instance
     * exists.
     */
    public static synchronized DownloadController getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadController(context);
        }
        return instance;
    }

    private FormRequest event(String event, String adId) {
        // The server URL is read again for every event, and "report" is appended directly, which
        // relies on that URL ending in "/".
        return new FormRequest().setUrl(SdkManager.getInstance(context).getServerUrl() + "report")
                .addParam("event", event).addParam("ad_id", adId);
    }

    private void report(String event, String adId, String requestId) {
        RequestManager.getInstance().execute(event(event, adId).addParam("request_id", requestId));
    }

    private void reportPlacement(String event, String adId, String placementId) {
        RequestManager.getInstance().execute(event(event, adId).addParam("placement_id", placementId));
    }

    public void reportStart(String adId, String requestId) {
        report("start", adId, requestId);
    }

    public void reportPlay(String adId, String requestId, String phase, double playTime) {
        // playTime goes out through String.valueOf(double), so 1500 is sent as "1500.0".
        RequestManager.getInstance().execute(event("play", adId).addParam("request_id", requestId)
                .addParam("phase", phase).addParam("play_time", String.valueOf(playTime)));
    }

    public void reportPause(String adId, String requestId) {
        report("pause", adId, requestId);
    }

    public void reportResume(String adId, String requestId) {
        report("resume", adId, requestId);
    }

    public void reportStop(String adId, String requestId) {
        report("stop", adId, requestId);
    }

    public void reportBackground(String adId, String requestId) {
        report("background", adId, requestId);
    }

    public void reportComplete(String adId, String requestId) {
        report("complete", adId, requestId);
    }

    public void reportDownload(String adId, String requestId) {
        report("download", adId, requestId);
    }

    public void reportOutApp(String adId, String requestId) {
        report("outapp", adId, requestId);
    }

    public void reportCancel(String adId, String placementId) {
        reportPlacement("cancel", adId, placementId);
    }

    public void reportOpen(String adId, String placementId) {
        reportPlacement("open", adId, placementId);
    }

    /** 向监播地址发送汇报 **/
    public void sendReport(String url, Callback callback) {
        // No parameters are added; the URL is requested as given, and the callback receives a
        // String body on success or a Result on failure.
        RequestManager.getInstance().execute(new FormRequest().setUrl(url).setCallback(callback));
    }
}
