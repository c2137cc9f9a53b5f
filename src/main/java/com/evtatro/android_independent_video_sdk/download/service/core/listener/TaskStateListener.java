package com.evtatro.android_independent_video_sdk.download.service.core.listener;

import com.evtatro.android_independent_video_sdk.download.service.core.error.DownloadErrorCode;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;

/**
 * 任务状态监听接口
 */
public interface TaskStateListener {
    /** 若任务开始则回调此函数 **/
    void onTaskStart(DownloadTask task);

    /** 若任务出现异常则回调此函数 **/
    void onTaskError(DownloadTask task, DownloadErrorCode errorCode);

    /** 若任务进度变化则回调此函数 **/
    void onTaskProgress(DownloadTask task);

    /** 若任务完成则回调此函数 **/
    void onTaskComplete(DownloadTask task);

    /** 若任务被取消则回调此函数 **/
    void onTaskCancel(DownloadTask task);

    /** 若任务暂停下载，则回调此函数 **/
    void onTaskPause(DownloadTask task);

    /** 若任务继续下载，则回调此函数 **/
    void onTaskResume(DownloadTask task);

    /** 若任务重新下载，则回调此函数 **/
    void onTaskRetry(DownloadTask task);

    /** 若任务跳过下载，则回调此函数 **/
    void onTaskSkip(DownloadTask task);

    /** 若任务被停止，则回调此函数 **/
    void onTaskStop(DownloadTask task);

    /** 若任务记录被删除(应用已卸载)，则回调此函数 **/
    void deleteTask(DownloadTask task);

    /** 若任务下载完成并提示安装，则回调此函数 **/
    void completeTask(DownloadTask task);

    /** 若任务加入下载队列并保存，则回调此函数 **/
    void saveTask(DownloadTask task);

    /** 若任务的应用已安装，则回调此函数 **/
    void retryTask(DownloadTask task);

    /** 若任务被移除，则回调此函数 **/
    void dismissTask(DownloadTask task);

    /** 若任务状态需要刷新(应用已卸载)，则回调此函数 **/
    void refreshTask(DownloadTask task);

}
