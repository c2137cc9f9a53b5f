/*
 * Checks how package install, removal and replacement broadcasts change the stored download task
 * records. stored() writes a task row through DownloadDbHelper, broadcast() hands an intent to the
 * receiver the manifest declares for it, and tasks() reads the rows back. The single test is one
 * sequence: each broadcast acts on the rows the earlier steps left, so the order of steps matters.
 */
package com.evtatro.android_independent_video_sdk.download.service;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evtatro.android_independent_video_sdk.SdkTestSupport;
import com.evtatro.android_independent_video_sdk.download.ui.service.db.DownloadDbHelper;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest extends SdkTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();

    private void stored(long id, String packageName, int status, int updateFlag) {
        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setName(packageName);
        task.setPackageName(packageName);
        task.setStatus(status);
        task.setUpdateFlag(updateFlag);
        new DownloadDbHelper(context).updateTask(task);
    }

    /** delivers the broadcast to the receivers the manifest declares for it, as the system does */
    private void broadcast(String action, String packageName) throws Exception {
        // Package broadcasts carry the package name as a package: data URI, so the intent is built
        // the same way for the manifest's filter to match it.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must resolve; with none or several the test fails here instead of
        // calling the wrong one.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, intent);
    }

    private List<DownloadTask> tasks() {
        return new DownloadDbHelper(context).getTasks();
    }

    @Test
    public void installRemovalAndReplacementUpdateTheRecords() throws Exception {
        stored(1, "a.one", 4, 0);
        stored(2, "b.two", 5, 1);
        // Hooks the recorder into DownloadManager so the retryTask and refreshTask entries checked
        // below land in events.
        DownloadManager.getInstance(context).registerListener(recorder());

        broadcast(Intent.ACTION_PACKAGE_ADDED, "a.one");
        assertEquals(5, tasks().get(0).getStatus());
        // A package with no stored row gets a new one, which comes first in the list.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "c.outside");
        assertEquals("c.outside", tasks().get(0).getPackageName());
        assertEquals("[retryTask 5, retryTask 5]", events.toString());

        // Removing b.two, stored with update flag 1, keeps its row and adds no event.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "b.two");
        assertEquals(3, tasks().size());
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "b.two");
        DownloadTask replaced = tasks().get(2);
        assertEquals(5, replaced.getStatus());
        assertEquals(0, replaced.getUpdateFlag());

        // Removing a.one and c.outside deletes both rows, leaving only b.two, and adds one
        // refreshTask 9 event for each.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "a.one");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "c.outside");
        assertEquals(1, tasks().size());
        assertEquals("[retryTask 5, retryTask 5, refreshTask 9, refreshTask 9]", events.toString());
    }
}
