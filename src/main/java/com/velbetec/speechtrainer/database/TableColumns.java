/*
 * Reads the column names of a table by running a one-row select and taking the names from the
 * cursor; it returns null, not an empty list, when the query throws or yields no cursor.
 */
package com.velbetec.speechtrainer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableColumns {
    @SuppressWarnings("resource")
    public static List<String> getColumnNames(final SQLiteDatabase db, final String tableName) {
        List<String> columnsList = null;
        Cursor c = null;
        try {
        	// Column names come from the shape of the result, so they are known even when the
        	// table has no rows; limit 1 keeps the query from reading more than one row.
        	c = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (c != null) {
                columnsList = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } catch (final Exception e) {
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return columnsList;
    }
}
