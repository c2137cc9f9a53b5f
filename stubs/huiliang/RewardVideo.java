// Stand-in for the HuiLiang ad SDK's reward video (an ad service, not rebuilt; no file names its
// real classes): load, then show a video that plays for PLAY_MILLIS and closes, with one listener
// called on the main thread. While videoFails is set (a run or test sets it), the video fails to play.
package huiliang;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardVideo {
    public static final long PLAY_MILLIS = 3000;
    public static volatile boolean videoFails;

    public interface Listener {
        void onLoaded();

        void onVideoComplete();

        void onVideoError(String message);

        void onClose();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private boolean loaded;

    public RewardVideo(String unitId, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onLoaded();
            }
        });
    }

    /** Plays the loaded video; without one, or while videoFails is set, it reports a video error. */
    public void show(Activity activity) {
        if (!loaded || videoFails) {
            listener.onVideoError(loaded ? "video failed" : "no video loaded");
            return;
        }
        loaded = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onClose();
            }
        }, PLAY_MILLIS);
    }
}
