/*
 * Checks the game activity's three ad helpers end to end by the JavaScript each run finally
 * evaluates: window.successFunc, cancelFunc or loadedFunc. launch(), scriptCount() and
 * waitForScript() come from GameStartTest; each step takes scriptCount() first so waitForScript
 * only looks at scripts evaluated after that mark. started() takes the intent the app started,
 * checks its target class and builds that activity from it. Static switches on RewardVideo,
 * TTRewardVideoAd and TTAdNative change how those ads behave, and each is reset in a finally block
 * so a failed assertion cannot carry it into the next step or test.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameStartTest.launch;
import static org.cocos2dx.javascript.GameStartTest.scriptCount;
import static org.cocos2dx.javascript.GameStartTest.waitForScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evtatro.android_independent_video_sdk.SdkTestSupport;
import com.evtatro.android_independent_video_sdk.view.IndependentVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import huiliang.RewardVideo;

@RunWith(RobolectricTestRunner.class)
public class GameAdsTest extends SdkTestSupport {

    /** launches the activity the app started, as the system does */
    private static Activity started(AppActivity app, Class<? extends Activity> type) {
        Intent intent = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the app's intent gives the activity the extras the app put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void domobVideoOpensTheAdScreenAndReportsCompletion() throws Exception {
        AppActivity app = launch();
        int from = scriptCount();
        DomobAdUtil.initDomobVideo();
        DomobAdUtil.showVideoAd();
        Activity screen = started(app, IndependentVideoActivity.class);
        playIn(screen);
        // 3000 ms of looper time pass before completion is fired on the player view, which should
        // end in successFunc; a player error on the second run should end in cancelFunc instead.
        idleFor(3000);
        shadowOf(find(screen.getWindow().getDecorView(), android.widget.VideoView.class)).getOnCompletionListener().onCompletion(player);
        waitForScript(from, "window.successFunc()");

        from = scriptCount();
        DomobAdUtil.showVideoAd();
        Activity again = started(app, IndependentVideoActivity.class);
        playIn(again);
        shadowOf(find(again.getWindow().getDecorView(), android.widget.VideoView.class)).getOnErrorListener().onError(player, 1, 0);
        waitForScript(from, "window.cancelFunc()");
    }

    @Test
    public void huiliangRewardVideo() throws Exception {
        launch();
        int from = scriptCount();
        HuiLiangAdUtil.initHuiLiangbVideo();
        // Draining the looper lets the work init posted run before the ad is shown.
        shadowOf(Looper.getMainLooper()).idle();
        HuiLiangAdUtil.showVideoAd();
        // Advancing by the ad's own PLAY_MILLIS lets the video play to the end.
        idleFor(RewardVideo.PLAY_MILLIS);
        waitForScript(from, "window.successFunc()");

        from = scriptCount();
        RewardVideo.videoFails = true;
        try {
            HuiLiangAdUtil.showVideoAd();
        } finally {
            RewardVideo.videoFails = false;
        }
        // When the video fails, cancelFunc must come and successFunc must not appear among the
        // scripts since the mark.
        assertFalse(waitForScript(from, "window.cancelFunc()").contains("window.successFunc()"));
    }

    @Test
    public void toutiaoRewardVideoAndBanner() throws Exception {
        AppActivity app = launch();
        int from = scriptCount();
        ToutiaoAdUtil.initToutiaoVideo();
        ToutiaoAdUtil.showVideoAd();
        Activity video = started(app, ToutiaoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Playing out PLAY_MILLIS finishes the activity and ends in successFunc.
        idleFor(TTRewardVideoAd.PLAY_MILLIS);
        assertTrue(video.isFinishing());
        waitForScript(from, "window.successFunc()");

        from = scriptCount();
        TTRewardVideoAd.videoFails = true;
        try {
            ToutiaoAdUtil.showVideoAd();
            video = started(app, ToutiaoActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TTRewardVideoAd.videoFails = false;
        }
        assertTrue(video.isFinishing());
        waitForScript(from, "window.cancelFunc()");

        from = scriptCount();
        // Closing early must finish the activity with cancelFunc and no successFunc, even after
        // the full play time passes.
        TTRewardVideoAd.closedEarly = true;
        try {
            ToutiaoAdUtil.showVideoAd();
            video = started(app, ToutiaoActivity.class);
            idleFor(TTRewardVideoAd.PLAY_MILLIS);
        } finally {
            TTRewardVideoAd.closedEarly = false;
        }
        assertTrue(video.isFinishing());
        assertFalse(waitForScript(from, "window.cancelFunc()").contains("window.successFunc()"));

        from = scriptCount();
        // With no fill the activity still finishes and cancelFunc is evaluated.
        TTAdNative.noFill = true;
        try {
            ToutiaoAdUtil.showVideoAd();
            video = started(app, ToutiaoActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TTAdNative.noFill = false;
        }
        assertTrue(video.isFinishing());
        waitForScript(from, "window.cancelFunc()");

        ToutiaoAdUtil.showTTBanner();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner is expected as the last child of the content view's first child; hiding must
        // detach it.
        ViewGroup surface = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        TextView banner = (TextView) surface.getChildAt(surface.getChildCount() - 1);
        assertEquals("广告", banner.getText().toString());
        ToutiaoAdUtil.hideTTBanner();
        assertNull(banner.getParent());
    }

    @Test
    public void toutiaoAdDownloadReachesJs() throws Exception {
        AppActivity app = launch();
        ToutiaoAdUtil.initToutiaoVideo();
        // With downloadTapped the ad is expected to report loadedFunc and keep its activity open;
        // adding downloadFails finishes it with cancelFunc.
        TTRewardVideoAd.downloadTapped = true;
        try {
            int from = scriptCount();
            ToutiaoAdUtil.showVideoAd();
            Activity video = started(app, ToutiaoActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            waitForScript(from, "window.loadedFunc()");
            assertFalse(video.isFinishing());

            from = scriptCount();
            TTRewardVideoAd.downloadFails = true;
            ToutiaoAdUtil.showVideoAd();
            video = started(app, ToutiaoActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(video.isFinishing());
            waitForScript(from, "window.cancelFunc()");
        } finally {
            TTRewardVideoAd.downloadTapped = false;
            TTRewardVideoAd.downloadFails = false;
        }
    }
}
