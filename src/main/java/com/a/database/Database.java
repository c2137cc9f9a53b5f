/*
 * Wraps a SQLite database opened through DbOpenHelper, offering insert, update, delete and two
 * kinds of query. Each operation gets a readable or writable handle from the helper and keeps it
 * in db, so close releases whichever handle the most recent call obtained.
 */
package com.a.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class Database {
	private SQLiteDatabase db;
	private DbOpenHelper helper;

	public Database(Context ctx, String dbName, String[] sqls, int dbVersion,
			UpgradeListener upgradeListener) {
		helper = new DbOpenHelper(ctx, dbName, sqls, dbVersion,
				upgradeListener);
	}

	public int update(String table, ContentValues values, String clause,
			String[] args) {
		// Returns the number of rows changed; each ? in clause is filled from args in order.
		db = helper.getWritableDatabase();
		return db.update(table, values, clause, args);
	}

	public int delete(String table, String clause, String[] args) {
		db = helper.getWritableDatabase();
		return db.delete(table, clause, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		db = helper.getReadableDatabase();
		return db.rawQuery(sql, args);
	}

	public Cursor queryTable(String tableName, String[] columns,
			String clause, String[] args, String orderBy) {

		SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
		sb.setTables(tableName);
		db = helper.getReadableDatabase();
		// Null groupBy and having mean no grouping. The caller owns the returned Cursor and must
		// close it.
		return sb.query(db, columns, clause, args, null, null, orderBy);
	}

	public void close() {
		if (db != null)
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db = null;
			}
	}

	public boolean insert(String table,ContentValues values){
		db=helper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 on error, so true means a row was
		// stored.
		return db.insert(table, null, values)>0;
	}
}
