/*
 * Process-wide registry of TaskStateListener objects, notified on the caller's thread in
 * registration order. Because the list is copy-on-write, listeners may register or remove
 * themselves while a dispatch is running without breaking the loop.
 */
package com.evtatro.android_independent_video_sdk.download.service;

import android.content.Context;

import com.evtatro.android_independent_video_sdk.download.service.core.error.DownloadErrorCode;
import com.evtatro.android_independent_video_sdk.download.service.core.listener.TaskStateListener;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登记的任务状态监听器; 每个 dispatch 在所有监听器上回调同名事件
 */
public class DownloadRecordStore {
    private static DownloadRecordStore instance;
    /**
     * Iteration runs over a snapshot: a listener removed during a dispatch still gets that event,
     * and one added during it does not.
     */
    private final List<TaskStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Created on the first call; the context argument is never used, so every caller shares one
     * store.
     */
    public static synchronized DownloadRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadRecordStore();
        }
        return instance;
    }

    public void addListener(TaskStateListener listener) {
        // Adding an equal listener again is ignored, so no listener receives an event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskStateListener listener) {
        // Removing a listener that was never added has no effect.
        listeners.remove(listener);
    }

    public void dispatchTaskStart(DownloadTask task) {
        // An exception thrown by a listener propagates and the listeners after it miss the event;
        // the same holds for every dispatch method below.
        for (TaskStateListener listener : listeners) {
            listener.onTaskStart(task);
        }
    }

    public void dispatchTaskError(DownloadTask task, DownloadErrorCode error) {
        // The same error code is passed unchanged to every listener.
        for (TaskStateListener listener : listeners) {
            listener.onTaskError(task, error);
        }
    }

    public void dispatchTaskProgress(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.onTaskProgress(task);
        }
    }

    public void dispatchTaskComplete(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.onTaskComplete(task);
        }
    }

    public void dispatchTaskCancel(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.onTaskCancel(task);
        }
    }

    public void dispatchTaskPause(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.onTaskPause(task);
        }
    }

    public void dispatchTaskResume(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.onTaskResume(task);
        }
    }

    public void dispatchTaskRetry(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.onTaskRetry(task);
        }
    }

    public void dispatchTaskSkip(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.onTaskSkip(task);
        }
    }

    public void dispatchTaskStop(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.onTaskStop(task);
        }
    }

    /**
     * From here the dispatches target the list-level callbacks without the onTask prefix, so
     * dispatchCompleteTask reaches completeTask, not onTaskComplete.
     */
    public void dispatchDeleteTask(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.deleteTask(task);
        }
    }

    public void dispatchCompleteTask(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.completeTask(task);
        }
    }

    public void dispatchSaveTask(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.saveTask(task);
        }
    }

    public void dispatchRetryTask(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.retryTask(task);
        }
    }

    public void dispatchDismissTask(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.dismissTask(task);
        }
    }

    public void dispatchRefreshTask(DownloadTask task) {
        for (TaskStateListener listener : listeners) {
            listener.refreshTask(task);
        }
    }
}
