/*
 * Defines the app's SQLite schema: ten tables for units, categories, speaking and listening
 * sessions, start/end reporting events and server message ids, and the steps that create, migrate
 * and empty them. createTables serves a fresh database, and upgradeTables serves an existing one
 * given its old and new version numbers. Every CREATE uses IF NOT EXISTS, so any create step can
 * run again without touching existing tables or rows. Upgrading also reaches into the default
 * shared preferences through the context given at construction, clearing stored metadata keys
 * along with the unit rows.
 */
package com.velbetec.speechtrainer.sp_new_client.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.logging.Logger;

import com.velbetec.speechtrainer.database.TableColumns;
import com.velbetec.speechtrainer.core.DatabaseSchema;

import java.util.List;

public class TableSchema implements DatabaseSchema {
    /**
     * Package-private so VelbeTecDatabase can name the same tables when it clears them; each
     * constant is spliced directly into the SQL strings below.
     */
    static final String UNITS_TABLE_NAME = "Units";
    static final String UNITS_CATEGORIES_TABLE_NAME = "UnitsCategories";
    static final String CATEGORIES_TABLE_NAME = "Categories";
    static final String CATEGORIES_INFO_TABLE_NAME = "CategoriesInfo";

    static final String SPEAKING_SESSION_TABLE_NAME = "SpeakingSession";
    static final String SESSION_SENTENCE_TABLE_NAME = "SessionSentence";

    static final String UNIT_START_END_TABLE_NAME = "UnitStartEnd";
    static final String APP_START_END_TABLE_NAME = "AppStartEnd";
    static final String LISTENING_SESSION_TABLE_NAME = "ListeningSession";
    static final String SERVER_MESSAGE_TABLE_NAME = "ServerMessages";

    /**
     * Used only by upgradeTables, to reach the default shared preferences.
     */
    private Context context;

    public TableSchema(Context context) {
        this.context = context;
    }

    private void createUnitsCategoriesTable(SQLiteDatabase db) {
        // The composite primary key makes each category-unit pair unique, so a plain insert of the
        // same pair twice fails with a constraint error.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + UNITS_CATEGORIES_TABLE_NAME
                + " (CategoryId INTEGER NOT NULL, UnitMetadataId INTEGER NOT NULL, PRIMARY KEY (CategoryId, UnitMetadataId) );");
    }

    private void createUnitsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + UNITS_TABLE_NAME + " (Id INTEGER PRIMARY KEY, "
                + "Name TEXT, Type TEXT, Level TEXT, Version TEXT, Free INTEGER, "
                + "SortOrder INTEGER, UnitSize INTEGER, "
                + "PosterUrl TEXT, StripImageUrl TEXT, "
                + "AverageScore REAL, Coverage REAL);");
    }

    private void createCategoriesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CATEGORIES_TABLE_NAME + " (CategoryId"
                + " INTEGER PRIMARY KEY, TabName TEXT, "
                + "DisplayName TEXT, Description"
                + " TEXT, ImageURL TEXT, ImageURLV4"
                + " TEXT, ImageURLV4Small TEXT, StartLevel"
                + " INTEGER, EndLevel INTEGER, UnlockedUnits"
                + " INTEGER, FreeUnits INTEGER, Color"
                + " TEXT, OrderIndex INTEGER);");
    }

    private void createCategoriesInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CATEGORIES_INFO_TABLE_NAME + " (CategoryId"
                + " INTEGER PRIMARY KEY, LevelIndex INTEGER, "
                + "LevelTimestamp BIGINT);");
    }

    private void createSessionSentenceTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SESSION_SENTENCE_TABLE_NAME + " ("
                + "SentenceId INTEGER PRIMARY KEY, SessionId"
                + " INTEGER, NodeId INTEGER, Grade"
                + " INTEGER, RankLevel INTEGER);");
    }

    private void createSpeakingSessionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SPEAKING_SESSION_TABLE_NAME + " (SessionId"
                + " INTEGER PRIMARY KEY, UnitId INTEGER, "
                + "UnitLevel INTEGER, SessionTime INTEGER, "
                + "DialogNumber INTEGER, DialogGrade DOUBLE, "
                + "NumOfSentences INTEGER);");
    }

    private void createListeningSessionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LISTENING_SESSION_TABLE_NAME + " (SessionId"
                + " INTEGER PRIMARY KEY, UnitId INTEGER, "
                + "UnitLevel INTEGER, Questions INTEGER, "
                + "Answers INTEGER, SessionTime INTEGER);");
    }

    private void createAppStartEndTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + APP_START_END_TABLE_NAME + " (SessionId"
                + " INTEGER PRIMARY KEY, Type INTEGER, SessionTime"
                + " INTEGER);");
        Logger.info("SQLITE_TABLE_HELPER", String.format("createAppStartEndTable: table created"));
    }

    private void createServerMessagesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SERVER_MESSAGE_TABLE_NAME + " ("
                + "MessageId INTEGER PRIMARY KEY);");
    }

    private void createUnitStartEndTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + UNIT_START_END_TABLE_NAME + " (SessionId"
                + " INTEGER PRIMARY KEY, UnitId INTEGER, Type"
                + " INTEGER, SessionTime INTEGER);");
        Logger.info("SQLITE_TABLE_HELPER", String.format("createUnitStartEndTable: table created"));
    }

    /**
     * Builds the full current schema; because each statement is CREATE TABLE IF NOT EXISTS,
     * calling this on a database that already has some tables only adds the missing ones.
     */
    @Override
    public void createTables(SQLiteDatabase db) {
        Logger.info("SQLITE_TABLE_HELPER", String.format("create all non existing tables"));

        createUnitsTable(db);
        createCategoriesTable(db);
        createUnitsCategoriesTable(db);
        createCategoriesInfoTable(db);
        createSpeakingSessionTable(db);
        createSessionSentenceTable(db);
        createListeningSessionTable(db);
        createUnitStartEndTable(db);
        createAppStartEndTable(db);
        createServerMessagesTable(db);
    }

    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("SQLITE_TABLE_HELPER", String.format("upgrading db. old version %d, new version %d", oldVersion, newVersion));
        // create new tables for CategoriesTable

        if (oldVersion < 9) {
            Logger.info("SQLITE_TABLE_HELPER", "Upgrading to schema 13...");
            createCategoriesTable(db);
            createUnitsCategoriesTable(db);
            createCategoriesInfoTable(db);

            List<String> categoriesColumnsNames = TableColumns.getColumnNames(db, CATEGORIES_TABLE_NAME);
            List<String> speakingSessionColumnsNames = TableColumns.getColumnNames(db, SPEAKING_SESSION_TABLE_NAME);

            // A null column list skips the ALTER, and a table just created above already has
            // OrderIndex, so it is left alone.
            if (categoriesColumnsNames != null && !categoriesColumnsNames.contains("OrderIndex")) {
                db.execSQL("ALTER TABLE " + CATEGORIES_TABLE_NAME + " ADD COLUMN OrderIndex INTEGER;");
            }
            if (speakingSessionColumnsNames != null && !speakingSessionColumnsNames.contains("DialogNumber")) {
                // alter speaking session table with new columns
                db.execSQL("ALTER TABLE " + SPEAKING_SESSION_TABLE_NAME + " ADD COLUMN DialogNumber INTEGER;");
            }
            if (speakingSessionColumnsNames != null && !speakingSessionColumnsNames.contains("DialogGrade")) {
                db.execSQL("ALTER TABLE " + SPEAKING_SESSION_TABLE_NAME + " ADD COLUMN DialogGrade DOUBLE;");
            }
            if (speakingSessionColumnsNames != null && !speakingSessionColumnsNames.contains("NumOfSentences")) {
                db.execSQL("ALTER TABLE " + SPEAKING_SESSION_TABLE_NAME + " ADD COLUMN NumOfSentences INTEGER;");
            }
            // Bumping the local copy keeps it below 11, so every database that ran this block also
            // runs the reset below; for example, 7 becomes 8, which passes the <= 10 test.
            oldVersion++;
        }

        // Empties the unit and unit-category rows and removes the stored metadata id and version
        // keys, the same keys VelbeTecDatabase.onCreate seeds, so table data and preferences are
        // reset together.
        if (oldVersion <= 10) {
            db.delete(UNITS_TABLE_NAME, null, null);
            db.delete(UNITS_CATEGORIES_TABLE_NAME, null, null);
            // Reset shared preferences.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = sp.edit();
            // commit writes synchronously, so the keys are gone before the upgrade returns.
            ed.remove("METADATA_ID").remove("METADATA_VERSION").commit();
        }

        // Runs on every upgrade regardless of the old version; a failure here is logged and the
        // upgrade continues with the table creation below.
        try {
            db.execSQL("DROP TABLE IF EXISTS CommonData;");
            Logger.error("SQLITE_TABLE_HELPER", "Create new tables for Brightlane reporting");

            createUnitStartEndTable(db);
            createAppStartEndTable(db);
        } catch (Exception e) {
            Logger.error("SQLITE_TABLE_HELPER", "Got an exception while trying to delete the common data DB");
        }

        // Repeats the reporting-table creation outside the try so these tables exist even if the
        // block above threw; IF NOT EXISTS makes the repeat harmless.
        createUnitStartEndTable(db);
        createAppStartEndTable(db);
        createServerMessagesTable(db);
    }

    /**
     * Deletes every row from each named table but keeps the tables and their columns; with no
     * names passed it does nothing.
     */
    @Override
    public void dropTables(SQLiteDatabase db, String... tables) {
        for(String table : tables) {
            db.delete(table, null, null);
        }
    }
}
