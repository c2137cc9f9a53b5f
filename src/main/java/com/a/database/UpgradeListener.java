/*
 * Callback that receives a database together with its old and new schema version numbers.
 */
package com.a.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库版本升级监听器
 */
public interface UpgradeListener {
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
