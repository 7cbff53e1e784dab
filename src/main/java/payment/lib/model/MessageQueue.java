/*
 * Loads the pending payment rows when the queue is built and again on each reload, holding them in
 * memory between those calls.
 */
package payment.lib.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mobilepay.lib.DatabaseHelper;

/** The stored payments that are still pending (status 1), oldest first. */
public class MessageQueue {
    private final Context context;
    private final List<Message> messages = new ArrayList<Message>();

    public MessageQueue(Context context) {
        // The application context is kept, so a queue held for a long time does not keep the
        // passed activity alive.
        this.context = context.getApplicationContext();
        reload();
    }

    /** Reads the pending payments from the database again. */
    public void reload() {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.openDatabase();
        try {
            Cursor c = db.query("messages", null, "status = ?", new String[] {"1"}, null, null, "created_at");
            try {
                // The list is emptied only after the query succeeded, so a failed query leaves the
                // previous contents in place.
                messages.clear();
                while (c.moveToNext()) messages.add(Message.fromCursor(c));
            } finally {
                c.close();
            }
        } finally {
            helper.closeDatabase();
        }
    }

    public int size() {
        return messages.size();
    }

    /**
     * Returns a copy, so a later reload does not change an array already handed out.
     */
    public Message[] getMessages() {
        return messages.toArray(new Message[0]);
    }
}
