package com.evtatro.android_independent_video_sdk.download.video;

/**
 * Only Completed carries a path, and that path is null when the engine reports no file.
 */
public interface DownloadStatusCallback {

    /**
     * 状态改变，回调
     * @param status            状态
     * @param filePath          当前状态时的文件路径；如果状态为Start,Progressing，则该字段为空。
     */
    void onStatusChanged(DownloadStatus status,String filePath);
}
