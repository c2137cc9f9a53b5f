/*
 * Callbacks for an ad video's load start, error and finish, its cached state, presentation, play
 * error, closing and completion.
 */
package com.evtatro.android_independent_video_sdk;

/**
 * 视频加载、播放事件的监听器(由 VideoEventHub 回调)
 */
public interface VideoListener {
    void videoDidStartLoad();

    void videoDidLoadError(String msg);

    void videoVailable(VideoState state);

    void videoDidFinishLoad(boolean success);

    void videoPlayError(String msg);

    void videoWillPresent();

    void videoDidClosed();

    void videoCompletePlay();
}
