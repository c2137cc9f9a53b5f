/*
 * Checks what DownloadLauncher.startDownload does for an ad whose task is already stored in each
 * status, and for fresh downloads that fail or are cancelled. setUp creates an activity and an ad
 * pointing at the local server; stored() writes task 1001, the same number as the ad's appId,
 * before the launcher runs. start() registers the recorder on DownloadManager, calls startDownload
 * and drains the main looper so toasts, dialogs and started activities can be checked at once.
 * Downloads report later on other threads, so tests wait for their events with waitForEvent.
 */
package com.evtatro.android_independent_video_sdk.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evtatro.android_independent_video_sdk.SdkTestSupport;
import com.evtatro.android_independent_video_sdk.download.service.DownloadManager;
import com.evtatro.android_independent_video_sdk.download.ui.service.db.DownloadDbHelper;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.model.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadLauncherTest extends SdkTestSupport {
    private Activity activity;
    private ShadowApplication app;
    private final AdInfo ad = new AdInfo();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(activity.getApplication());
        ad.adId = "ad1";
        ad.placementId = "place1";
        // The tests that call stored() rely on this appId matching the stored task id 1001.
        ad.appId = "1001";
        ad.appName = "sample";
        ad.packageName = "com.adserver.sampleapp";
        ad.downloadUrl = "http://127.0.0.1:18960/files/sample.apk";
    }

    /** a task stored before the download manager starts, as after an earlier run */
    private void stored(int status) {
        DownloadTask task = new DownloadTask();
        task.setId(1001);
        task.setName("sample");
        task.setPackageName(ad.packageName);
        task.setUrl(ad.downloadUrl);
        task.setStatus(status);
        new DownloadDbHelper(activity).updateTask(task);
    }

    private void start() {
        DownloadManager.getInstance(activity).registerListener(recorder());
        DownloadLauncher.getInstance(activity).startDownload(ad);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Downloads run off the main thread, so this polls with waitFor until the recorder has added
     * the given entry.
     */
    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    @Test
    public void queuedTaskToasts() {
        stored(1);
        start();
        assertEquals("已加入下载队列，请稍后", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadingTaskToasts() {
        stored(2);
        start();
        assertEquals("应用正在下载中…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedTaskPromptsTheInstall() {
        stored(4);
        start();
        // The install prompt is recognised by the APK MIME type on the started intent.
        assertEquals("application/vnd.android.package-archive", app.getNextStartedActivity().getType());
    }

    @Test
    public void installedTaskOpensTheAppAndReports() throws Exception {
        // Declaring a launcher activity for the ad's package lets the package manager resolve an
        // app to open; status 5 then starts that activity and sends an open report.
        ComponentName main = new ComponentName(ad.packageName, ad.packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        stored(5);
        start();
        assertEquals(main, app.getNextStartedActivity().getComponent());
        waitForReport("event=open");
    }

    @Test
    public void failedTaskDownloadsAgain() throws Exception {
        stored(8);
        start();
        // Status 8 shows a dialog; accepting it is expected to yield retry 8, then a completeTask
        // 4 event and the install prompt.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitForEvent("completeTask 4");
        assertTrue(events.contains("retry 8"));
        assertEquals("application/vnd.android.package-archive", app.getNextStartedActivity().getType());
    }

    @Test
    public void serverErrorAndUnreachableUrlFailTheTask() throws Exception {
        ad.downloadUrl = "http://127.0.0.1:18960/files/missing.apk";
        // With nothing stored, the download waits for the dialog's positive button before it
        // starts.
        start();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // The missing file gives a Service_Error event with status 8, and the stored row keeps
        // status 8.
        waitForEvent("error Service_Error 8");
        assertEquals(8, new DownloadDbHelper(activity).getTasks().get(0).getStatus());

        events.clear();
        ad.downloadUrl = "nota url";
        // A new appId keeps this attempt apart from the status 8 row the first attempt left.
        ad.appId = "1002";
        DownloadLauncher.getInstance(activity).startDownload(ad);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitForEvent("error Url_Error 8");
    }

    @Test
    public void cancelledMobileNetworkDialogQueuesNothing() throws Exception {
        // Primes the launcher with an activity that is already destroyed; the check below then
        // requires the dialog to be shown on the live activity passed in start() rather than on
        // that one.
        DownloadLauncher.getInstance(Robolectric.buildActivity(Activity.class).setup().destroy().get());
        start();
        assertSame(activity, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        pressDialog(AlertDialog.BUTTON_NEGATIVE);
        // Declining must leave no events, no task row, no started activity and no open dialog,
        // while still sending the cancel report.
        waitForReport("event=cancel");
        assertTrue(events.isEmpty());
        assertTrue(new DownloadDbHelper(activity).getTasks().isEmpty());
        assertNull(app.getNextStartedActivity());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
