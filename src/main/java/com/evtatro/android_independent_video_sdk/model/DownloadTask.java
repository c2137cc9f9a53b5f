/*
 * Plain record of one outapp task; DownloadManager.addTask stores its three fields as a task row.
 */
package com.evtatro.android_independent_video_sdk.model;

/**
 * 外部浏览器下载(outapp)的任务记录
 */
public class DownloadTask {
    public String packageName;
    public int status;
    /** 创建时间(秒) **/
    public long createTime;
}
