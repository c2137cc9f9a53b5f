// Stand-in for the Toutiao ad SDK (an ad service no registry serves, not rebuilt): only what the game
// calls, with a reward video that loads, caches and plays through to close on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The stand-in needs no permission beyond the app's INTERNET. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
