/*
 * Base class for SDK tests. Reflection clears each listed singleton's static instance field and
 * empties the TaskCache and FileProvider static maps. StatFs is given free space and AdServer is
 * started on its fixed port, then stopped after the test. Helpers run the main looper until a
 * condition holds, wait for a report to reach the server, act as the media player for the cached
 * video and find views by type. Two listeners append readable strings to events. Both write to the
 * same list, so a test can assert the order of hub and download callbacks together.
 */
package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import com.evtatro.android_independent_video_sdk.download.service.TaskCache;
import com.evtatro.android_independent_video_sdk.download.service.core.error.DownloadErrorCode;
import com.evtatro.android_independent_video_sdk.download.service.core.listener.TaskStateListener;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.widget.VideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import adserver.AdServer;

/**
 * Starts the ad server stand-in for each test, forgets the SDK's singletons and caches (Robolectric
 * gives each test a new application and data folder), and waits on the main looper for what runs on other threads.
 */
public abstract class SdkTestSupport {
    protected AdServer server;
    /**
     * One entry per callback, such as "startLoad", a VideoState name, or "complete " followed by a
     * task status.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own player.
     */
    protected final MediaPlayer player = new MediaPlayer();

    @Before
    public void startServer() throws Exception {
        // Each class named here, relative to the SDK package, must declare a static field called
        // exactly instance, or getDeclaredField throws and setup fails for every test. A new
        // singleton that must not carry over between tests has to be added here.
        String[] singletons = {"playback.VideoEventHub", "manager.AdManager", "manager.SdkManager",
                "manager.DownloadController", "manager.data.DownloadManager", "storage.PreferenceStore",
                "broadcast.LocalBroadcaster", "download.video.DownloadManager", "download.ui.DownloadLauncher",
                "download.service.DownloadManager", "download.service.DownloadRecordStore"};
        for (String name : singletons) {
            Field field = Class.forName("com.evtatro.android_independent_video_sdk." + name).getDeclaredField("instance");
            field.setAccessible(true);
            // The field is static, so the target is null; the next getInstance builds a fresh
            // object on the new test's application.
            field.set(null, null);
        }
        // Both fields must be static Maps; FileProvider's cache would otherwise keep roots
        // resolved against the previous test's data folder.
        for (Field cache : new Field[] {TaskCache.class.getDeclaredField("tasks"), FileProvider.class.getDeclaredField("sCache")}) {
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        }
        // Registers 100000 blocks total, free and available for the root path, so free-space
        // checks through StatFs see room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        server = new AdServer(AdServer.PORT).start();
    }

    @After
    public void stopServer() {
        // Stopping frees the fixed port for the next test's start.
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give about 10 s; the looper is idled before each check so already
        // posted callbacks have run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the final sleep; a false result fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    protected void waitForReport(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String report : server.reports()) {
                    // A substring match over everything the server received, so a short text can
                    // also match a longer report.
                    if (report.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The media player's part: once the screen has the cached video, it is prepared (3 s long). */
    protected VideoPlayerView playIn(Activity activity) throws Exception {
        // Shadow of the first VideoPlayerView found under the decor view.
        final ShadowVideoView video = shadowOf(find(activity.getWindow().getDecorView(), VideoPlayerView.class));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Non-null once the screen has given the view a video path.
                return video.getVideoPath() != null;
            }
        });
        video.setDuration(3000);
        // Every data source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        // The provider must be set first, since ShadowMediaPlayer looks up media info when
        // setDataSource is called.
        player.setDataSource(video.getVideoPath());
        player.setVolume(1f, 1f); // a new player plays at full volume
        // Calls the listener the screen registered on the view directly, as if preparation had
        // finished, without calling prepare().
        video.getOnPreparedListener().onPrepared(player);
        // Looked up again so the caller gets the view itself rather than its shadow.
        return find(activity.getWindow().getDecorView(), VideoPlayerView.class);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children, returning the first match; null when the tree has
        // none.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A host listener that records the hub's events by name, as the host app registers one. */
    protected VideoListener hostListener() {
        return new VideoListener() {
            public void videoDidStartLoad() { events.add("startLoad"); }
            public void videoDidLoadError(String msg) { events.add("loadError"); }
            // Stores state.name(), so the entry is the constant's name rather than a fixed label.
            public void videoVailable(VideoState state) { events.add(state.name()); }
            public void videoDidFinishLoad(boolean success) { events.add("finishLoad"); }
            public void videoPlayError(String msg) { events.add("playError"); }
            public void videoWillPresent() { events.add("willPresent"); }
            public void videoDidClosed() { events.add("closed"); }
            public void videoCompletePlay() { events.add("complete"); }
        };
    }

    /** A download listener that records each callback with the task's status. */
    protected TaskStateListener recorder() {
        return new TaskStateListener() {
            // Each entry is the callback name, a space and the task's status; errors also carry
            // the code, and progress carries the current and total sizes.
            private void add(String name, DownloadTask task) { events.add(name + " " + task.getStatus()); }
            public void onTaskStart(DownloadTask task) { add("start", task); }
            public void onTaskError(DownloadTask task, DownloadErrorCode code) { add("error " + code, task); }
            public void onTaskProgress(DownloadTask task) { add("progress " + task.getCurrentSize() + "/" + task.getTotalSize(), task); }
            public void onTaskComplete(DownloadTask task) { add("complete", task); }
            public void onTaskCancel(DownloadTask task) { add("cancel", task); }
            public void onTaskPause(DownloadTask task) { add("pause", task); }
            public void onTaskResume(DownloadTask task) { add("resume", task); }
            public void onTaskRetry(DownloadTask task) { add("retry", task); }
            public void onTaskSkip(DownloadTask task) { add("skip", task); }
            public void onTaskStop(DownloadTask task) { add("stop", task); }
            public void deleteTask(DownloadTask task) { add("deleteTask", task); }
            public void completeTask(DownloadTask task) { add("completeTask", task); }
            public void saveTask(DownloadTask task) { add("saveTask", task); }
            public void retryTask(DownloadTask task) { add("retryTask", task); }
            public void dismissTask(DownloadTask task) { add("dismissTask", task); }
            public void refreshTask(DownloadTask task) { add("refreshTask", task); }
        };
    }
}
