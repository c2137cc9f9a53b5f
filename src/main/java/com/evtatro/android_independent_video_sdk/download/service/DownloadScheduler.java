/*
 * Downloads APK files for DownloadTask entries and opens the installer or the installed app.
 * addTask saves the task as queued and hands a Worker to a fixed thread pool. The Worker streams
 * the file on a pool thread and posts every state change to the main looper, where save() writes
 * it to the database and TaskCache before the listener is called. The workers map links each task
 * id to its current Worker so stopTask can cancel it, and finished() drops the entry when that
 * Worker ends.
 */
package com.evtatro.android_independent_video_sdk.download.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.content.FileProvider;

import com.evtatro.android_independent_video_sdk.download.service.core.error.DownloadErrorCode;
import com.evtatro.android_independent_video_sdk.download.service.core.listener.TaskController;
import com.evtatro.android_independent_video_sdk.download.service.core.listener.TaskStateListener;
import com.evtatro.android_independent_video_sdk.download.service.core.util.DownloadConfig;
import com.evtatro.android_independent_video_sdk.download.service.core.util.DownloadUtils;
import com.evtatro.android_independent_video_sdk.download.ui.service.db.DownloadDbHelper;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * APK 下载调度: 任务排队, 最多 DownloadConfig.maxThreads 个同时下载; 每次状态变化都存入数据库和 TaskCache,
 * 事件在主线程回调给构造时传入的监听器
 */
public class DownloadScheduler {
    private Context context;
    private TaskStateListener listener;
    private DownloadDbHelper dbHelper;
    private ExecutorService executor = Executors.newFixedThreadPool(DownloadConfig.maxThreads);
    private Handler handler = new Handler(Looper.getMainLooper());
    private Map<Long, Worker> workers = new HashMap<>();

    public DownloadScheduler(Context context, TaskStateListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        dbHelper = new DownloadDbHelper(this.context);
        // Tasks from earlier sessions are loaded so findTask and getTasks see them; their sizes
        // are not stored, so they start at 0.
        for (DownloadTask task : dbHelper.getTasks()) {
            TaskCache.put(task);
        }
    }

    /**
     * Every status change goes through here so the database row and the shared cache match; a
     * missing row is inserted by updateTask.
     */
    private void save(DownloadTask task, int status) {
        task.setStatus(status);
        dbHelper.updateTask(task);
        TaskCache.put(task);
    }

    /** 加入下载队列 **/
    public void addTask(DownloadTask task) {
        // Status 1 is saved on the caller's thread before any worker runs; the put replaces any
        // worker already mapped for this id.
        save(task, 1);
        listener.saveTask(task);
        Worker worker = new Worker(task);
        synchronized (workers) {
            workers.put(task.getId(), worker);
        }
        executor.execute(worker);
    }

    /** 保存的同id任务; 没有时为新任务(状态0) **/
    public DownloadTask findTask(DownloadTask task) {
        // Returns the cached object, which may be a different instance from the argument; only an
        // unknown id resets the argument's status to 0.
        DownloadTask stored = TaskCache.get(task.getId());
        if (stored != null) {
            return stored;
        }
        task.setStatus(0);
        return task;
    }

    /** 停止正在进行的下载, 重新下载 **/
    public void stopTask(DownloadTask task) {
        Worker worker;
        synchronized (workers) {
            worker = workers.remove(task.getId());
        }
        // Status 3 and onTaskStop happen only when a worker was mapped; onTaskRetry and
        // re-queueing happen in every case, so the status finally saved here is 1.
        if (worker != null) {
            // A flagged worker that has not begun returns at once; one that is reading stops
            // before its next read and posts no result.
            worker.cancelled = true;
            save(task, 3);
            listener.onTaskStop(task);
        }
        listener.onTaskRetry(task);
        addTask(task);
    }

    /** 提示安装下载好的 APK **/
    public void startTask(Context context, DownloadTask task) {
        File apk = new File(DownloadUtils.getApkPath(context, task));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N a file URI handed to another app throws FileUriExposedException, so a
        // FileProvider content URI with authority package name plus .fileprovider is used.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** 打开已安装的应用 **/
    public void resumeTask(Context context, DownloadTask task) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(task.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public ArrayList<DownloadTask> getTasks() {
        return TaskCache.getAll();
    }

    private class Worker implements Runnable, TaskController {
        private final DownloadTask task;
        private String url;
        private String savePath;
        private volatile boolean cancelled;
        private volatile boolean running;

        Worker(DownloadTask task) {
            this.task = task;
            setUrl(task.getUrl());
            setSavePath(DownloadUtils.getApkPath(context, task));
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            running = true;
            // A version code other than -1 means the package is already installed, so the download
            // is marked as an update.
            if (DownloadUtils.getApkVersionCode(context, task.getPackageName()) != -1) {
                task.setUpdateFlag(1);
            }
            // Posted before any progress or result post on the same handler, so the main thread
            // always sees status 2 and onTaskStart first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    save(task, 2);
                    listener.onTaskStart(task);
                }
            });
            try {
                download();
            } catch (MalformedURLException e) {
                notifyError(task, DownloadErrorCode.Url_Error);
            } catch (SocketTimeoutException e) {
                notifyError(task, DownloadErrorCode.SocketTimeout_Error);
            } catch (IOException e) {
                Logger.logTagged("----->DScheduler", "download:" + e.getMessage());
                notifyError(task, DownloadErrorCode.IO_Error);
            } finally {
                running = false;
            }
        }

        private void download() throws IOException {
            URL target = new URL(url);
            long size = DownloadUtils.getFileSizeFromUrl(url, context);
            // Each failed precondition posts its error and returns before any connection is
            // opened.
            if (size == DownloadConfig.invalidValue) {
                notifyError(task, DownloadErrorCode.Service_Error);
                return;
            }
            String dir = DownloadUtils.getDownloadDir(context);
            if (!DownloadUtils.makeDirs(dir)) {
                notifyError(task, DownloadErrorCode.CreateFile_Error);
                return;
            }
            if (new StatFs(dir).getAvailableBytes() < size) {
                notifyError(task, DownloadErrorCode.StorageSpace_Lack);
                return;
            }
            task.setTotalSize(size);
            // Bytes go to savePath plus the temp suffix and are renamed only after a complete,
            // uncancelled read, so savePath never holds a partial file.
            File temp = new File(savePath + DownloadConfig.tempSuffix);
            Proxy proxy = DownloadUtils.getProxy(context);
            HttpURLConnection connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                // cancelled is checked before every read, and the read returns -1 at end of
                // stream. A 10,485,760-byte file gives at least 1280 progress posts of 8192 bytes,
                // more when reads return shorter chunks.
                for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    task.setCurrentSize(read);
                    notifyProgress(task);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            // A cancelled download sends no event and leaves its temp file; stopTask has already
            // reported the state.
            if (cancelled) {
                return;
            }
            if (temp.renameTo(new File(savePath))) {
                notifyComplete(task);
            } else {
                notifyError(task, DownloadErrorCode.RenameFile_Error);
            }
        }

        @Override
        public void notifyProgress(final DownloadTask task) {
            // The posted object is the shared task, so the listener reads currentSize as it is
            // when the post runs, not when it was queued.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskProgress(task);
                }
            });
        }

        @Override
        public void notifyComplete(final DownloadTask task) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finished(Worker.this);
                    save(task, 4);
                    listener.onTaskComplete(task);
                    listener.completeTask(task);
                }
            });
        }

        @Override
        public void notifyError(final DownloadTask task, final DownloadErrorCode errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finished(Worker.this);
                    save(task, 8);
                    listener.onTaskError(task, errorCode);
                }
            });
        }
    }

    /**
     * Removes the entry only if it still maps to this worker, so a stopped worker finishing late
     * leaves the replacement that stopTask queued in place.
     */
    private void finished(Worker worker) {
        synchronized (workers) {
            if (workers.get(worker.task.getId()) == worker) {
                workers.remove(worker.task.getId());
            }
        }
    }
}
