package com.velbetec.speechtrainer.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A key/value settings store. Values are stored as text and converted on read; a value that cannot
 * be parsed reads as null.
 */
public class SettingsDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "common_db";
	public static final String TABLE_NAME = "common";
	public static final String _KEY = "key";
	public static final String _VALUE = "value";

	private SQLiteDatabase database;
	private final String logTag = SettingsDatabase.class.getSimpleName();
	private AtomicInteger openCount = new AtomicInteger();

	private static final int DATABASE_VERSION = 2;
	private String createTableSql;

	private static SettingsDatabase instance;

	private SettingsDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * initialize(Context) must run first. Later calls to initialize keep the first instance and
	 * ignore their context.
	 */
	public static synchronized SettingsDatabase getInstance() {
		if (instance == null) {
			throw new NullPointerException("You need to initialize the class first");
		}
		return instance;
	}

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new SettingsDatabase(context);
		}
	}

	/**
	 * Reference-counted with openDatabase. The database closes only when the last user releases
	 * it, so every open needs exactly one matching close.
	 */
	private synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			database.close();
		}
	}

	private synchronized SQLiteDatabase openDatabase() {
		// Only the first concurrent user opens the database; the others share the same handle.
		if (openCount.incrementAndGet() == 1) {
			database = getWritableDatabase();;
		} 
		
		return database;
	}

	public Boolean getBoolean(final String key) {
		final String tmp = getValue(key);
		if (tmp != null) {
			try {
				return Boolean.parseBoolean(tmp);
			} catch (final Exception e) {
			}
		}
		return null;
	}

	/**
	 * Clears the given resource from the database
	 * @param resource
	 * @return {@code true} if the resource was existing within the database before.
	 */
	public boolean remove(final Enum<?> resource) {
		SQLiteDatabase db = null;
		boolean result = false;
		try {
			db = openDatabase();
			int raw = db.delete(TABLE_NAME, _KEY + "=?", new String[] { resource.name() });
			// This is true only when exactly one row was deleted. Duplicate rows for the key give
			// false even though they were removed.
			result = raw == 1;
		} catch (final SQLException e) {
			Log.e(logTag, e.getMessage());
		} finally {
			if (db != null) {
				closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Saves the long value with an enum key in the database
	 * @param key
	 * @param value
	 */
	public boolean putLong(final Enum<?> key, final long value) {
		return putString(key, String.valueOf(value));
	}

	/**
	 * Saves the String value with an enum key in the database
	 * @param key
	 * @param value
	 */
	public boolean putString(final Enum<?> key, final String value) {
		// String.valueOf turns a null value into the text "null", so the NOT NULL column never
		// gets SQL NULL.
		return putValue(key.name(), String.valueOf(value));
	}

	/**
	 * Saves a boolean (converted to string) with a key in the database
	 * @param key
	 * @param value
	 */
	public boolean putBoolean(final Enum<?> key, final boolean value) {
		return putString(key, String.valueOf(value));
	}

	public boolean putValue(final String key, final String value) {
		SQLiteDatabase db = null;
		boolean result = false;
		try {
			// The key is checked first so an existing row is updated in place. This is needed
			// because the table has no unique key, and without this check the insert would add a
			// duplicate row.
			if (getValue(key) != null) {
				db = openDatabase();
				final ContentValues values = new ContentValues();
				values.put(SettingsDatabase._VALUE, value);
				final long raw = db.update(SettingsDatabase.TABLE_NAME, values, SettingsDatabase._KEY + "=?", new String[] { key });
				// update returns a row count, never -1, so this branch reports success even when
				// no row matched.
				if (raw > -1) {
					result = true;
				}
			} else {
				db = openDatabase();
				final ContentValues values = new ContentValues();
				values.put(SettingsDatabase._KEY, key);
				values.put(SettingsDatabase._VALUE, value);
				final long raw = db.insertWithOnConflict(SettingsDatabase.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				if (raw > -1) {
					result = true;
				}
			}
		} catch (final SQLException e) {
			Log.e(logTag, e.getMessage());
		} finally {
			if (db != null) {
				closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Saves the boolean value for the given key in the database
	 * @param key
	 * @param value
	 */
	public boolean putBooleanValue(final String key, final boolean value) {
		return putValue(key, String.valueOf(value));
	}

	public Boolean getBoolean(final Enum<?> key) {
		final String tmp = getString(key);
		if (tmp != null) {
			try {
				return Boolean.parseBoolean(tmp);
			} catch (final Exception e) {
			}
		}
		return null;
	}

	/**
	 * Returns a {@code Boolean} representing the resource or the provided default if null
	 * @param key
	 * @param defaultValue
	 */
	public Boolean getBooleanOrDefault(final Enum<?> key, final boolean defaultValue) {
		final Boolean result = getBoolean(key);
		return result == null ? Boolean.valueOf(defaultValue) : result;
	}

	/**
	 * Returns a {@code Boolean} representing the resource or the provided default if null
	 * @param key
	 * @param defaultValue
	 */
	public Boolean getBooleanOrDefault(final String key, final boolean defaultValue) {
		final Boolean result = getBoolean(key);
		return result == null ? Boolean.valueOf(defaultValue) : result;
	}

	/**
	 * Returns a {@code String} representing the resource or the provided default if null
	 * @param key
	 * @param defaultValue
	 */
	public String getStringOrDefault(final Enum<?> key, final String defaultValue) {
		final String result = getString(key);
		return result == null ? defaultValue : result;
	}

	public String getValue(final String key) {
		SQLiteDatabase db = null;
		String result = null;
		try {
			db = openDatabase();
			// Only the first matching row is read; any duplicate rows with the same key are
			// ignored.
			final Cursor cur = db.query(TABLE_NAME, null, _KEY + " = ?", new String[] { key }, null, null, null);
			try {
				if (cur.moveToFirst()) {
					final int index = cur.getColumnIndex(_VALUE);
					if (index > -1) {
						result = cur.getString(index);
					}
				}
			} finally {
				cur.close();
			}
		} catch (final SQLException e) {
			Log.e(logTag, e.getMessage());
		} finally {
			if (db != null) {
				closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Clears all rows from the database
	 * @return {@code true} if every row was deleted.
	 */
	public boolean clear() {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null 
					, null, null);
			int rowCount = cursor.getCount();
			cursor.close();
			final int deleted = db.delete(TABLE_NAME, null, null);
			// The count is taken before the delete so the result can compare the two; an empty
			// table gives true.
			result = deleted == rowCount;
		} catch (final SQLException e) {
			Log.e(logTag, e.getMessage());
		} finally {
			if (db != null) {
				closeDatabase();
			}
		}
		return result;
	}

	public Integer getInteger(final Enum<?> key) {
		final String tmp = getString(key);
		if (tmp != null) {
			try {
				return Integer.parseInt(tmp);
			} catch (final Exception e) {
			}
		}
		return null;
	}

	public Long getLong(final Enum<?> key) {
		final String tmp = getString(key);
		if (tmp != null) {
			try {
				return Long.parseLong(tmp);
			} catch (final Exception e) {
			}
		}
		return null;
	}

	public String getString(final Enum<?> key) {
		return getValue(key.name());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no unique constraint on the key, so uniqueness relies on putValue.
		createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _KEY + " TEXT NOT NULL, " + _VALUE + " TEXT NOT NULL);";
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, and all stored settings are lost.
		db.execSQL("DROP TABLE IF EXISTS " + SettingsDatabase.TABLE_NAME);
		onCreate(db);
	}

	

}
