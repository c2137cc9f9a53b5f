/*
 * Keeps the SDK's local SQLite data through Database: an ad table for server responses and a task
 * table for outapp tasks. An ad row is created by saveAd with content only and gets its path from
 * updateAdVideo once the video is cached. Only then can getLatestAd return it. updateAdState
 * changes its state column. The singleton opens the file once with the application context.
 */
package com.evtatro.android_independent_video_sdk.manager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.a.database.Database;
import com.evtatro.android_independent_video_sdk.model.DownloadTask;

/**
 * SDK 的本地数据: 广告(state 1 为已展示)及 outapp 链接的下载任务
 */
public class DownloadManager {
    /**
     * video stays null until updateAdVideo runs, which is what getLatestAd filters on; state
     * starts at 0.
     */
    private static final String[] SQLS = {
            "create table ad(id integer primary key autoincrement, content text, video text, state integer default 0)",
            "create table task(id integer primary key autoincrement, package_name text, status integer, create_time integer)"};

    private static DownloadManager instance;
    private Database db;

    private DownloadManager(Context context) {
        // Schema version 1 with no upgrade listener; DatabaseTest shows that reopening with a
        // higher version calls onUpgrade with both versions and keeps existing rows.
        db = new Database(context.getApplicationContext(), "independent_video.db", SQLS, 1, null);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** 保存服务器返回的广告, 返回其记录id **/
    public long saveAd(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        db.insert("ad", values);
        // The new row's id is read back as the largest id in ad, which with autoincrement keys is
        // the newest row.
        Cursor c = db.rawQuery("select max(id) from ad", null);
        try {
            // -1 only when the cursor has no row.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /** 记录广告视频缓存后的本地路径 **/
    public void updateAdVideo(long id, String video) {
        ContentValues values = new ContentValues();
        values.put("video", video);
        // An id that matches no row changes nothing.
        db.update("ad", values, "id=?", new String[]{String.valueOf(id)});
    }

    public void updateAdState(long id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        db.update("ad", values, "id=?", new String[]{String.valueOf(id)});
    }

    /** 最近一条视频已缓存的广告: {id, content, video}; 没有时返回 null **/
    public String[] getLatestAd() {
        // Ordering by id descending makes the first row the newest ad whose video is cached.
        Cursor c = db.queryTable("ad", new String[]{"id", "content", "video"}, "video is not null", null, "id desc");
        try {
            // All three values come back as strings, the id included.
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        } finally {
            c.close();
        }
    }

    public boolean addTask(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("package_name", task.packageName);
        values.put("status", task.status);
        values.put("create_time", task.createTime);
        // Returns what Database.insert reports; DatabaseTest expects true after a successful
        // insert.
        return db.insert("task", values);
    }
}
