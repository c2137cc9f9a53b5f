/*
 * A ViewPager that ignores drags, so pages change only from code.
 */
package com.evtatro.android_independent_video_sdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 视频页与网页之间的切换只由代码完成, 不响应滑动
 */
public class VideoViewPager extends ViewPager {

    public VideoViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // false lets touches pass to the child pages instead of starting a swipe.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches reaching the pager are not consumed, so dragging never scrolls it.
        return false;
    }
}
