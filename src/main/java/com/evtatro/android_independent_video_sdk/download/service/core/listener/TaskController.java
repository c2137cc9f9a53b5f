package com.evtatro.android_independent_video_sdk.download.service.core.listener;

import com.evtatro.android_independent_video_sdk.download.service.core.error.DownloadErrorCode;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;

/**
 * 任务控制器
 */
public interface TaskController  {
    /** 是否已取消 **/
    boolean isCancelled();

    /** 是否在下载过程中 **/
    boolean isRunning();

    /** 设置下载地址 **/
    void setUrl(String url);

    /** 设置存储路径 **/
    void setSavePath(String savePath);

    /** 通知下载进度 **/
    void notifyProgress(DownloadTask task);

    /** 通知下载完成 **/
    void notifyComplete(DownloadTask task);

    /** 通知下载错误 **/
    void notifyError(DownloadTask task, DownloadErrorCode errorCode);
}
