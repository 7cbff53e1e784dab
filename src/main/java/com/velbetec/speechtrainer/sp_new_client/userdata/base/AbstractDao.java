package com.velbetec.speechtrainer.sp_new_client.userdata.base;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.core.BaseDatabaseHelper;

/**
 * This is the base class in data layer. It is used for the database services of the different entities.
 * They inherit the AbstractDao and extend its functionality by actual queries and insertions for the database
 */
public abstract class AbstractDao {
	/**
	 * The helper which is used to communicate with database.
	 */
	private BaseDatabaseHelper helper;
	

	/**
	 * The verbose flag, read from the application settings.
	 */
	protected final boolean verbose = TrainerApplication.getSettings().isVerboseLogging();
	
	/**
	 * This constructor must be called by all sub-classes as super().
	 * @param helper the {@link BaseDatabaseHelper} used for all database access
	 */
	public AbstractDao(BaseDatabaseHelper helper){
		this.helper = helper;
	}
	/**
	 * The accessors are synchronized on this DAO, so one instance never asks the helper for a
	 * database from two threads at once.
	 */
	protected synchronized SQLiteDatabase readableDatabase(){
		return helper.getReadableDatabase();
	}
	protected synchronized SharedPreferences preferences() {
		return helper.getPreferences();
	}
	protected synchronized SQLiteDatabase writableDatabase() {
		return helper.getWritableDatabase();
	}
	/**
	 * Opens a keep-alive hold on the helper; every call should be matched by closeHelper.
	 */
	protected synchronized void openHelper() {
		helper.acquireKeepAlive();
	}
	protected synchronized void closeHelper() {
		helper.releaseKeepAlive();
	}

	
	/**
	 * Builds "select count(*) from <table>" and adds "where <clause>" only when the clause is
	 * non-empty, so null or "" counts every row; both strings are pasted into the SQL unescaped.
	 */
	protected int countRows(String tableName, String where) {
		String statement = null;
		if (!TextUtils.isEmpty(where)) {
			statement = String.format(
					"select count(*) from %s where %s",
					tableName,
					where
					);
		}else{
			statement = String.format(
					"select count(*) from %s",
					tableName
					);
		}
		// A null cursor or an empty result leaves the count at 0; the cursor is always closed
		// before returning.
		Cursor cursor = this.readableDatabase().rawQuery(statement, null);
		int result = 0;
		if (cursor != null) {
			if (cursor.moveToFirst())
				result = cursor.getInt(0);
			cursor.close();
		}
		return result;
	}
	
	
	/**
	 * Hands the given statements to the helper's schema routine on the writable database, so they
	 * run exactly as given.
	 */
	protected void executeStatements(String...statements) {
		SQLiteDatabase db = this.writableDatabase();
		this.helper.applySchema(db, statements);
	}
}
