/*
 * Brings download records in line with what is installed, reacting to system package broadcasts.
 * On each broadcast it fetches the manager singleton, takes the scheduler's task list, and matches
 * each task's package name against the intent's data string, which has the form "package:<name>".
 * An install sets a matching task to status 5, saves it to the database and cache, deletes its APK
 * and tells listeners through retryTask. A removal deletes the record, cache entry and APK unless
 * the task carries update flag 1 or the removal is part of a replace. A replace only marks the
 * record, and installs or removals with no matching task still get a bare record created or
 * cleared. Exceptions thrown inside the main block are logged and not rethrown.
 */
package com.evtatro.android_independent_video_sdk.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtatro.android_independent_video_sdk.download.ui.service.db.DownloadDbHelper;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.download.service.core.listener.TaskStateListener;
import com.evtatro.android_independent_video_sdk.download.service.core.util.DownloadUtils;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.util.ArrayList;

/**
 * 系统广播接收者
 *
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * All four fields are overwritten on each onReceive call (tasks inside the try), so nothing
     * from an earlier broadcast is reused.
     */
    private DownloadScheduler scheduler;
    private TaskStateListener callback;
    private DownloadDbHelper dbHelper;
    private ArrayList<DownloadTask> tasks;

    @Override
    public void onReceive(Context context, Intent intent) {
        callback = DownloadManager.getInstance(context);
        scheduler = DownloadManager.getInstance(context).getScheduler();
        dbHelper = new DownloadDbHelper(context);

        String action = intent.getAction();
        Logger.logTagged("----->DownloadBroad", "onReceive:" + action);

        try {
            tasks = scheduler.getTasks();
            // For package broadcasts this is the data URI as text, e.g. "package:com.example.app",
            // and every comparison below uses that exact form.
            String packageName = intent.getDataString();
            //安装包安装完成
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Logger.logTagged("----->DownloadBroad", "onReceive:检测到安装完成，安装包名：" + packageName);
                for (DownloadTask task : tasks) {
                    // Adding the prefix makes the stored name comparable: a task for
                    // "com.example.app" becomes "package:com.example.app", equal to the data
                    // string.
                    String taskpackage = "package:" + task.getPackageName();
                    if (taskpackage.equals(packageName)) {
                        Logger.logTagged("----->DownloadBroad", "onReceive:已安装包名在数据库中存在，更新数据库！");
                        task.setStatus(5);
                        dbHelper.updateTask(task);//更新状态
                        // The database is updated before the cache, and both before the APK is
                        // deleted and listeners are notified.
                        TaskCache.put(task);

                        DownloadUtils.deleteFile(DownloadUtils.getApkPath(context, task));
                        callback.retryTask(task);
                        // Returning on the first match updates at most one task per package and
                        // skips the externally-installed branch below.
                        return;
                    }
                }
                // 外部安装的包也记录下来
                DownloadTask task = new DownloadTask();
                // Strips the 8-character "package:" prefix to get the bare package name.
                task.setPackageName(packageName.substring("package:".length()));
                task.setStatus(5);
                TaskCache.put(task);
                // Installs with no tracked task still get a record holding only the package name
                // and status 5, so listeners learn of them through retryTask.
                dbHelper.updateTask(task);
                callback.retryTask(task);
                Logger.logTagged("----->DownloadBroad", "onReceive:处理在外面第三方安装！！");
                
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                Logger.logTagged("----->DownloadBroad", "onReceive:检测到包被卸载，包名：" + packageName);
                for (DownloadTask task : tasks) {
                    String taskpackage = "package:" + task.getPackageName();
                    if (taskpackage.equals(packageName)) {
                        Logger.logTagged("----->DownloadBroad", "onReceive:已卸载包名在数据库中存在，更新数据库！包名："+task.getPackageName());
                        // With update flag 1, or when the removal is the first half of an in-place
                        // update (EXTRA_REPLACING), the record and the APK are both kept, and
                        // listeners are not notified.
                        if(task.getUpdateFlag()!=1 && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){//非更新标记情况
                            task.setStatus(9);//标记未安装
                            // The record is removed from the database, the APK file deleted and
                            // the cache entry dropped, all keyed by the task's id except the file
                            // path.
                            dbHelper.deleteById(task.getId());
                            // 删除安装包
                            DownloadUtils.deleteFile(DownloadUtils.getApkPath(context, task));
                            TaskCache.removeById(task.getId());
                            callback.refreshTask(task);
                            Logger.logTagged("----->DownloadBroad", "onReceive:回调onUninstallSuccess！！");
                            return;
                        }else{//更新标记状态下，不做处理
                            Logger.logTagged("----->DownloadBroad", "onReceive:如果数据库有更新标记，则认为是更新，不做删除处理！！");
                            return;
                        }
                    }
                }
                // 外部卸载的包，清除对应的记录
                DownloadTask task = new DownloadTask();
                // An unmatched removal clears records by package name in both cache and database,
                // so entries absent from the scheduler's list are dropped too.
                task.setPackageName(packageName.substring("package:".length()));
                task.setStatus(9);
                TaskCache.removeByPackage(task.getPackageName());
                dbHelper.deleteByPackage(task.getPackageName());
                callback.refreshTask(task);
                Logger.logTagged("----->DownloadBroad", "onReceive:处理在外面用第三方工具卸载，导致更新角标和更新列表无法更新的问题！！");
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                Logger.logTagged("----->DownloadBroad", "onReceive:检测到包被更新，包名：" + packageName);
                for (DownloadTask task : tasks) {
                    String taskpackage = "package:" + task.getPackageName();
                    if (taskpackage.equals(packageName)) {//已存在
                        // Only the database record is marked; the APK, cache and listeners are
                        // left as they are. A replace with no matching task does nothing.
                        dbHelper.markReplaced(task);
                        Logger.logTagged("----->DownloadBroad", "onReceive:已更新包名在数据库中存在，包名："+task.getPackageName());
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged; the broadcast otherwise ends quietly.
            Log.e("----->DownloadBroad", "onReceive:" + e.getMessage());
        }
    }

}
