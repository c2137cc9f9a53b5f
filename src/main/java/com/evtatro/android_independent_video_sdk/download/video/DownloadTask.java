/*
 * Downloads one video through FileDownloader and turns the engine's callbacks into handler
 * messages. Handler turns each message into calls on the DownloadListener, the optional
 * DownloadStatusCallback, or both. The constructor fixes the target file name from the url.
 * start() begins the download, and start(callback) first records the status callback so that the
 * failure mapping can see it. Start reaches both receivers, while progress and success reach only
 * the listener. A failure goes to the listener alone when there is no status callback; otherwise
 * it goes only to the status callback, as Progressing, Completed or Fail depending on the result
 * type.
 */
package com.evtatro.android_independent_video_sdk.download.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import lib.download.engine.core.DownloadCallback;
import lib.download.engine.core.DownloadResult;
import lib.download.engine.core.FileDownloader;

public class DownloadTask{
    /**
     * Codes 1 to 4 carry events for the DownloadListener. MSG_START also drives the status
     * callback, and codes 5 to 7 are used only for the status callback.
     */
    private final int MSG_START = 1;
    private final int MSG_PROGRESS = 2;
    private final int MSG_FILE_READY = 3;
    private final int MSG_ERROR = 4;
    //以下消息专为statusListener回调使用
    private final int MSG_PROGRESSING = 5;
    private final int MSG_COMPLETED = 6;
    private final int MSG_FAIL = 7;


    private Context context;
    private int taskId = -1;
    private String url = null;
    private String filePath = null;
    private final String logTag = DownloadTask.class.getName();

    /**
     * In the manager's startDownload calls this is the DownloadManager, which fans events out to
     * its own listeners.
     */
    private DownloadListener listener;
    /**
     * Null unless start(DownloadStatusCallback) is used; it is read when a failure arrives to
     * choose the message code.
     */
    private DownloadStatusCallback statusListener;

    public DownloadTask(Context context, int taskId, String url, DownloadListener downloadListener) {
        this.context = context;
        this.taskId = taskId;
        this.url = url;
        this.listener = downloadListener;
        // Only the last path segment is kept, so ".../videos/clip.mp4" gives "clip.mp4", and that
        // name is what the engine is given.
        this.filePath = getFileName(this.url);
    }

    /**
     * 从url中获取最后一个"/"之后的文件名
     *
     * @param url
     * @return 文件名；url为空时返回null
     */
    private String getFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A url with no "/" gives lastIndexOf -1, so the substring starts at 0 and the whole
            // url is used.
            return url.substring(url.lastIndexOf("/") + 1);
        }
        return null;
    }

    /**
     * The only handler that notifies both receivers; the status callback gets a null path.
     */
    private void handleStart(Message message) {
        if (statusListener != null) {
            statusListener.onStatusChanged(DownloadStatus.Start, null);
        }

        if (listener != null) {
            listener.onStart(taskId);
        }
    }

    private void handleProgress(Message message){
        // Keys match the bundle built in the engine's onProgress; the long values widen to float
        // for the listener. For example, 512 of 1024 arrives as 1024.0 total and 512.0 current.
        long total = message.getData().getLong("count");
        long current = message.getData().getLong("current");
        if (listener != null) {
            listener.onProgress(taskId,total,current);
        }
    }

    /**
     * The path comes from the engine's File in onSuccess. The status callback is not told about
     * success here.
     */
    private void handleFileReady(Message message) {
        if (listener != null) {
            String path = message.getData().getString("path");
            listener.onComplete(taskId, path);
        }
    }

    /**
     * Only reached when no status callback was set at the time of failure.
     */
    private void handleError(Message message) {
        if (listener != null) {
            listener.onFail(taskId, message.getData().getString("error"));
        }
    }

    /**
     * A REPEAT_DOWNLOAD failure is reported as still in progress.
     */
    private void handleProgressing(Message message) {
        if (statusListener != null) {
            statusListener.onStatusChanged(DownloadStatus.Progressing, null);
        }
    }

    /**
     * A DOWNLOADFILE_EXISTING failure counts as done, and the path comes from the result's file,
     * which may be null if the engine gave none.
     */
    private void handleCompleted(Message message) {
        if (statusListener != null) {
            String path = message.getData().getString("path");
            statusListener.onStatusChanged(DownloadStatus.Completed, path);
        }
    }

    private void handleFail(Message message) {
        if (statusListener != null) {
            statusListener.onStatusChanged(DownloadStatus.Fail, null);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this task, so
     * listener calls run on that thread. Creating a task on a thread without a Looper throws.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START:
                    handleStart(msg);
                    break;


                case MSG_PROGRESS:
                    handleProgress(msg);
                    break;

                case MSG_FILE_READY:
                    handleFileReady(msg);
                    break;

                case MSG_ERROR:
                    handleError(msg);
                    break;
                case MSG_PROGRESSING:
                    handleProgressing(msg);
                    break;

                case MSG_COMPLETED:
                    handleCompleted(msg);
                    break;

                case MSG_FAIL:
                    handleFail(msg);
                    break;

                default:
                    break;
            }

        }
    };

        public void start() {
            // An empty url is logged and nothing is started, so neither receiver gets any
            // callback.
            if (TextUtils.isEmpty(url)) {
                Log.e(logTag, "the video url can not be  ");
                return;
            }

            FileDownloader.getInstance().download(context, url, null,
                    filePath, false, null, null, new DownloadCallback() {
                        @Override
                            public void onProgress(long lRead, long lCount) {
                            // obtainMessage takes a pooled Message already targeted at this
                            // handler.
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_PROGRESS;
                            Bundle bundle = new Bundle();
                            bundle.putLong("current", lRead);
                            bundle.putLong("count", lCount);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onStart(String requestUrl, String target) {
                            // Only signals the start; the engine's url and target arguments are
                            // not forwarded.
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_START;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(String requestUrl, String urlFileDir, String filePath, File f) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_FILE_READY;
                            Bundle bundle = new Bundle();
                            bundle.putString("url", requestUrl);
                            // The reported path is taken from the File, not from the filePath
                            // argument.
                            bundle.putString("path", f.getPath());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(DownloadResult result) {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", result.getUrl());
                            if (result.getFile() != null) {
                                bundle.putString("path", result.getFile().getPath());
                            }
                            bundle.putString("error", result.getErrorMessage());
                            msg.setData(bundle);
                            // With no status callback every failure becomes MSG_ERROR. With one,
                            // the result type picks the status message, and the listener's onFail
                            // is then never called.
                            if (statusListener == null) {
                                msg.what = MSG_ERROR;
                            } else {
                                if (result.getType() == DownloadResult.ResultType.REPEAT_DOWNLOAD) {
                                    msg.what = MSG_PROGRESSING;
                                } else if (result.getType() == DownloadResult.ResultType.DOWNLOADFILE_EXISTING) {
                                    msg.what = MSG_COMPLETED;
                                } else {
                                    msg.what = MSG_FAIL;
                                }
                            }
                            handler.sendMessage(msg);
                        }
                    });
        }

    public void start(DownloadStatusCallback downloadStatusCallback) {
        // The callback is stored before start() so that a failure arriving later already sees it.
        this.statusListener = downloadStatusCallback;
        start();
    }

}
