/*
 * Coarse states for DownloadStatusCallback; only Completed is reported with a file path.
 */
package com.evtatro.android_independent_video_sdk.download.video;

public enum DownloadStatus {
    Start,
    Progressing,
    Completed,
    Fail
}
