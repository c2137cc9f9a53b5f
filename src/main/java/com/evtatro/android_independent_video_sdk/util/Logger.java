/*
 * Writes info-level log lines under the shared SDK tag, or under a caller's tag with logTagged.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {
    private static final String TAG = "IndependentVideoSDK";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg, String value) {
        // No separator is inserted, so msg carries its own, as "SdkManager getServerUrl:" does.
        Log.i(TAG, msg + value);
    }

    public static void logTagged(String tag, String msg) {
        Log.i(tag, msg);
    }
}
