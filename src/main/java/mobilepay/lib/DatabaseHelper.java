/*
 * Keeps a single shared SQLite database whose messages table stores payment records. The database
 * is reached through one helper instance per process. Callers pair each openDatabase with a
 * closeDatabase. The connection opens on the first of any nested opens and closes only when the
 * count falls back to zero, so one caller's close does not end another's use.
 */
package mobilepay.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The library's database of payments; opened and closed by counting its users. */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private int openCount = 0;
    private SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, "mp_payments.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // The application context is kept, so the single instance never holds on to an Activity.
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, service_id TEXT, service_secret TEXT,"
            + " product_name TEXT, product_type INTEGER, user_id TEXT, code TEXT, price_amount TEXT, price_currency TEXT,"
            + " price_code TEXT, credit_name TEXT, credit_amount TEXT, recipient TEXT, keyword TEXT,"
            + " confirmation_pattern TEXT, failure_pattern TEXT, double_opt_in INTEGER, continue_keyword TEXT,"
            + " continue_message TEXT, timeout INTEGER, status INTEGER, error TEXT, created_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The count is incremented after the test, so only a call that finds it at zero opens the
        // connection; nested calls share that connection.
        if (openCount++ == 0) database = getWritableDatabase();
        return database;
    }

    public synchronized void closeDatabase() {
        // An extra close leaves the count at zero. The connection closes when the last user
        // leaves. For example, open, open, close keeps it open with a count of 1.
        if (openCount > 0 && --openCount == 0) {
            database.close();
            database = null;
        }
    }
}
