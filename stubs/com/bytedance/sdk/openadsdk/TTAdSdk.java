// Stand-in for the Toutiao ad SDK (an ad service no registry serves, not rebuilt): only what the game
// calls, with a reward video that loads, caches and plays through to close on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** The SDK's entry: init with the app id, then its ad manager. */
public class TTAdSdk {
    private static TTAdManager manager;

    /**
     * The context and app id are ignored here, whereas the SDK uses them to set itself up.
     */
    public static synchronized void init(Context context, String appId) {
        if (manager == null) {
            manager = new TTAdManager();
        }
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
