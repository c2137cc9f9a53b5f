/*
 * Plain data object for one APK download; its id is the key in the database, TaskCache and the
 * scheduler's worker map.
 */
package com.evtatro.android_independent_video_sdk.download.ui.service.entity;

/**
 * APK 下载任务. 状态: 0 新建, 1 排队, 2 下载中, 3 已停止, 4 已下载, 5 已安装, 8 失败, 9 已卸载
 */
public class DownloadTask {
    /**
     * Taken from the table's primary key when loaded, so the same id identifies a task across
     * sessions.
     */
    private long id;
    private String name;
    private String packageName;
    private String url;
    private int status;
    /** 1: 下载开始时该应用已安装, 即为更新 **/
    private int updateFlag;
    /**
     * currentSize and totalSize live only in memory: the worker sets them while downloading and
     * DownloadDbHelper never stores them.
     */
    private long currentSize;
    private long totalSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
