package com.evtatro.android_independent_video_sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtatro.android_independent_video_sdk.SdkTestSupport;
import com.evtatro.android_independent_video_sdk.playback.VideoEventHub;
import com.evtatro.android_independent_video_sdk.widget.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IndependentVideoActivityTest extends SdkTestSupport {
    private ActivityController<IndependentVideoActivity> controller;
    private VideoPlayerView videoView;
    private ShadowVideoView video;
    private MediaPlayer player = new MediaPlayer();

    @Before
    public void openScreen() throws Exception {
        VideoEventHub.getInstance().addListener(hostListener());
        controller = Robolectric.buildActivity(IndependentVideoActivity.class).setup();
        videoView = find(controller.get().getWindow().getDecorView(), VideoPlayerView.class);
        video = shadowOf(videoView);
    }

    private void waitForVideo() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.getVideoPath() != null;
            }
        });
    }

    private void play() throws Exception {
        waitForVideo();
        video.setDuration(3000);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        player.setDataSource(video.getVideoPath());
        video.getOnPreparedListener().onPrepared(player);
    }

    /** the video page's views in the order the fragment adds them: video, ring, close, mute */
    private View child(int index) {
        return ((ViewGroup) videoView.getParent()).getChildAt(index);
    }

    @Test
    public void requestsCachesPlaysReportsAndShowsTheEndPage() throws Exception {
        play();
        assertTrue(video.getVideoPath().endsWith("ad.mp4"));
        assertTrue(events.contains("VideoStateFinishedCache"));
        assertTrue(events.contains("willPresent"));
        View close = child(2);
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        video.getOnCompletionListener().onCompletion(player);
        assertTrue(events.contains("complete"));
        WebView web = find(controller.get().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("感谢观看"));
        for (String report : new String[] {"event=start", "phase=start", "phase=min", "/track?at=2000",
                "/track?at=show", "phase=finish", "event=complete", "type=1&", "type=4&"}) {
            waitForReport(report);
        }
    }
}
