/*
 * Background task that pulls progress changes from the server, applies them to the session store
 * and then tells listeners the outcome. runSync reads the last sync time from the default shared
 * preferences and fetches a report for the account's region since then. It parses the report with
 * Simple XML and applies it only when its timestamp is newer; on success that timestamp becomes
 * the new last sync time. doInBackground wraps runSync in a service keep-alive and turns any
 * exception into false. onPostExecute passes the result to each registered listener.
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
import com.velbetec.speechtrainer.reports.pojos.SyncResult;
import com.velbetec.speechtrainer.session.SessionStore;

import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class SyncTask extends AsyncTask<SyncTask.SyncParams, Void, Boolean> {
	
	private static final String TAG=ProgressReportTask.class.getName();
	/**
	 * Listeners of this task instance; onPostExecute calls them in the order they were added.
	 */
	private List<SyncListener> listeners = new ArrayList<SyncListener>();
		
	public static class SyncParams {
		public final SyncSource source;
		public final SessionStore dataSource;
		public final Context context;
		/**
		 * -1 means no lower bound; runSync then passes a null filter to the fetch.
		 */
		public final long fromTime;
		public SyncParams(Context context, SyncSource src, SessionStore dataSource){
			this(context, src, dataSource, -1);
		}

		public  SyncParams(Context context, SyncSource src, SessionStore dataSource, long fromTime){
			this.context = context;
			this.source = src;
			this.dataSource = dataSource;
			this.fromTime = fromTime;
		}
			
	}

    public interface SyncListener
    {
        void onSyncFinished( boolean result );
    }

    private boolean runSync(SyncParams p, SessionStore SyncDataSource) throws Exception
    {
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(p.context);
        long current=prefs.getLong("LAST_SYNC_TIME_KEY", 0);

        String region = p.source.getConnection().getRegion();

        // For example, fromTime 5000 gives filter 5000, while the default -1 gives null.
        Long filter = p.fromTime!=-1?p.fromTime:null;

        String xmlResult = ProgressApi.fetchProgressReport(region, current, filter);
        // A null response counts as a failed sync and leaves the stored time unchanged.
        if(xmlResult==null){
            return false;
        }

        Persister serializer=new Persister();
        // The false argument reads in non-strict mode, so XML elements with no matching field in
        // SyncResult are ignored instead of failing the parse.
        SyncResult syncResult=serializer.read(SyncResult.class, xmlResult, false);
        // E.g. with 1000 stored, a timestamp of 1500 is applied and saved, while 1000 or less is
        // dropped and the task reports false.
        if(syncResult.getTimestamp()>current){
            if (SyncDataSource.applySyncResult(syncResult)){
                SharedPreferences.Editor editor=prefs.edit();
                // Saves the server timestamp; the next request then starts from server time.
                editor.putLong("LAST_SYNC_TIME_KEY", syncResult.getTimestamp());
                editor.commit();
                Logger.info(TAG, "Sync finished");
                return true;
            }
            // The stored time is not advanced, so the next sync asks again from the old time.
            Logger.info(TAG, "Sync finished with error");
            return false;
        }

        return false;
    }
	
	@Override
	protected Boolean doInBackground(SyncParams... params) {
		SyncParams p=params[0];
		// The token must be released on every path, which the finally block does even when runSync
		// throws.
		Object token = OriginOfLifeService.keepAlive(p.context);
		try {
            return runSync(p, p.dataSource);
		}
		catch(Exception e) {
			Logger.logException(TAG, e);
            return false;
		}
		finally {
            OriginOfLifeService.releaseKeepAlive(p.context, token);
				
		}
		
	}
	
	/**
	 * Resetting to 0 makes the next runSync fetch from time 0 and accept any report timestamp
	 * above 0.
	 */
	public void clearLastSyncTime(Context c){
  		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
  		SharedPreferences.Editor editor=prefs.edit();
  		editor.putLong("LAST_SYNC_TIME_KEY", 0L);
          editor.commit();
	}

    public void addListener(SyncListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }
	
	@Override
	protected void onPostExecute(Boolean result)
	{
        // AsyncTask calls this on the main thread after doInBackground returns; a cancelled task
        // gets onCancelled instead, so its listeners are not called.
        for (SyncListener l : listeners) {
            l.onSyncFinished(result);
        }
	}

}
