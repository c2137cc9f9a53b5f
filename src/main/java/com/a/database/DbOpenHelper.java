/*
 * Builds the schema by running the given SQL statements in order when the database file is first
 * created. Version changes are handed to an optional UpgradeListener.
 */
package com.a.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
	private final String[] sqlStatements;
	private UpgradeListener upgradeListener;

	public DbOpenHelper(Context ctx, String dbName, String[] sqls,
			int dbVersion, UpgradeListener upgradeListener) {

		super(ctx, dbName, null, dbVersion);
		this.sqlStatements = sqls;
		this.upgradeListener = upgradeListener;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A null statement list leaves the new database with no tables.
		if (sqlStatements == null)
			return;
		for (String sql : this.sqlStatements) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With no listener, an upgrade only records the new version number.
		if (this.upgradeListener != null) {
			this.upgradeListener.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
