package com.evtatro.android_independent_video_sdk;

/**
 * 视频状态
 */
public enum VideoState {
    /** 广告视频已缓存完成, 可以播放 **/
    VideoStateFinishedCache
}
