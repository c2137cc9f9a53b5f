/*
 * Converts dp to whole pixels, rounding to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5
 * px.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
