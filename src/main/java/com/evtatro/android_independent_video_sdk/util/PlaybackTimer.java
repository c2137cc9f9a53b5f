/*
 * Only passes total and interval to CountDownTimer; subclasses supply onTick and onFinish, and
 * nothing runs until start() is called.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.os.CountDownTimer;

/**
 * 播放倒计时: 每隔 interval 毫秒回调 onTick(剩余毫秒), 结束时回调 onFinish
 */
public abstract class PlaybackTimer extends CountDownTimer {
    public PlaybackTimer(long millis, long interval) {
        super(millis, interval);
    }
}
