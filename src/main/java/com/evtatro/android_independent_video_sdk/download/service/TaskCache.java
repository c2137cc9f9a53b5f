/*
 * Static map from task id to DownloadTask, shared by every scheduler; each method locks the class,
 * and getAll returns a copy so callers can iterate while others write.
 */
package com.evtatro.android_independent_video_sdk.download.service;

import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下载任务的内存缓存, 按任务id
 */
public class TaskCache {
    /**
     * Insertion order: getAll lists tasks in the order their ids were first put, and putting an
     * existing id replaces the object but keeps its position.
     */
    private static final Map<Long, DownloadTask> tasks = new LinkedHashMap<>();

    public static synchronized void put(DownloadTask task) {
        tasks.put(task.getId(), task);
    }

    public static synchronized DownloadTask get(long id) {
        return tasks.get(id);
    }

    public static synchronized void removeById(Long id) {
        tasks.remove(id);
    }

    public static synchronized void removeByPackage(String packageName) {
        for (Iterator<DownloadTask> it = tasks.values().iterator(); it.hasNext(); ) {
            if (packageName.equals(it.next().getPackageName())) {
                it.remove();
            }
        }
    }

    public static synchronized ArrayList<DownloadTask> getAll() {
        return new ArrayList<>(tasks.values());
    }
}
