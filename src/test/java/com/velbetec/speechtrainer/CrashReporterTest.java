/*
 * Drives the app's uncaught-exception handler directly, with a next handler that only records what
 * it receives. A crash whose cause is a SQLiteException must delete every database of the app. Any
 * other crash must leave them in place. Either way the crash goes on to the next handler, and for
 * a TrainerException it is the cause inside it that goes on.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's crash handler: a crash from a broken database wipes the databases; the crash goes on. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> passedOn = new ArrayList<>();
    /**
     * The lambda is the handler the reporter passes crashes on to; passedOn shows what arrived and
     * in what order.
     */
    private final CrashReporter reporter = new CrashReporter(app, (thread, crash) -> passedOn.add(crash));

    @Test
    public void databaseCrashDeletesTheDatabasesAndIsPassedOn() {
        // Precondition: the started app already has a database, or the emptiness check below would
        // pass without anything being deleted.
        assertTrue(app.databaseList().length > 0);
        RuntimeException crash = new RuntimeException("query failed", new SQLiteException("database disk image is malformed"));

        reporter.uncaughtException(Thread.currentThread(), crash);

        assertEquals(Arrays.asList(), Arrays.asList(app.databaseList()));
        assertEquals(Arrays.asList(crash), passedOn);
    }

    @Test
    public void reportWrapperIsUnwrappedAndOtherCrashesKeepTheData() {
        IllegalStateException cause = new IllegalStateException("no unit");
        int databases = app.databaseList().length;

        // The wrapper is dropped and only its cause reaches the next handler. That cause is not a
        // database error, so the database count must stay the same.
        reporter.uncaughtException(Thread.currentThread(), new TrainerException("while opening a unit", cause));

        assertSame(cause, passedOn.get(0));
        assertEquals(databases, app.databaseList().length);
    }
}
