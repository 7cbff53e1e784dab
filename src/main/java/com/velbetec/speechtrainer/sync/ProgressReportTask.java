/*
 * Background task that sends the learner's session progress to the server, once for each unit
 * builder name. doInBackground holds a service keep-alive token for the whole run and releases it
 * in finally. For each name, reportProgress reads the last report time from the default shared
 * preferences, asks the session store for data since then, submits it for the account's region and
 * saves the new time.
 */
package com.velbetec.speechtrainer.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.logging.Logger;
import billing.plans.LmsException;
import billing.plans.ProgressApi;

import com.velbetec.speechtrainer.OriginOfLifeService;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.SessionStore;

import java.io.IOException;

import org.xml.sax.SAXException;

public class ProgressReportTask extends AsyncTask<ProgressReportTask.ProgressParams, Void, Void>
{
    private static final String TAG = "com.velbetec.speechtrainer.g.d";

    public static class ProgressParams
    {
        public final SyncSource source;
        public final SessionStore dataSource;
        public final Context context;

        public ProgressParams(final Context context, final SyncSource source, final SessionStore dataSource)
        {
            this.context = context;
            this.source = source;
            this.dataSource = dataSource;
        }
    }

    @Override
    protected Void doInBackground(final ProgressParams... params)
    {
        // Only the first params object is used; calling execute with none throws
        // ArrayIndexOutOfBoundsException before the keep-alive is taken.
        ProgressParams p = params[0];
        Object token = OriginOfLifeService.keepAlive(p.context);
        try
        {
            final SessionStore dataSource = p.dataSource;
            final String[] taskIds = TrainerApplication.getStorage().getUnitBuilderNames();

            // An exception from any name ends the loop, so later names get no report this run and
            // keep their saved times.
            for (final String taskId : taskIds)
            {
                reportProgress(taskId, p, dataSource);
            }
        } catch (Exception e)
        {
            Logger.logException(TAG, e);
        }finally
        {
            OriginOfLifeService.releaseKeepAlive(p.context, token);
        }

        return null;
    }

    /**
     * Each name keeps its own time, e.g. "u1" uses key "u1_LAST_PROGRESS_REPORT_TIME_KEY".
     */
    static private String progressKey(final String taskId)
    {
        return taskId + "_LAST_PROGRESS_REPORT_TIME_KEY";
    }

    protected void reportProgress(final String taskId, final ProgressParams p, final SessionStore dataSource) throws LmsException, IOException, SAXException
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p.context);
        final SharedPreferences.Editor editor = prefs.edit();
        final long current = prefs.getLong(progressKey(taskId), 0);

        // Taken before the store is read, so the saved time is never later than the read that
        // produced the report.
        final long reportTime = System.currentTimeMillis();
        final String xmlResult = p.dataSource.getSessionPath(taskId, current);
        if (xmlResult != null)
        {
            ProgressApi.submitProgressReport(p.source.getConnection().getRegion(), xmlResult);
            // Saved only after the submit returns; if it throws, the old time stays and the same
            // data is offered again next run.
            editor.putLong(progressKey(taskId), reportTime);
            editor.commit();
        }
    }
}
