/*
 * Drives the web page shown with a video ad. The constructor registers the presenter with
 * VideoEventHub. When the video starts it loads the ad's page, and when the video completes or
 * closes it loads the ad's endPage. The WebViewClient from createClient sends link clicks through
 * interceptUrl, which maps the custom hosts videoclose, replay, store, outapp and inapp to
 * WebCallback actions and reports, and lets any other URL load normally. unregister must be called
 * to stop events, because the hub keeps the presenter registered.
 */
package com.evtatro.android_independent_video_sdk.presenter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtatro.android_independent_video_sdk.VideoListener;
import com.evtatro.android_independent_video_sdk.VideoState;
import com.evtatro.android_independent_video_sdk.manager.AdManager;
import com.evtatro.android_independent_video_sdk.manager.DownloadController;
import com.evtatro.android_independent_video_sdk.manager.data.DownloadManager;
import com.evtatro.android_independent_video_sdk.download.ui.DownloadLauncher;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.model.DownloadTask;
import com.evtatro.android_independent_video_sdk.playback.VideoEventHub;
import com.evtatro.android_independent_video_sdk.presenter.callback.WebCallback;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewPresenter implements VideoListener {

    private WebCallback listener;
    /**
     * Fetched lazily from AdManager in videoWillPresent; the store, outapp and completion paths
     * assume this has already happened.
     */
    private AdInfo adInfo = null;
    private Activity activity;

    public WebViewPresenter(Activity activity, WebCallback webPresenterView) {
        this.activity = activity;
        this.listener = webPresenterView;
        VideoEventHub.getInstance().addListener(this);
    }

    /**
     * After a replay link has been followed, the next completion skips the click and complete
     * reports.
     */
    private boolean replayed = false;

    public class UrlInterceptClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from loading the URL itself.
            return interceptUrl(null, url);
        }
    }

    public UrlInterceptClient createClient() {
        return new UrlInterceptClient();
    }

    //拦截网页中的自定义跳转
    private boolean interceptUrl(Uri uri, String url) {
        // A non-empty url string replaces the uri argument; with an empty url, the uri passed in
        // is used.
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        String host = uri.getHost();

        Logger.log("dealWebViewClientRequest host:" + host);

        if ( "videoclose".equals(host) ) {
            Logger.log("intercept web request : videoclose");
            listener.closePage();
            return true;
        }
        if ( "replay".equals(host) ) {
            //重播后不再汇报点击
            Logger.log("intercept web request : replay");
             replayed = true;
            listener.replay();
            return true;
        }
        //下载
        if ( "store".equals(host) ) {
            //汇报下载
            DownloadController.getInstance(activity).reportDownload(adInfo.adId, adInfo.requestId);
            Logger.log("intercept web request : store :"+adInfo.appName+":"+adInfo.packageName+":"+uri.toString());
            // The file_url parameter is decoded once more after Uri's own decoding, then stored as
            // the ad's downloadUrl.
            String fileUrl = uri.getQueryParameter("file_url");
            try {
                fileUrl = URLDecoder.decode(fileUrl, "utf-8");
                adInfo.downloadUrl = fileUrl;
                Logger.log("dealWebViewClientRequest" + fileUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Posted to the UI thread after downloadUrl is set, so startDownload sees the decoded
            // URL.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownloadLauncher.getInstance(activity).startDownload(adInfo);
                }
            });
            return true;
        }

        //外部浏览器打开
        if ( "outapp".equals(host) ) {
            DownloadController.getInstance(activity).reportOutApp(adInfo.adId, adInfo.requestId);
            Logger.log("intercept web request : outapp");
            String link = uri.getQueryParameter("url");

            // The link opens in the browser whatever the download mode is.
            listener.openInBrowser(link);

            String mode = uri.getQueryParameter("download");
            // With download=1 and a non-empty package, a DownloadTask with status 1 and a creation
            // time in seconds is stored.
            if ( "1".equals(mode)) {
                    String packageName = uri.getQueryParameter("package");
                    if (!TextUtils.isEmpty(packageName)) {
                        //下载任务入库
                        DownloadTask task = new DownloadTask();
                        task.packageName = packageName;
                        task.status = 1;
                        task.createTime = System.currentTimeMillis() / 1000;
                        DownloadManager.getInstance(activity).addTask(task);
                }
            }
            return true;
        }

        if ( "inapp".equals(host) ) {
            Logger.log("intercept web request : inapp");
            String link = uri.getQueryParameter("url");

            listener.loadUrl(link);

            return true;
        }
        // Hosts that are not recognized return false, so the WebView loads the URL itself.
        return false;
    }

    @Override
    public void videoWillPresent() {
        if (adInfo == null) {
            adInfo = AdManager.getInstance(activity).getAdInfo();
        }

        Logger.log("wvpresenter videoWillPresent " + adInfo.pageType);
        // 获取web页面数据
        if ("html".equals(adInfo.pageType)) {
            listener.loadHtml(adInfo.pageContent);
        } else if ("url".equals(adInfo.pageType)) {
            listener.loadUrl(adInfo.pageContent);
        }
    }

    @Override
    public void videoCompletePlay() {
        Logger.log("wvpresenter videoCompletePlay");
        // Click and complete reports go out only if no replay has happened.
        if ( !replayed ) {
            //点击汇报
            reportClick();
            DownloadController.getInstance(activity).reportComplete(adInfo.adId, adInfo.requestId);
        }

        // Requires adInfo to have been set by an earlier videoWillPresent.
        listener.loadHtml(adInfo.endPage);
    }


    //汇报点击
    private void reportClick() {
        Logger.log("@@@---\u6c47\u62a5\u70b9\u51fb", "-------------");
        if ( adInfo.reportUrls != null && adInfo.reportUrls.length > 0 ) {
            for (String url : adInfo.reportUrls) {
                Logger.log("@@@---\u6c47\u62a5\u70b9\u51fb\uff0curl=",url);
                DownloadController.getInstance(activity).sendReport(url, null);
            }
        }
    }

    @Override
    public void videoDidClosed() {
        Logger.log("wvpresenter videoDidClosed");
        // Closing before any ad was fetched does nothing.
        if (adInfo == null) {
            return;
        }
        listener.loadHtml(adInfo.endPage);
    }

    @Override
    public void videoDidFinishLoad(boolean success) {
        Logger.log("wvpresenter videoDidFinishLoad---------------------------------------");
    }

    @Override
    public void videoDidLoadError(String msg) {
        Logger.log("wvpresenter videoDidLoadError");
    }

    @Override
    public void videoDidStartLoad() {
        Logger.log("wvpresenter videoDidStartLoad");
    }

    @Override
    public void videoPlayError(String msg) {
        Logger.log("wvpresenter videoPlayError");
    }

    @Override
    public void videoVailable(VideoState state) {
        Logger.log("wvpresenter videoVailable :" + state.name());
    }

    public void unregister() {
        VideoEventHub.getInstance().removeListener(this);
    }
}
