/*
 * Robolectric test of Database: inserts into both tables, updates a row and reads rows back
 * through rawQuery and queryTable. It then reopens the same file at a higher version to check the
 * upgrade callback and that the data survives.
 */
package com.a.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private static final String[] SQLS = {
			"create table ad(id integer primary key, state integer)",
			"create table task(id integer primary key, name text)" };

	@Test
	public void insertsUpdatesQueriesAndUpgrades() {
		Database db = new Database(RuntimeEnvironment.getApplication(), "t.db", SQLS, 1, null);
		ContentValues values = new ContentValues();
		// values is reused for the task row: id 7 stays, state is removed and name is added, so
		// task gets (7, "x").
		values.put("id", 7);
		values.put("state", 0);
		assertTrue(db.insert("ad", values));
		values.put("name", "x");
		values.remove("state");
		assertTrue(db.insert("task", values));

		ContentValues state = new ContentValues();
		state.put("state", 1);
		// update returns the number of rows changed, one for id 7.
		assertEquals(1, db.update("ad", state, "id=?", new String[] { "7" }));

		Cursor c = db.rawQuery("select state from ad where id=?", new String[] { "7" });
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
		c = db.queryTable("task", new String[] { "name" }, "id=?", new String[] { "7" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("x", c.getString(0));
		c.close();
		// Closed before the second Database opens the same file, so the reopen finds stored
		// version 1.
		db.close();

		// An array because the anonymous listener can only capture effectively final locals;
		// onUpgrade fills it.
		final int[] versions = new int[2];
		Database upgraded = new Database(RuntimeEnvironment.getApplication(), "t.db", SQLS, 3,
				new UpgradeListener() {
					@Override
					public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
						versions[0] = oldVersion;
						versions[1] = newVersion;
					}
				});
		// Opening at version 3 with the same SQLS keeps the task row written at version 1.
		c = upgraded.rawQuery("select count(*) from task", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
		upgraded.close();
		assertEquals(1, versions[0]);
		assertEquals(3, versions[1]);
	}
}
