/*
 * Runs IndependentVideoActivity against the local ad server and checks playback, timed UI, reports
 * and the end page's links. open() registers the host listener, starts the activity and finds its
 * VideoPlayerView and shadow; play() also calls playIn to start playback. child() reaches the
 * video page's views by position, idleFor() moves the main looper clock so delayed UI runs, web()
 * and endPage() read the WebView showing the end page, and confirm() accepts a dialog once one
 * exists. Reports are checked by substring with waitForReport, so their order is not tested.
 */
package com.evtatro.android_independent_video_sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtatro.android_independent_video_sdk.SdkTestSupport;
import com.evtatro.android_independent_video_sdk.download.service.DownloadManager;
import com.evtatro.android_independent_video_sdk.download.service.core.util.DownloadUtils;
import com.evtatro.android_independent_video_sdk.playback.VideoEventHub;
import com.evtatro.android_independent_video_sdk.widget.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IndependentVideoActivityTest extends SdkTestSupport {
    private ActivityController<IndependentVideoActivity> controller;
    private VideoPlayerView videoView;
    private ShadowVideoView video;

    private void open() {
        VideoEventHub.getInstance().addListener(hostListener());
        controller = Robolectric.buildActivity(IndependentVideoActivity.class).setup();
        videoView = find(controller.get().getWindow().getDecorView(), VideoPlayerView.class);
        video = shadowOf(videoView);
    }

    private void play() throws Exception {
        open();
        playIn(controller.get());
    }

    /** the video page's views in the order the fragment adds them: video, ring, close, mute */
    private View child(int index) {
        // Depends on that order: index 2 is the close button and 3 the mute button, so a view
        // added before them shifts every index.
        return ((ViewGroup) videoView.getParent()).getChildAt(index);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private WebView web() {
        return find(controller.get().getWindow().getDecorView(), WebView.class);
    }

    private String endPage() {
        return shadowOf(web()).getLastLoadDataWithBaseURL().data;
    }

    /** presses the dialog's positive button, as the user does */
    private void confirm() throws Exception {
        // The dialog can appear only after background work finishes, so this polls until one
        // exists before clicking.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsCachesPlaysReportsAndShowsTheEndPage() throws Exception {
        play();
        assertTrue(video.getVideoPath().endsWith("ad.mp4"));
        assertTrue(events.contains("VideoStateFinishedCache"));
        assertTrue(events.contains("willPresent"));
        // The close button stays hidden at first and shows once 1200 ms of looper time has passed.
        View close = child(2);
        assertEquals(View.GONE, close.getVisibility());
        idleFor(1200);
        assertEquals(View.VISIBLE, close.getVisibility());
        idleFor(2000);
        // Completion is triggered by calling the shadow's completion listener directly with
        // player; it should raise complete and load the end page.
        video.getOnCompletionListener().onCompletion(player);
        assertTrue(events.contains("complete"));
        assertTrue(endPage().contains("感谢观看"));
        for (String report : new String[] {"event=start", "phase=start", "phase=min", "/track?at=2000",
                "/track?at=show", "phase=finish", "event=complete", "type=1&", "type=4&"}) {
            waitForReport(report);
        }
    }

    @Test
    public void closingEarlyCountsAsCompletion() throws Exception {
        play();
        idleFor(1200);
        // Closing once the button has appeared still counts as completion: the end page loads, the
        // video pauses and a stop report is sent.
        child(2).performClick();
        assertTrue(events.contains("complete"));
        assertTrue(endPage().contains("感谢观看"));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        waitForReport("event=stop");
    }

    @Test
    public void muteButtonTogglesTheVolume() throws Exception {
        open();
        // Mute is pressed before playback starts, and the volume of 0 after playIn shows the state
        // is applied to the player when it starts; each later press flips it.
        child(3).performClick();
        playIn(controller.get());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        child(3).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        child(3).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
    }

    @Test
    public void pauseAndResumeKeepThePosition() throws Exception {
        play();
        videoView.seekTo(1500);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        waitForReport("event=pause");
        assertFalse(server.reports().toString().contains("event=resume"));
        // While paused, 3000 ms of looper time pass without the close button appearing, so its
        // delay does not advance during a pause.
        idleFor(3000);
        assertEquals(View.GONE, child(2).getVisibility());
        controller.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Resume restarts the video at the 1500 ms position seeked before the pause.
        assertEquals(1500, videoView.getCurrentPosition());
        waitForReport("event=resume");
    }

    @Test
    public void webPageLinks() throws Exception {
        play();
        WebViewClient client = shadowOf(web()).getWebViewClient();
        String page = "http://127.0.0.1:18960/page";
        String link = URLEncoder.encode(page, "utf-8");

        assertTrue(client.shouldOverrideUrlLoading(web(), "video://inapp?url=" + link));
        assertEquals(page, shadowOf(web()).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(web(), "video://outapp?url=" + link + "&download=1&package=com.adserver.sampleapp"));
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(controller.get().getDatabasePath("independent_video.db").getPath(), null, 0);
        Cursor task = db.rawQuery("select status from task where package_name=?", new String[] {"com.adserver.sampleapp"});
        assertTrue(task.moveToFirst());
        assertEquals(1, task.getInt(0));
        db.close();
        waitForReport("event=outapp");

        // A plain http link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web(), page));

        // Playback is moved off the start before replay, so the position of 0 afterwards shows
        // replay seeks back to the beginning.
        child(2).performClick();
        videoView.seekTo(2000);
        assertTrue(client.shouldOverrideUrlLoading(web(), "video://replay"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(0, videoView.getCurrentPosition());

        assertTrue(client.shouldOverrideUrlLoading(web(), "video://videoclose"));
        confirm();
        assertTrue(controller.get().isFinishing());
        assertTrue(events.contains("closed"));
    }

    @Test
    public void storeLinkDownloadsTheApkAndPromptsTheInstall() throws Exception {
        play();
        DownloadManager.getInstance(controller.get()).registerListener(recorder());
        String apk = URLEncoder.encode("http://127.0.0.1:18960/files/sample.apk", "utf-8");
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "video://store?file_url=" + apk));
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        final ShadowApplication app = shadowOf(controller.get().getApplication());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.peekNextStartedActivity() != null;
            }
        });
        Intent install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The recorded events follow the task from saveTask through start and progress to
        // completeTask, and the whole 555-byte file lands in the download directory.
        assertTrue(events.contains("saveTask 1"));
        assertTrue(events.contains("start 2"));
        assertTrue(events.contains("progress 555/555 2"));
        assertTrue(events.contains("completeTask 4"));
        File file = new File(DownloadUtils.getDownloadDir(controller.get()), "sample.apk");
        assertEquals(555, file.length());
        waitForReport("event=download");
    }

    @Test
    public void expiredAdIsRequestedAgain() throws Exception {
        // A negative expiry makes the served ad already expired, so open() is expected to request
        // again; expiry is reset only after that request's type=3 report so playIn gets a valid
        // ad.
        server.expireIn = -10;
        open();
        waitForReport("type=3&");
        server.expireIn = 3600;
        playIn(controller.get());
    }

    @Test
    public void failedVideoDownloadShowsTheError() throws Exception {
        // Both a missing video and an ad answer without content end in an error dialog whose
        // confirmation finishes the activity.
        server.video = "missing.mp4";
        open();
        confirm();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void badAdAnswerShowsTheError() throws Exception {
        server.answer = "{\"ad\":{}}";
        open();
        confirm();
        assertTrue(controller.get().isFinishing());
    }
}
