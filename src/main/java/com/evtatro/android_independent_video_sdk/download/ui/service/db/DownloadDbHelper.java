/*
 * Persists DownloadTask rows in a single table of download_task.db at schema version 1. Only id,
 * name, package, url, status and update flag are stored, so tasks read back by getTasks have sizes
 * of 0.
 */
package com.evtatro.android_independent_video_sdk.download.ui.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.a.database.Database;
import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;

import java.util.ArrayList;

/**
 * APK 下载任务的数据库
 */
public class DownloadDbHelper {
    private static final String[] SQLS = {"create table task(id integer primary key, name text, package_name text, url text, status integer, update_flag integer)"};

    private Database db;

    public DownloadDbHelper(Context context) {
        db = new Database(context.getApplicationContext(), "download_task.db", SQLS, 1, null);
    }

    /** 按id更新任务, 不存在时插入 **/
    public void updateTask(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("name", task.getName());
        values.put("package_name", task.getPackageName());
        values.put("url", task.getUrl());
        values.put("status", task.getStatus());
        values.put("update_flag", task.getUpdateFlag());
        // An update that matches no row, as for a new id, falls through to an insert that adds the
        // id column.
        if (db.update("task", values, "id=?", new String[]{String.valueOf(task.getId())}) == 0) {
            values.put("id", task.getId());
            db.insert("task", values);
        }
    }

    public void deleteById(long id) {
        db.delete("task", "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteByPackage(String packageName) {
        // Removes every row with that package name, whatever its id.
        db.delete("task", "package_name=?", new String[]{packageName});
    }

    /** 被更新(覆盖安装)的应用: 已安装, 清除更新标记 **/
    public void markReplaced(DownloadTask task) {
        // Status 5 and flag 0 are set on the passed object as well, so the caller's copy and the
        // row match.
        task.setStatus(5);
        task.setUpdateFlag(0);
        updateTask(task);
    }

    public ArrayList<DownloadTask> getTasks() {
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        // Returns all rows, ordered by id.
        Cursor c = db.queryTable("task", new String[]{"id", "name", "package_name", "url", "status", "update_flag"}, null, null, "id");
        while (c.moveToNext()) {
            DownloadTask task = new DownloadTask();
            task.setId(c.getLong(0));
            task.setName(c.getString(1));
            task.setPackageName(c.getString(2));
            task.setUrl(c.getString(3));
            task.setStatus(c.getInt(4));
            task.setUpdateFlag(c.getInt(5));
            tasks.add(task);
        }
        c.close();
        return tasks;
    }
}
