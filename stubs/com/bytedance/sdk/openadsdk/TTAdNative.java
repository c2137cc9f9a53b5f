// Stand-in for the Toutiao ad SDK (an ad service no registry serves, not rebuilt): only what the game
// calls, with a reward video that loads, caches and plays through to close on the main thread.
// noFill stands for a load that fails (no network or no ad to fill the slot): onError instead.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads ads; every callback comes on the main thread. */
public class TTAdNative {
    public static volatile boolean noFill;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    listener.onError(20001, "no ad fill");
                    return;
                }
                // Loaded and cached are reported together in one task here, whereas the SDK
                // reports cached only once the video has downloaded.
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            }
        });
    }

    /**
     * The slot is never read here, whereas the SDK requests the banner for its code id.
     */
    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBannerAdLoad(new TTBannerAd(context));
            }
        });
    }
}
