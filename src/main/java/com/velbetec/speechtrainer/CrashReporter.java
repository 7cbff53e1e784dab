/*
 * Handles uncaught exceptions for the whole process once TrainerApplication.onCreate installs it,
 * keeping the previous handler to forward to. On a crash it unwraps a TrainerException to its
 * cause while keeping the wrapper's message. It logs the exception, deletes every app database if
 * an SQLiteException appears anywhere in the cause chain, and logs a text report with the version,
 * user agent and full nested stack trace. It then passes the possibly unwrapped exception to the
 * previous handler.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import app.logging.Logger;

import java.util.Date;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
		private final Context context;
		private final Thread.UncaughtExceptionHandler defaultHandler;
		public static String userAgent = "";
		
		public CrashReporter(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
			this.context = context;
			this.defaultHandler = defaultHandler;
		}
		
		/**
		 * Writes each frame as a tab-indented line and then recurses into the cause. For an
		 * exception with one cause, the result is its own frames followed by a "*** Cause" block
		 * holding the cause's class, message and frames.
		 */
		private String buildStackTrace(Throwable exc) {
			StackTraceElement[] elements = exc.getStackTrace();
			StringBuilder stackTrace = new StringBuilder();
			for (StackTraceElement elem : elements) {
				stackTrace.append('\t')
							.append(elem.toString())
							.append('\n');
			}
			if (exc.getCause() == null) {
				return stackTrace.toString();
			} else {
				Throwable innerExc = exc.getCause();
				String innerTrace = buildStackTrace(innerExc);
				return stackTrace
							.append("*** Cause: " + innerExc.getClass().getName()).append('\n')
							.append("** Message: " + innerExc.getMessage()).append('\n')
							.append("** Stack track: " + innerTrace).append('\n')
							.toString();
			}
		}
		
		/**
		 * Walks getCause links. Any SQLiteException or subclass at any depth returns true, not
		 * only corruption errors, and a null at the end of the chain returns false.
		 */
		private boolean isDatabaseCorrupted(Throwable exception) {
			if (exception == null) {
				return false;
			}
			if (exception instanceof SQLiteException) {
				return true;
			}
			return isDatabaseCorrupted(exception.getCause());
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			String message = null;
			// The wrapper's message is kept so it can be appended at the end of the report, even
			// after e is replaced by its cause.
			if (e instanceof TrainerException) {
				message = e.getMessage();
				final TrainerException ne = (TrainerException)e;
				Logger.error("SP_ST CHEWBACCA", "Got VelbeTec Report exception. Message: " + message);
				// If the wrapper has no cause, the wrapper itself is reported.
				if (ne.getCause() != null) {
					e = ne.getCause();
				}
			}
			Logger.error("SP_ST CHEWBACCA", "Caught an unhandled exception!!! ");
	        Logger.logException("SP_ST CHEWBACCA", e);
	        String applicationName = context.getText(R.string.app_name).toString();
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// For example, versionName "2.1" and versionCode 42 give "<app name> v2.1 release
				// 42". On NameNotFoundException the bare name is kept.
				applicationName += " v" + packageInfo.versionName + " release " + packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException error) {
				error.printStackTrace();
			}
			
			// A database error caused the crash: delete all application databases.
			// The user loses the stored data, but the next run can start cleanly.
			if (isDatabaseCorrupted(e)) {
				Log.i("SP_ST CHEWBACCA", "A corrupted database was detected!! Deleting all private databases");
				String[] databases = context.databaseList();
				for (String database : databases) {
					Log.i("SP_ST CHEWBACCA", "Deleting DB: " + database);
					context.deleteDatabase(database);
				}
			}
			
			String report = "Hi. It seems that we have crashed.... Here are some details:\n"
                    + "****** GMT Time: " + (new Date()).toGMTString() + "\n"
                    + "****** Application name: " + applicationName + "\n"
                    + "****** User agent: " + TrainerApplication.getDeviceInfo().getUserAgent() + "\n"
                    + "******************************\n"
                    + "****** Exception type: " + e.getClass().getName() + "\n"
                    + "****** Exception message: " + e.getMessage() + "\n"
                    + "****** Trace trace:\n"
                    + buildStackTrace(e) + "\n"
                    + "******************************";

			if (!TextUtils.isEmpty(message)) {
				report += "\n****** SP Report message: " + message;
			}
			
			Logger.error("SP_ST CHEWBACCA", "About to send a bug report:\n" + report);

			// The handler receives the unwrapped cause when there was one, not the
			// TrainerException.
			if (null != defaultHandler) {
				Logger.info("SP_ST CHEWBACCA", "Sending the exception to OS exception handler...");
	            defaultHandler.uncaughtException(t, e);				
			}

		}
}
