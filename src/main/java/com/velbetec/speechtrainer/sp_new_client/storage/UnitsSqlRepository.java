/*
 * Keeps unit and category metadata in SQLite and records the saved metadata version in shared
 * preferences. saveUnits compares the incoming version with getMetadataVersion. Only when they
 * differ does it upsert each unit, its categories and their link rows in one transaction, seed
 * per-category progress rows, drop units left on an older version and store the new version.
 * loadUnits rebuilds Unit objects with their categories through a join. The remaining queries
 * count or sum session and link rows for an id list supplied by the caller. The query and write
 * methods lock on the instance, apart from getOptionalInteger.
 */
package com.velbetec.speechtrainer.sp_new_client.storage;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.TrainerException;
import com.velbetec.speechtrainer.core.BaseDatabaseHelper;
import com.velbetec.speechtrainer.sp_new_client.userdata.base.AbstractDao;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitStorage;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UnitsSqlRepository extends AbstractDao implements UnitStorage {
    /**
     * Log tag used for the failed-insert warning and the verbose delete messages.
     */
    private static final String TAG = "SP_UnitsDataRepository";

    public UnitsSqlRepository(final BaseDatabaseHelper helper) {
        super(helper);
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#saveUnits(java.lang.String, com.velbetec.speechtrainer.unit.Unit[])
     */
    @Override
    public synchronized void saveUnits(String version, Unit[] units) {
        // Nothing to do when the stored version is already current
        String oldVersion = getMetadataVersion();
        // version must not be null. A stored value equal to it skips the whole save, and so does
        // the default "0" when nothing has been saved yet, so the tables are rewritten only once
        // per new version.
        if (!version.equals(oldVersion)) {
            SQLiteDatabase database = writableDatabase();
            openHelper();
            // All writes below share one transaction; endTransaction in the finally block rolls
            // them back unless setTransactionSuccessful was reached.
            database.beginTransaction();

            try {
                // A null array writes no rows and deletes nothing, yet the version is still
                // recorded below, so that version will not be saved again.
                if (units != null) {
                    for (Unit unit : units) {
                        // This will aid in creation and updating units
                        final ContentValues values = new ContentValues();
                        values.put("Name", unit.name);
                        values.put("Type", unit.type);
                        values.put("PosterUrl", unit.thumbnailUrl);
                        values.put("StripImageUrl", unit.stripImageUrl);
                        values.put("Level", unit.level);
                        values.put("Version", version);
                        values.put("Free", (unit.free ? 1 : 0));
                        values.put("SortOrder", unit.sortValue);
                        values.put("UnitSize", unit.size);
                        // This unit's old links are removed first, so re-inserting one link per
                        // category cannot leave duplicates or links to categories the unit no
                        // longer has.
                        database.delete("UnitsCategories", "UnitMetadataId=" + unit.id, null);
                        for (Category category : unit.categories) {
                            final ContentValues cValues = new ContentValues();
                            cValues.put("TabName", category.getTabName());
                            cValues.put("DisplayName",
                                    category.getDisplayName());
                            cValues.put("Description",
                                    category.getDescription());
                            cValues.put("ImageURL", category.getImageURL());
                            cValues.put("ImageURLV4",
                                    category.getImageUrlV4());
                            cValues.put("ImageURLV4Small",
                                    category.getImageUrlV4small());
                            cValues.put("StartLevel", category.getStartLevel());
                            cValues.put("EndLevel", category.getEndLevel());
                            cValues.put("UnlockedUnits",
                                    category.getUnlockedUnits());
                            cValues.put("FreeUnits", category.getFreeUnits());
                            cValues.put("Color", category.getHexCategoryColor());
                            cValues.put("OrderIndex", category.getIndex());
                            // Upsert: update the category by id, and insert it with its CategoryId
                            // column only when no row was changed. A category shared by several
                            // units is therefore written once per unit that lists it.
                            long result = database.update("Categories", cValues, "CategoryId=" + category.getId(), null);
                            if (result <= 0) {
                                cValues.put("CategoryId", category.getId());
                                result = database.insert("Categories", null, cValues);
                            }

                            // The same ContentValues is reused for the link row, so it is cleared
                            // first; otherwise the category columns would be sent to
                            // UnitsCategories too.
                            cValues.clear();
                            cValues.put("UnitMetadataId", unit.id);
                            cValues.put("CategoryId", category.getId());
                            result = database.insert("UnitsCategories", null, cValues);

                            // Insert default values if needed
                            if (countRows("CategoriesInfo", "CategoryId = "
                                    + category.getId()) == 0) {
                                // A progress row is seeded only when the category has none, so
                                // progress kept by earlier saves survives. LevelIndex starts one
                                // below UnlockedUnits, e.g. 3 unlocked units give LevelIndex 2,
                                // and LevelTimestamp is the current time in milliseconds.
                                final ContentValues values2 = new ContentValues();
                                values2.put(
                                        "CategoryId",
                                        category.getId());
                                values2.put(
                                        "LevelIndex",
                                        category.getUnlockedUnits() - 1);
                                values2.put(
                                        "LevelTimestamp",
                                        System.currentTimeMillis());
                                database.insert(
                                        "CategoriesInfo",
                                        null, values2);
                            }

                        }

                        // Attempt an update
                        long result = database.update("Units", values, "Id=" + unit.id, null);
                        // Update by Id leaves columns absent from values, such as AverageScore,
                        // untouched for existing units; only a new unit gets its Id and an
                        // AverageScore of -1 on insert.
                        if (result <= 0) {
                            values.put("Id", unit.id);
                            values.put("AverageScore", -1);
                            // No positive result, attempt to insert.
                            if ((result = database.insert("Units", null, values)) < 0) {
                                // insert returns -1 on failure; the failure is only logged, and
                                // the loop and transaction carry on.
                                Logger.warning(TAG, "Unable to insert new unit metadata into SQLite. Result:" + result);
                            }
                        }
                    }
                    // Now delete all old rows
                    Cursor cursor = database.query("Units", new String[]{"Id"}, "Version NOT LIKE ?", new String[]{version}, null, null, null, null);
                    // Each unit saved above now carries the new version, so the rows this query
                    // returns are units missing from the incoming array, and they are deleted one
                    // by one.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                long unitId = cursor.getLong(0);
                                // verbose comes from AbstractDao and only gates the per-unit debug
                                // log.
                                if (verbose) {
                                    Logger.debug(TAG, "Will delete unit " + unitId);
                                }
                                database.delete("Units", "Id=" + unitId, null);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    }
                }
                // The preference is committed only once every write has succeeded, so a rolled
                // back save is tried again with the same version.
                final SharedPreferences.Editor editor = preferences().edit();
                // METADATA_ID is always written as 1; in this class only METADATA_VERSION is read
                // back, by getMetadataVersion.
                editor.putInt("METADATA_ID", 1);
                editor.putString("METADATA_VERSION", version);
                // commit writes synchronously, and its boolean result is not checked.
                editor.commit();
                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                // SQLite failures reach the caller as TrainerException; other runtime exceptions
                // pass through unchanged, and the finally block still rolls back and closes.
                throw new TrainerException("Consider re-installing the application.", e);
            } finally {
                // endTransaction has to run before the database is closed, which is why it comes
                // first here.
                database.endTransaction();
                database.close();
                closeHelper();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#loadUnits()
     */
    @Override
    public synchronized Unit[] loadUnits() {
        // The database is closed in finally, even when a query throws.
        SQLiteDatabase database = readableDatabase();
        List<Unit> units = new ArrayList<Unit>();
        try {
            // Columns are read back by their position in this projection, so the order here and
            // the indexes read below must change together.
            Cursor cursor = database.query("Units", new String[]{"Id", "Level", "Name", "Type", "UnitSize", "Free", "SortOrder", "PosterUrl", "StripImageUrl"}, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long unitId = cursor.getLong(0);
                        String level = cursor.getString(1);
                        String unitName = cursor.getString(2);
                        String unitType = cursor.getString(3);
                        int unitSize = cursor.getInt(4);
                        // Free is stored as 1 or 0 by saveUnits, so any positive value reads as
                        // true.
                        boolean free = cursor.getInt(5) > 0;
                        int sortOrder = cursor.getInt(6);
                        String thumbnailUrl = cursor.getString(7);
                        String stripImage1Url = cursor.getString(8);
                        final List<Category> categories = new LinkedList<Category>();
                        // Because of the c.* join, categories are read by column position. This
                        // relies on the Categories order CategoryId, TabName, DisplayName,
                        // Description, ImageURL, ImageURLV4, ImageURLV4Small, StartLevel,
                        // EndLevel, UnlockedUnits, FreeUnits, Color, OrderIndex. A unit with no
                        // link rows gets an empty list.
                        String query = "select c.* from UnitsCategories uc inner join Categories c on c.CategoryId = uc.CategoryId where uc.UnitMetadataId = " + unitId;
                        Cursor categoryCursor = database.rawQuery(query, null);
                        if (categoryCursor != null) {
                            if (categoryCursor.moveToFirst()) {
                                while (!categoryCursor.isAfterLast()) {
                                    long categoryId = categoryCursor.getLong(0);
                                    String tabName = categoryCursor.getString(1);
                                    String displayName = categoryCursor.getString(2);
                                    String description = categoryCursor.getString(3);
                                    String imageUrl = categoryCursor.getString(4);
                                    String imageUrlV4 = categoryCursor.getString(5);
                                    String imageUrlV4small = categoryCursor.getString(6);
                                    int startLevel = categoryCursor.getInt(7);
                                    int endLevel = categoryCursor.getInt(8);
                                    int unlockedUnits = categoryCursor.getInt(9);
                                    int freeUnits = categoryCursor.getInt(10);
                                    String color = categoryCursor.getString(11);
                                    int orderIndex = categoryCursor.getInt(12);
                                    // Category is built from its id and then filled through one
                                    // setter per column read.
                                    Category category = new Category(categoryId);
                                    category.setTabName(tabName);
                                    category.setDisplayName(displayName);
                                    category.setDescription(description);
                                    category.setImageURL(imageUrl);
                                    category.setImageUrlV4(imageUrlV4);
                                    category.setImageUrlV4small(imageUrlV4small);
                                    category.setStartLevel(startLevel);
                                    category.setEndLevel(endLevel);
                                    category.setUnlockedUnits(unlockedUnits);
                                    category.setFreeUnits(freeUnits);
                                    category.setHexCategoryColor(color);
                                    category.setIndex(orderIndex);
                                    categories.add(category);
                                    categoryCursor.moveToNext();
                                }
                            }
                            categoryCursor.close();
                        }
                        Unit unit = new Unit(unitId, unitName, thumbnailUrl, unitType, level, unitSize, free, sortOrder, stripImage1Url, categories);
                        units.add(unit);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } finally {
            database.close();
        }
        // An empty Units table yields an empty array, never null.
        return units.toArray(new Unit[]{});
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#getMetadataVersion()
     */
    @Override
    public synchronized String getMetadataVersion() {
        // Falls back to "0" when no save has completed or after reset.
        return preferences().getString("METADATA_VERSION", "0");
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#getUnitIds()
     */
    @Override
    public synchronized List<Long> getUnitIds() {
        List<Long> result = new LinkedList<Long>();
        // Collects the first column of every CategoriesInfo row, the table that saveUnits seeds
        // once per category.
        String QUERY = String.format("Select * From %s;",
                "CategoriesInfo");
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = readableDatabase();
            cursor = database.rawQuery(QUERY, null);
            // moveToFirst is false for an empty table, so the do-while never reads from an empty
            // cursor.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            // The isOpen and isClosed checks let this block run after the catch block has already
            // closed both, without closing twice.
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#reset()
     */
    @Override
    public synchronized void reset() {
        // executeStatements receives the two table names. Both preference keys are then removed,
        // so getMetadataVersion returns "0" and the next saveUnits with any other version rewrites
        // the tables.
        executeStatements(new String[]{"Units", "UnitsCategories"});
        final SharedPreferences.Editor editor = preferences().edit();
        editor.remove("METADATA_ID");
        editor.remove("METADATA_VERSION");
        editor.commit();
    }

    /**
     * Returns the unit ids linked to categoryId in UnitsCategories, in query order; an unknown id
     * gives an empty list, and a query error gives whatever was read before it.
     */
    public synchronized List<Long> listUnitIdsForCategory(long categoryId) {
        List<Long> result = new LinkedList<Long>();
        Object[] params = new Object[]{
                "UnitMetadataId",
                "UnitsCategories",
                "CategoryId",
                String.valueOf(categoryId)
        };
        // The id is formatted straight into the SQL, e.g. categoryId 12 gives SELECT
        // UnitMetadataId FROM UnitsCategories WHERE CategoryId = 12;
        final String QUERY = String
                .format("SELECT %s FROM %s WHERE %s = %s;", params);
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = readableDatabase();
            cursor = database.rawQuery(QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnId = cursor
                        .getColumnIndex("UnitMetadataId");
                // getColumnIndex returns -1 when the column is absent, in which case nothing is
                // added.
                if (columnId > -1) {
                    do {
                        result.add(cursor.getLong(columnId));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#getCategoryCount(java.lang.String)
     */
    @Override
    public synchronized int getCategoryCount(String strUnitList) {
        // strUnitList is pasted after IN as it is, so the caller must supply the parentheses, e.g.
        // "(3,7)". The result is the number of ListeningSession rows for those units.
        String query = String.format("SELECT * FROM %s WHERE %s IN %s;",
                "ListeningSession",
                "UnitId", strUnitList);
        SQLiteDatabase db_read = null;
        Cursor cursor = null;

        int result = 0;
        try {
            db_read = readableDatabase();
            cursor = db_read.rawQuery(query, null);
            if (cursor != null) {
                // getCount counts every row the query matches; if anything throws, the method
                // returns 0.
                int count = cursor.getCount();
                result = count;
            }

        } catch (Exception e) {
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#getStoredCount(java.lang.String)
     */
    @Override
    public synchronized int getStoredCount(String strUnitList) {
        // Same contract as getCategoryCount but counts SpeakingSession rows, e.g. "(3,7)" with two
        // sessions for unit 3 and one for unit 7 gives 3.
        String query = String.format("Select * From %s WHERE %s IN %s;",
                "SpeakingSession",
                "UnitId", strUnitList);
        SQLiteDatabase db_read = null;
        Cursor cursor = null;
        int result = 0;
        try {
            db_read = readableDatabase();
            cursor = db_read.rawQuery(query, null);
            if (cursor != null) {
                int count = cursor.getCount();
                result = count;
            }

        } catch (Exception e) {
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#getOptionalInteger(java.lang.String)
     */
    @Override
    public Integer getOptionalInteger(String categoryIdsString) {
        // Unlike the session counters, this method adds the parentheses itself, so the caller
        // passes a bare list such as "4,9". The result counts UnitsCategories link rows for those
        // categories.
        String query = String.format("SELECT * FROM %s WHERE %s IN %s;",
                "UnitsCategories",
                "CategoryId",
                String.format("(%s)", categoryIdsString));
        SQLiteDatabase db_read = null;
        Cursor c = null;
        // Stays 0 when no row matches or the query fails; unlike the other query methods this one
        // does not take the instance lock.
        Integer result = 0;
        try {
            db_read = readableDatabase();
            c = db_read.rawQuery(query, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    result = Integer.valueOf(c.getCount());
                }
            }
        } catch (Exception e) {
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.velbetec.speechtrainer.unit.UnitStorage#getIntegerSetting(java.lang.String)
     */
    @Override
    public synchronized Integer getIntegerSetting(String strUnitList) {
        // Sums NumOfSentences over the SpeakingSession rows of the listed units, e.g. sessions
        // with 5 and 8 sentences give 13. strUnitList needs its own parentheses, as in
        // getStoredCount.
        String selectQuery = String.format("SELECT SUM(%s) AS %s FROM %s WHERE %s IN %s;",
                "NumOfSentences", "total",
                "SpeakingSession",
                "UnitId", strUnitList);
        SQLiteDatabase db_read = null;
        Cursor cur = null;
        int result = 0;
        try {
            db_read = readableDatabase();
            cur = db_read.rawQuery(selectQuery, null);
            if (cur != null && cur.moveToFirst()) {
                // The AS total alias is what lets the summed column be found by name here.
                int index = cur.getColumnIndex("total");
                if (index > -1) {
                    result = Integer.valueOf(cur.getInt(index));
                }
            }

        } catch (Exception e) {
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        } finally {
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Averages scoreOf from the network client over the ids that listUnitIdsForCategory returns
     * for unitId, e.g. scores 0.5 and 1.0 give 0.75; with no ids the result is 0.0.
     */
    @Override
    public double getDownloadProgress(long unitId) {
        // The monitor is reentrant, so the synchronized listUnitIdsForCategory call made while
        // holding it does not block.
        synchronized (this) {
            double result = 0.0;
            List<Long> downloadStatuses = listUnitIdsForCategory(unitId);
            for (Long aLong : downloadStatuses) {
                long id = aLong;
                final double percentage = TrainerApplication.getNetworkClient().scoreOf(id);
                result += percentage;
            }
            // The size check avoids dividing by zero, which for doubles would give NaN rather than
            // an exception.
            if (downloadStatuses.size() > 0){
                result /= downloadStatuses.size();
            }
            return result;
        }
    }
}
