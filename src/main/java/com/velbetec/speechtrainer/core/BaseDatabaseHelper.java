package com.velbetec.speechtrainer.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import app.logging.Logger;

import com.velbetec.speechtrainer.OriginOfLifeService;
import com.velbetec.speechtrainer.util.NetworkHelper;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Basic implementation of SQLiteOpenHelper
 * 
 * It holds database schema defined by {@link DatabaseSchema} and it is responsible
 * for creating application specific table definition.
 *
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Used by the static logging calls in this class; subclasses supply their own tag through
	 * getLogTag.
	 */
	private final static String TAG = "b";

	// If you change the database schema, you must increment the database
	// version.
	public static final int DATABASE_VERSION = 13;
	public static final String DATABASE_NAME = "UserData";

	protected final DatabaseSchema schema;
	protected final Context context;
	protected final SharedPreferences preferences;
	
	public BaseDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Must be set before createSchema runs, since a subclass schema may use this helper.
		this.keepAliveStack = new Stack<Object>();
		
		this.schema = createSchema();
	}

	protected abstract DatabaseSchema createSchema();
	protected abstract String getLogTag();

	/**
	 * Despite the name, this only drops the given tables; any exception is logged and swallowed.
	 */
	public synchronized void applySchema(final SQLiteDatabase db, final String... tables) {
		
		try {
			schema.dropTables(db, tables);

		}
		catch (Exception soe){
			Logger.error(TAG, "Error with stackoverflow %s", NetworkHelper.stackTraceToString(soe));
		}
	}

	public Context getContext() {
		return context;
	}
	public SharedPreferences getPreferences() {
		return preferences;
	}

	// keep the service alive while using the database
	private Stack<Object> keepAliveStack;
	/**
	 * Each acquire pushes a key that must be balanced by one releaseKeepAlive; keys are released
	 * in reverse order.
	 */
	public void acquireKeepAlive() {
		keepAliveStack.push(OriginOfLifeService.keepAlive(context));		
	}
	public abstract void init();

	public void releaseKeepAlive()
	{
		// a release without a matching acquire finds the stack empty; it is logged instead of thrown
		try{
			Object keepAliveKey = keepAliveStack.pop();
			OriginOfLifeService.releaseKeepAlive(context, keepAliveKey);
		}catch(EmptyStackException e){
			Logger.warning(getLogTag(), "No key to release from keepalive!", e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Logged at error level so that it shows in filtered logs; it is not a failure.
		Logger.error(TAG,"onCreate called");
		schema.createTables(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
		Logger.error(TAG,"onUpgrade called");
		// Runs when the stored version is below DATABASE_VERSION; the schema handles every step
		// from oldVersion.
		schema.upgradeTables(db, oldVersion, newVersion);
	}
}
