/*
 * Concrete database helper that plugs TableSchema into the base helper, supplies its log tag,
 * empties all tables on init and seeds metadata preferences when a database is first built.
 */
package com.velbetec.speechtrainer.sp_new_client.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.velbetec.speechtrainer.core.BaseDatabaseHelper;
import com.velbetec.speechtrainer.core.DatabaseSchema;

public class VelbeTecDatabase extends BaseDatabaseHelper {

    public VelbeTecDatabase(Context context) {
        super(context);
    }

    @Override
    protected String getLogTag() {
        return "SP_ST_VelbeTecSqlite_V3";
    }

    @Override
    protected DatabaseSchema createSchema() {
        // Each call returns a new TableSchema bound to this helper's context.
        return new TableSchema(context);
    }

    /**
     * Cleanup the database tables
     */
    @Override
    public synchronized void init() {
        // Delete all rows of every table
        schema.dropTables(getWritableDatabase(), TableSchema.UNITS_TABLE_NAME, TableSchema.CATEGORIES_TABLE_NAME,
                TableSchema.UNITS_CATEGORIES_TABLE_NAME, TableSchema.CATEGORIES_INFO_TABLE_NAME,
                TableSchema.SPEAKING_SESSION_TABLE_NAME, TableSchema.SESSION_SENTENCE_TABLE_NAME,
                TableSchema.LISTENING_SESSION_TABLE_NAME, TableSchema.SERVER_MESSAGE_TABLE_NAME,
                TableSchema.UNIT_START_END_TABLE_NAME, TableSchema.APP_START_END_TABLE_NAME);

    }

    /**
     * Seeds METADATA_ID with 1 and METADATA_VERSION with "0" before the base class builds the
     * tables; TableSchema.upgradeTables removes these same keys for old databases.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Database is starting to build.
        // Reset stored units metadata id and version.
        SharedPreferences sp = preferences;
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("METADATA_ID", 1);
        ed.putString("METADATA_VERSION", "0");
        ed.commit();
        super.onCreate(db);
    }
}
