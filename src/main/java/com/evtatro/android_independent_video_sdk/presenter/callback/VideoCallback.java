/*
 * Calls a presenter makes on the video screen: close button, playback, loading progress, errors
 * and a can-play check.
 */
package com.evtatro.android_independent_video_sdk.presenter.callback;

/**
 * 视频页面: IndependentVideoPresenter 通过它控制 VideoFragment
 */
public interface VideoCallback {
    void showCloseButton();

    void playVideo(String videoPath);

    void showLoadingProgress(String message, int progress);

    void showError(String errorMessage);

    boolean canPlay();
}
