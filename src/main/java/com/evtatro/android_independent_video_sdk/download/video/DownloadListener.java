/*
 * Receives per-task download events keyed by integer id: start, progress, finished file path,
 * failure text.
 */
package com.evtatro.android_independent_video_sdk.download.video;

public interface DownloadListener {
    void onStart(int taskId);
    void onProgress(int taskId, float total, float current);
    void onComplete(int taskId, String filePath);
    void onFail(int taskId, String error);
}
