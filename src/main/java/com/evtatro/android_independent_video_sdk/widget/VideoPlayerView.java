/*
 * A VideoView that takes all the space its parent offers.
 */
package com.evtatro.android_independent_video_sdk.widget;

import android.content.Context;
import android.widget.VideoView;

/**
 * 播放广告视频的 VideoView, 铺满父布局
 */
public class VideoPlayerView extends VideoView {

    public VideoPlayerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 uses the spec's size for EXACTLY and AT_MOST, skipping VideoView's
        // aspect-ratio fitting; UNSPECIFIED gives 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
