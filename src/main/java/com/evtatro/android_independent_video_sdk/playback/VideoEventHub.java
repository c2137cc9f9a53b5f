/*
 * Fans video load and playback events out to every registered VideoListener. Presenters add
 * themselves with addListener. Each notify method then calls the matching callback on every
 * listener, synchronously on the caller's thread, in the order the listeners were added. The hub
 * keeps strong references, so a listener stays registered and reachable until removeListener is
 * called.
 */
package com.evtatro.android_independent_video_sdk.playback;

import com.evtatro.android_independent_video_sdk.VideoListener;
import com.evtatro.android_independent_video_sdk.VideoState;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频事件广播管理器(用于广播视频的加载、播放情况)
 */

public class VideoEventHub {

    private static VideoEventHub instance;

    private VideoEventHub() {
    }

    public static VideoEventHub getInstance() {
        if (instance == null) {
            instance = new VideoEventHub();
        }
        return instance;
    }

    /**
     * Duplicates are allowed: a listener added twice gets every event twice, and one
     * removeListener call drops only one occurrence.
     */
    private List<VideoListener> listeners = new ArrayList<VideoListener>();

    public void removeListener(VideoListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void addListener(VideoListener listener) {
        // The list is created at its declaration, so this branch is only a guard.
        if (listeners == null) {
            listeners = new ArrayList<VideoListener>();
        }
        listeners.add(listener);
    }

    public void notifyStartLoad() {
        for (VideoListener listener : listeners) {
            listener.videoDidStartLoad();
        }
    }

    public void notifyLoadError(String msg) {
        for (VideoListener listener : listeners) {
            listener.videoDidLoadError(msg);
        }
    }

    /**
     * Passes the VideoState through unchanged, and each listener decides which states matter. For
     * example, the video presenter acts only on VideoStateFinishedCache.
     */
    public void notifyVideoAvailable(VideoState state) {
        for (VideoListener listener : listeners) {
            listener.videoVailable(state);
        }
    }

    /**
     * Always reports success as true; nothing in this hub passes false.
     */
    public void notifyFinishLoad() {
        for (VideoListener listener : listeners) {
            listener.videoDidFinishLoad(true);
        }
    }

    public void notifyPlayError(String msg) {
        for (VideoListener listener : listeners) {
            listener.videoPlayError(msg);
        }
    }

    public void notifyWillPresent() {
        for (VideoListener listener : listeners) {
            listener.videoWillPresent();
        }
    }

    public void notifyClosed() {
        for (VideoListener listener : listeners) {
            listener.videoDidClosed();
        }
    }

    public void notifyCompletePlay() {
        for (VideoListener listener : listeners) {
            listener.videoCompletePlay();
        }
    }
}
