package com.velbetec.speechtrainer.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database schema. It defines creation and operations that can be made with database tables.
 */
public interface DatabaseSchema {
	/**
	 * Called once when the database file is first created.
	 */
	public void createTables(SQLiteDatabase db);

	/**
	 * Should perform the upgrade of tables between old and new version.
	 */
	public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Should drop given tables.
	 */
	public void dropTables(SQLiteDatabase db, String... tables);
}
