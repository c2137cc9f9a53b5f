/*
 * Acts as a single process-wide manager between the download scheduler and any registered
 * listeners. Callers start, resume, stop and look up tasks through it, and each of those calls is
 * passed straight to the scheduler. The scheduler is built with this object as its
 * TaskStateListener, so every state event it reports comes back here. Each event is then forwarded
 * unchanged to the record store, which fans it out to the listeners added through
 * registerListener. The Context from the first getInstance call is kept for the life of the
 * instance.
 */
package com.evtatro.android_independent_video_sdk.download.service;

import android.content.Context;

import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.download.service.core.error.DownloadErrorCode;
import com.evtatro.android_independent_video_sdk.download.service.core.listener.TaskStateListener;
import com.evtatro.android_independent_video_sdk.download.service.core.util.DownloadUtils;

public class DownloadManager implements TaskStateListener {
	/**
	 * Created lazily on the first getInstance call and never replaced or cleared afterwards.
	 */
	private static DownloadManager instance;
	private DownloadRecordStore recordStore;
	private DownloadScheduler scheduler;
	private Context context;

	private DownloadManager(Context context) {
		this.context = context;
		recordStore = DownloadRecordStore.getInstance(this.context);
		// Passing this as the listener is what routes the scheduler's task events through the on*
		// and *Task methods below.
		scheduler = new DownloadScheduler(context, this);
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two managers with separate
	 * schedulers. The context argument only matters on that first call; later contexts are
	 * ignored.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}

		return instance;
	}

	public DownloadScheduler getScheduler() {
		return scheduler;
	}

	public void startTask(Context context, DownloadTask task) {
		scheduler.startTask(context, task);
	}

	@Override
	public void onTaskStart(DownloadTask task) {
		recordStore.dispatchTaskStart(task);
	}

	@Override
	public void onTaskError(DownloadTask task, DownloadErrorCode error) {
		recordStore.dispatchTaskError(task, error);
	}

	/**
	 * 登记
	 */
	public void registerListener(TaskStateListener listener) {
		recordStore.addListener(listener);
	}

	public void resumeTask(Context context, DownloadTask task) {
		scheduler.resumeTask(context, task);
	}

	@Override
	public void onTaskProgress(DownloadTask task) {
		recordStore.dispatchTaskProgress(task);
	}

	/**
	 * 回收
	 */
	public void unregisterListener(TaskStateListener listener) {
		recordStore.removeListener(listener);
	}

	@Override
	public void onTaskComplete(DownloadTask task) {
		recordStore.dispatchTaskComplete(task);
	}

	@Override
	public void onTaskCancel(DownloadTask task) {
		recordStore.dispatchTaskCancel(task);
	}

	@Override
	public void onTaskPause(DownloadTask task) {
		recordStore.dispatchTaskPause(task);
	}

	@Override
	public void onTaskResume(DownloadTask task) {
		recordStore.dispatchTaskResume(task);
	}

	@Override
	public void onTaskRetry(DownloadTask task) {
		recordStore.dispatchTaskRetry(task);
	}

	@Override
	public void onTaskSkip(DownloadTask task) {
		recordStore.dispatchTaskSkip(task);
	}

	@Override
	public void onTaskStop(DownloadTask task) {
		recordStore.dispatchTaskStop(task);
	}

	@Override
	public void deleteTask(DownloadTask task) {
		recordStore.dispatchDeleteTask(task);
	}

	@Override
	public void completeTask(DownloadTask task) {
		// Hands the task back to the scheduler's startTask, using the stored context, before
		// listeners are told of the completion.
		startTask(context, task);
		recordStore.dispatchCompleteTask(task);
	}

	@Override
	public void saveTask(DownloadTask task) {
		recordStore.dispatchSaveTask(task);
	}

	@Override
	public void retryTask(DownloadTask task) {
		recordStore.dispatchRetryTask(task);
	}

	@Override
	public void dismissTask(DownloadTask task) {
		recordStore.dispatchDismissTask(task);
	}

	@Override
	public void refreshTask(DownloadTask task) {
		recordStore.dispatchRefreshTask(task);
	}

	/**
	 * 新建任务
	 */
	public void startNewTask(DownloadTask task) {
		scheduler.addTask(task);
	}

	public void stopTask(DownloadTask task) {
		scheduler.stopTask(task);
	}

	public DownloadTask findTask(DownloadTask task) {
		return scheduler.findTask(task);
	}

	/**
	 * 获得某个任务的文件地址
	 */
	public String getTaskUri(DownloadTask task) {
		// The path comes from DownloadUtils using the stored context, not from the scheduler.
		return DownloadUtils.getApkPath(context, task);
	}
}
