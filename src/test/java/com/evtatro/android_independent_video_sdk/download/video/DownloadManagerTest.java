/*
 * Drives the video DownloadManager singleton through a repeated download of one URL, a normal
 * download, a file already in the cache and a missing file, turning each callback into a string in
 * seen. The DownloadListener added first hears every task; status(name) makes a per-call callback
 * tagged with that name. A separate HttpServer holds its response until a latch is released, so
 * the second request for the same URL arrives while the first is still running. waitForSeen polls
 * until an entry appears, since downloads finish on other threads.
 */
package com.evtatro.android_independent_video_sdk.download.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtatro.android_independent_video_sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends SdkTestSupport {
    private final List<String> seen = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final String url = "http://127.0.0.1:18960/files/ad.mp4";

    private DownloadStatusCallback status(final String name) {
        return new DownloadStatusCallback() {
            @Override
            public void onStatusChanged(DownloadStatus status, String filePath) {
                seen.add(name + " " + status + " " + filePath);
            }
        };
    }

    private void waitForSeen(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.contains(text);
            }
        });
    }

    @Test
    public void bothFormsWithRepeatAndExistingFile() throws Exception {
        DownloadManager.getInstance().addListener(new DownloadListener() {
            public void onStart(int taskId) { seen.add("start " + taskId); }
            public void onProgress(int taskId, float total, float current) { seen.add("progress " + taskId + " " + (int) current + "/" + (int) total); }
            public void onComplete(int taskId, String filePath) { seen.add("complete " + taskId + " " + filePath); }
            public void onFail(int taskId, String error) { seen.add("fail " + taskId); }
        });
        File file = new File(context.getCacheDir(), "ad.mp4");
        final CountDownLatch served = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Holds the response for up to 5 seconds, until the countdown that follows
                    // both starts.
                    served.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(200, 3);
                exchange.getResponseBody().write(new byte[3]);
                exchange.close();
            }
        });
        slow.start();
        String slowUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.mp4";
        DownloadManager.getInstance().startDownload(context, 1, slowUrl, status("first"));
        // Same URL as task 1 while it is still held: this call is expected to get Progressing, and
        // the file is saved in the cache directory under the URL's last path segment.
        DownloadManager.getInstance().startDownload(context, 2, slowUrl, status("again"));
        served.countDown();
        waitForSeen("complete 1 " + new File(context.getCacheDir(), "slow.mp4").getPath());
        slow.stop(0);
        assertTrue(seen.contains("first Start null"));
        assertTrue(seen.contains("start 1"));
        assertTrue(seen.contains("again Progressing null"));

        // No status callback here, so only the listener reports, with progress reaching the full
        // 2436 bytes the file is expected to have.
        DownloadManager.getInstance().startDownload(context, 7, url);
        waitForSeen("complete 7 " + file.getPath());
        assertTrue(seen.contains("progress 7 2436/2436"));
        assertEquals(2436, file.length());

        // ad.mp4 now exists, so a call with a callback gets Completed with its path, while the
        // same call without one is reported to the listener as a failure.
        DownloadManager.getInstance().startDownload(context, 3, url, status("existing"));
        waitForSeen("existing Completed " + file.getPath());
        DownloadManager.getInstance().startDownload(context, 4, url);
        waitForSeen("fail 4");

        // A missing file gives Fail with a null path to the callback, or onFail to the listener
        // when no callback is passed.
        DownloadManager.getInstance().startDownload(context, 5, "http://127.0.0.1:18960/files/missing.mp4", status("missing"));
        waitForSeen("missing Fail null");
        DownloadManager.getInstance().startDownload(context, 6, "http://127.0.0.1:18960/files/missing.mp4");
        waitForSeen("fail 6");
    }
}
