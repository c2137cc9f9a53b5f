/*
 * Turns an ad's download request into a task action chosen by that task's stored status.
 * startDownload builds a task from the ad fields, asks the DownloadManager for the stored version,
 * and then either confirms and queues it, shows a toast, starts it, or reports an open and resumes
 * it. Confirmation is skipped on wifi; on any other network a dialog decides, and declining
 * reports a cancel for the ad. The launcher is a singleton whose Activity is replaced on every
 * getInstance call.
 */
package com.evtatro.android_independent_video_sdk.download.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.evtatro.android_independent_video_sdk.manager.DownloadController;
import com.evtatro.android_independent_video_sdk.download.service.DownloadManager;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.download.service.core.util.DownloadUtils;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.util.DialogUtil;
import com.evtatro.android_independent_video_sdk.util.Logger;

public class DownloadLauncher {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile DownloadLauncher instance;
    private Activity activity;

    private DownloadLauncher(Activity context) {
        activity = context;
    }

    /**
     * Each call hands the launcher its caller's Activity, so dialogs and toasts show on the screen
     * that asks.
     */
    public static DownloadLauncher getInstance(Activity context) {
        if (instance == null) {
            synchronized (DownloadLauncher.class) {
                if (instance == null) {
                    instance = new DownloadLauncher(context);
                }
            }
        }
        instance.activity = context;
        return instance;
    }
    
    /**
     * From startDownload only statuses 0, 3 and 8 arrive here: 0 adds the task to the scheduler, 3
     * and 8 go to stopTask, and the queued toast is shown in every case.
     */
    private void enqueueTask(DownloadTask task) {
        // 就绪任务会立即启动
        if(task.getStatus()==0){
            DownloadManager.getInstance(activity).startNewTask(task);
        }
        //非初始状态，停止重新下载
        if(task.getStatus()==8 ||task.getStatus()==3){
            DownloadManager.getInstance(activity).stopTask(task);
        }
        Toast.makeText(activity, task.getName() + " 已加入下载队列，请稍后", Toast.LENGTH_SHORT).show();
    }
    // 确认移动网络下载
    private void confirmMobileDownload(final DownloadTask task,final AdInfo adInfo) {
        String networkType = DownloadUtils.getNetworkType(activity);
        // Any value other than "wifi", including null, shows the confirmation dialog.
        if (!"wifi".equals(networkType)) {
            DialogUtil.showMobileNetworkDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enqueueTask(task);
                }
            },new View.OnClickListener(){
            	@Override
            	public void onClick(View v) {
            		// 打点
            		DownloadController.getInstance(activity).reportCancel(adInfo.adId, adInfo.placementId);
            	}
            });
        } else {
            enqueueTask(task);
        }
    }
    
	/**
	 * 开启下载
	 */
	public void startDownload(final AdInfo adInfo) {
		if (adInfo != null) {
			Logger.log("下载----" + adInfo.appName + ": " + adInfo.packageName);
			// 初始化一个下载任务
			final DownloadTask task = new DownloadTask();
			// A non-numeric appId throws NumberFormatException here.
			task.setId(Long.parseLong(adInfo.appId));
			task.setPackageName(adInfo.packageName);
			task.setUrl(adInfo.downloadUrl);
			task.setName(adInfo.appName);
			// The switch acts on the task returned by the manager, not on the one built above.
			DownloadTask storedTask = DownloadManager.getInstance(activity).findTask(task);

			switch (storedTask.getStatus()) {
			case 0:
			case 3:
			case 8:
				confirmMobileDownload(storedTask,adInfo);
				break;
			case 1:
				Toast.makeText(activity, "已加入下载队列，请稍后",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity, "应用正在下载中…",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Status 4 starts the stored task directly, with no network confirmation.
				DownloadManager.getInstance(activity).startTask(activity,storedTask);
				break;
			case 5:
				// For status 5 the open is reported before the task is resumed.
				DownloadController.getInstance(activity).reportOpen(adInfo.adId, adInfo.placementId);
				DownloadManager.getInstance(activity).resumeTask(activity,storedTask);
				break;
			// Every other status is ignored without feedback.
			default:
				break;
			}
		}
	}

}
