/*
 * Process-wide hub for video downloads. Each startDownload builds a DownloadTask whose listener is
 * this manager. The task reports events here, and the manager forwards each event to every
 * registered listener in the order they were added. If a listener is added twice, it receives each
 * event twice. If no listener is registered, the events are simply dropped.
 */
package com.evtatro.android_independent_video_sdk.download.video;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements DownloadListener {
    private List<DownloadListener> listeners;

    private static DownloadManager instance;

    private DownloadManager(){
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    @Override
    public void onStart(int taskId) {
        // listeners stays null until the first addListener call, so events arriving before then go
        // nowhere.
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStart(taskId);
        }
    }

    @Override
    public void onProgress(int taskId, float total, float current) {
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onProgress(taskId,total, current);
        }
    }

    @Override
    public void onComplete(int taskId, String filePath) {
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onComplete(taskId,filePath);
        }
    }

    @Override
    public void onFail(int taskId, String error) {
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onFail(taskId,error);
        }
    }

    public void startDownload(Context context, int taskId, String url){
        // An empty or null url returns at once with no callback, so listeners hear nothing for
        // this taskId.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Passing this manager as the listener is what routes the task's events to all registered
        // listeners.
        DownloadTask task = new DownloadTask(context, taskId, url, this);
        task.start();
    }


    public void startDownload(Context context, int taskId, String url,DownloadStatusCallback callback){
        // There is no url check here, but DownloadTask.start still logs and returns on an empty
        // url. With an empty url the callback gets no status at all.
        DownloadTask task = new DownloadTask(context, taskId, url, this);
        task.start(callback);
    }

    public void addListener(DownloadListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

}
