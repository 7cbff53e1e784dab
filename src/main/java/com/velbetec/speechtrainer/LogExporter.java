/*
 * Exports the in-memory Logger history to a log file in the settings' data directory.
 * createLogFile gathers the history and a connectivity description and creates the file, then
 * writeLog fills it with a header followed by one line per entry. The file is overwritten on each
 * export and returned even when writing failed.
 */
package com.velbetec.speechtrainer;

import android.content.Context;

import app.logging.Logger;

import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_base.entities.SignalStrengthListener;
import com.velbetec.speechtrainer.util.FileUtil;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.util.StreamUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogExporter {

    public static File createLogFile(final Context context) {
        final Logger.LogEntry[] history = Logger.getHistory();
        // The fixed name SP_LOG_FILE.log means each export replaces the previous one.
        final File file = new File(TrainerApplication.getSettings().getDirectory(), "SP_LOG_FILE.log");
        final String networkData = NetworkHelper.describeConnectivity(context);
        FileUtil.createFile(file);
        writeLog(networkData, history, file);
        return file;
    }

    private static void writeHeader(String networkData, int numOfEntries, FileWriter fowStream) throws IOException {
        fowStream.write("Log has " + numOfEntries + " lines.\n");
        fowStream.write("Will use this date/time format: YEAR/MONTH/DAY 24HOUR:MINUTES:SECCONDS.MILLISECONDS:\n");
        fowStream.write(String.format("Network data - %n%s%n", networkData));
        fowStream.write(String.format("%s%n", SignalStrengthListener.getSignalStreangthData()));
        fowStream.write(String.format("Lms used address is %s%n", TrainerApplication.getDataStore().getString(SessionKey.IPS)));
        fowStream.write(String.format("%s%n", "******************************************************************"));
        fowStream.write(String.format("%s%n", CrashReporter.userAgent));
        fowStream.write(String.format("%s%n", "******************************************************************"));
    }

    private static void writeLog(final String networkData, final Logger.LogEntry[] history, final File file) {
        FileWriter fowStream = null;

        try {
            // Never append - we create a new file every time...
            fowStream = new FileWriter(file);
            // The header states the entry count, the connectivity description, signal data, the
            // LMS address from the data store and the user agent between rows of stars.
            writeHeader(networkData, history.length, fowStream);
            writeEntries(history, fowStream);
            fowStream.flush();
        } catch (IOException e) {
            // An IOException is only printed; the caller still gets the file, which may be partly
            // written, and finally closes the writer in every case.
            e.printStackTrace();
        } finally {
            StreamUtils.close(fowStream);
        }
    }

    private static void writeEntries(final Logger.LogEntry [] history, final FileWriter fowStream) throws IOException {
        // The single 'S' prints milliseconds without padding: 5 ms prints as '.5' and 250 ms as
        // '.250'.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S", Locale.ENGLISH);

        // Each line reads level, ' @ ', the formatted time, then tag and message separated by '#'.
        for (final Logger.LogEntry entry : history) {
            fowStream.write(entry.level.toString());
            fowStream.write(" @ ");
            fowStream.write(dateFormat.format(new Date(entry.timestampMillis)));
            fowStream.write("#");
            fowStream.write(entry.tag);
            fowStream.write("#");
            fowStream.write(entry.message);

            // A positive repeatCount appends '#(dup. N times)', so 3 repeats end the line with
            // '#(dup. 3 times)'.
            if (entry.repeatCount > 0) {
                fowStream.write("#");
                fowStream.write("(dup. " + entry.repeatCount + " times)");
            }

            fowStream.write("\n");
        }
    }
}
