// Stand-in for the Toutiao ad SDK (an ad service no registry serves, not rebuilt): only what the game
// calls, with a reward video that loads, caches and plays through to close on the main thread.
// downloadTapped stands for the viewer tapping the ad's download bar while the video plays: the ad's
// advertised app is then reported as downloading to the kept download listener, then as finished, or
// as failed while downloadFails is also set. closedEarly stands for the viewer closing the video
// before it ends.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A loaded reward video. Shown, it plays for PLAY_MILLIS and closes; while videoFails is set
 * (a run or test sets it), its video fails to play instead.
 */
public class TTRewardVideoAd {
    public static final long PLAY_MILLIS = 3000;
    public static volatile boolean videoFails;
    public static volatile boolean downloadTapped;
    public static volatile boolean downloadFails;
    public static volatile boolean closedEarly;

    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * The activity is ignored and nothing is put on screen, while the SDK's showRewardVideoAd
     * opens its own full-screen player; the download events below also fire at once, before
     * playback starts.
     */
    public void showRewardVideoAd(Activity activity) {
        listener.onAdShow();
        if (videoFails) {
            listener.onVideoError();
            return;
        }
        if (downloadTapped) {
            downloadListener.onDownloadActive(1024, 512, "app.apk", "app");
            if (downloadFails) {
                downloadListener.onDownloadFailed(1024, 512, "app.apk", "app");
            } else {
                downloadListener.onDownloadFinished(1024, "app.apk", "app");
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!closedEarly) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
                }
                listener.onAdClose();
            }
        }, PLAY_MILLIS);
    }
}
