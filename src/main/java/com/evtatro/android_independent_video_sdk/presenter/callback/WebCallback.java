/*
 * Calls a presenter makes on the web screen: replay, orientation, loading HTML or a URL, closing,
 * and opening a browser.
 */
package com.evtatro.android_independent_video_sdk.presenter.callback;

/**
 * 网页页面: WebViewPresenter 通过它控制 WebFragment
 */
public interface WebCallback {
    void replay();

    void requestOrientation(int orientation);

    void loadHtml(String html);

    void closePage();

    void loadUrl(String url);

    void openInBrowser(String url);
}
