/*
 * Persists and reads a learner's training results in SQLite: speaking attempts per unit and dialog
 * number in SpeakingSession with their sentence rows in SessionSentence linked by SessionId, one
 * listening quiz row per unit in ListeningSession, category progress in CategoriesInfo, unit
 * scores in Units, and start/end events. Writes from live sessions, listening results and server
 * sync only raise stored progress, keeping the better of the stored and the incoming grade or
 * answer count. Score methods derive percentages and averages from these rows. The get*Events
 * readers pick rows newer than a cutoff time, and getSessionPath serializes them to JSON for
 * reporting. Most methods lock on the instance and close the database they open before returning.
 */
package com.velbetec.speechtrainer.sp_new_client.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.core.BaseDatabaseHelper;
import com.velbetec.speechtrainer.metrics.TextMetrics;
import com.velbetec.speechtrainer.reports.pojos.AppStartEndEvent;
import com.velbetec.speechtrainer.reports.pojos.BranchEvent;
import com.velbetec.speechtrainer.reports.pojos.CategoryLevelEvent;
import com.velbetec.speechtrainer.reports.pojos.QuizEvent;
import com.velbetec.speechtrainer.reports.pojos.SyncBranch;
import com.velbetec.speechtrainer.reports.pojos.SyncCategory;
import com.velbetec.speechtrainer.reports.pojos.SyncQuiz;
import com.velbetec.speechtrainer.reports.pojos.SyncResult;
import com.velbetec.speechtrainer.reports.pojos.SyncUnit;
import com.velbetec.speechtrainer.reports.pojos.UnitEvent;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.session.ListeningSummary;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.session.SpeakingSessionRecord;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.userdata.base.AbstractDao;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.UnitInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SqliteScoresRepository extends AbstractDao implements SessionStore {

	private final static String LOG_TAG = "SP_ScoresRepository";

	/**
	 * Denominator of the progress percentage in scoreOf when a unit has no listening row; it
	 * equals the 8 that dialogCount returns for a single root with several options.
	 */
	private final double maxDialogs = 8.0;

	public SqliteScoresRepository(BaseDatabaseHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Keyed by unit id; saveLiveSession and setSession remove a unit's entry before writing that
	 * unit's rows.
	 */
	protected final HashMap<Long, Object> cache = new HashMap<>();

	/**
	 * Number of dialogs a lesson offers: one per root when the tree has several roots, otherwise 1
	 * when the single root has exactly one user option and 8 when it has more. E.g. 3 roots gives
	 * 3, and one root with 4 options gives 8.
	 */
	public static int dialogCount(LessonUnit unit) {
		if (unit.hasMultipleRoots())
			return unit.deviceTree.roots.length;
		return unit.deviceTree.roots[0].userOptions.length == 1 ? 1 : 8;

	}

	/**
	 * Returns each distinct UnitId found in ListeningSession, so the units that have a stored
	 * listening result. On any exception it logs and returns whatever ids were collected so far,
	 * possibly none.
	 */
	@Override
	public synchronized List<Long> listIds() {
		final List<Long> unitIds = new ArrayList<>();
		final String SQL = String.format("SELECT %s FROM %s GROUP BY %s", "UnitId", "ListeningSession", "UnitId");
		SQLiteDatabase oDb = null;
		Cursor oCursor = null;
		try {
			oDb = readableDatabase();
			oCursor = oDb.rawQuery(SQL, null);
			if (oCursor != null && oCursor.moveToFirst())
				do {
					final long unitId = oCursor.getLong(0);
					unitIds.add(unitId);
				} while (oCursor.moveToNext());
		} catch (Exception e) {
			Logger.error(LOG_TAG, "An error has accured %s", e.getMessage());
		} finally {
			if (oDb != null && oDb.isOpen())
				oDb.close();
			if (oCursor != null && !oCursor.isClosed())
				oCursor.close();
		}
		return unitIds;

	}

	/**
	 * Progress percentage of a unit: 100 as soon as any listening row exists, otherwise the
	 * highest stored dialog number × 100 / 8. E.g. highest dialog 3 gives 37.5, and no speaking
	 * rows gives 0. Any exception also yields 0.
	 */
	@Override
	public synchronized double scoreOf(long unitId) {

		try {

			double score = 0;
			if (hasListeningSession(unitId))
				score = 100.0;
			else {
				int maxDialog = getHighestDialogNumberById(unitId);
				score = ((double) (maxDialog) * 100) / maxDialogs;
			}
			return score;

		} catch (Exception e) {
		}

		return 0;

	}

	/**
	 * Averages DialogGrade over the unit's speaking rows whose DialogNumber lies strictly between
	 * 0 and dialogNumber, i.e. the attempts before the given one. E.g. dialogNumber 3 averages
	 * dialogs 1 and 2. With no matching rows AVG yields NULL, which getDouble reads as 0; an error
	 * also returns 0.
	 */
	@Override
	public double scoreOfAttempt(long unitNode, int dialogNumber) {

		final String SQL = String.format("SELECT AVG(%s) AS %s FROM %s WHERE %s = '%s' AND %s > 0 AND %s < %s;",
				"DialogGrade", "average", "SpeakingSession", "UnitId", String.valueOf(unitNode), "DialogNumber",
				"DialogNumber", String.valueOf(dialogNumber));
		SQLiteDatabase oDb = null;
		Cursor oCursor = null;
		double val = 0;
		try {
			oDb = readableDatabase();
			oCursor = oDb.rawQuery(SQL, null);
			if (oCursor != null && oCursor.moveToFirst())
				val = oCursor.getDouble(0);
		}

		catch (Exception e) {
			Logger.error(LOG_TAG, "An error has accured %s", e.getMessage());

		} finally {
			if (oDb != null && oDb.isOpen())
				oDb.close();
			if (oCursor != null && !oCursor.isClosed())
				oCursor.close();
		}

		return val;
	}

	/**
	 * Mean of the ceiling-rounded grades of dialogs 1 to countAttempts of the unit's owner, each
	 * grade read by scoreOfLesson, with a dialog that has no row counting as 0. E.g. grades 2.3
	 * and 1.8 give (3 + 2) / 2 = 2.5. When countAttempts is 0 the loop does not run and the result
	 * is 0.0 / 0, which is NaN.
	 */
	@Override
	public double scoreOfUnit(UnitNode unit) {

		int attempts = countAttempts(unit.owner);
		double grade = 0;

		for (int i = 1; i <= attempts; i++) {
			double tempGrade = scoreOfLesson(unit.owner, i);
			grade += Math.ceil(tempGrade);
		}

		return grade / attempts;
	}

	/**
	 * Reads DialogGrade from the first SpeakingSession row of this unit and dialog number, or
	 * returns 0 when there is none. The openHelper call here is paired with closeHelper at the end
	 * of finally.
	 */
	@Override
	public double scoreOfLesson(Unit unit, int attempt) {

		SQLiteDatabase db = readableDatabase();
		openHelper();
		Cursor c = null;
		double grade = 0;
		try {

			String APPEND = "UnitId = " + unit.id + " and " + "DialogNumber = " + attempt;
			c = db.query("SpeakingSession", new String[] { "SessionId", "DialogGrade" }, APPEND, null, null, null,
					null);
			if (c != null && c.moveToFirst())
				grade = c.getDouble(1);
		} finally {
			if (db.isOpen())
				db.close();

			if (c != null)
				c.close();

			closeHelper();
		}

		return grade;
	}

	/**
	 * Counts listed units whose categories contain the given category. listUnits returns one entry
	 * per ListeningSession row, so only units with a listening result are counted.
	 */
	@Override
	public synchronized int countCategory(Category category) {
		int count = 0;

		List<Unit> units = listUnits();

		for (Unit unit : units) {

			if (unit.categories.contains(category))
				count++;

		}

		return count;
	}

	/**
	 * Builds a ListeningSummary from the unit's first ListeningSession row, passing 0 as the last
	 * argument. Returns null when the unit has no row.
	 */
	@Override
	public synchronized ListeningSummary findSession(Unit unit) {
		SQLiteDatabase oDb = readableDatabase();
		ListeningSummary summary = null;
		try {
			final Cursor oCursor = oDb.query("ListeningSession", new String[] { "Questions", "Answers" },
					"UnitId=" + unit.id, null, null, null, null, null);

			if (oCursor != null) {
				try {
					if (oCursor.moveToFirst()) {
						final int questions = oCursor.getInt(0);
						final int answers = oCursor.getInt(1);
						summary = new ListeningSummary(unit.id, questions, answers, 0);
					}
				} finally {
					oCursor.close();
				}
			}

		} finally {
			oDb.close();
		}

		return summary;
	}

	/**
	 * Returns a JSON array of the report events newer than timestamp, chosen by the report name:
	 * Speaking, Listening, UnitStartEnd, AppStartEnd, or SpeakV3, which concatenates speaking,
	 * listening and then category-level events in that order.
	 */
	@Override
	public String getSessionPath(String name, long timestamp) {
		// The event getters called below lock this same monitor; Java monitors are reentrant, so
		// these nested calls do not block.
		synchronized (this) {
			final String retval;
			final List<Object> list = new ArrayList<>();
			if (name.equals("Speaking")) {
				List<BranchEvent> events = getSpeakingEvents(timestamp);
				list.addAll(events);
			} else if (name.equals("Listening")) {
				List<QuizEvent> events = getListeningEvents(timestamp);
				list.addAll(events);
			} else if (name.equals("SpeakV3")) {
				List<BranchEvent> speakingEvents = getSpeakingEvents(timestamp);
				list.addAll(speakingEvents);
				List<QuizEvent> listeningEvents = getListeningEvents(timestamp);
				list.addAll(listeningEvents);
				List<CategoryLevelEvent> catEvents = getCategoryEvents(timestamp);
				list.addAll(catEvents);
			} else if (name.equals("UnitStartEnd")) {
				List<UnitEvent> events = getUnitEvents(timestamp);
				list.addAll(events);
			} else if (name.equals("AppStartEnd")) {
				List<AppStartEndEvent> events = getAppEvents(timestamp);
				list.addAll(events);
			}
			// Unknown names and empty results give null instead of an empty JSON array.
			if (list.isEmpty())
				return null;
			retval = new Gson().toJson(list);
			return retval;
		}
	}

	/**
	 * Loads the unit's speaking sessions, only those with the given dialog number when dialog is
	 * non-null, each with its SessionSentence rows. A session with no sentence rows is left out of
	 * the result. The list named unitIdList receives the SentenceId column.
	 */
	public List<SpeakingSessionRecord> loadSessions(Unit unit, Integer dialog) {

		synchronized (this) {
			SQLiteDatabase db = readableDatabase();
			try {

				List<SpeakingSessionRecord> list = new ArrayList<SpeakingSessionRecord>();
				String APPEND = "UnitId = " + unit.id;

				if (dialog != null)
					APPEND += " AND DialogNumber = " + dialog;
				Cursor c = db.query("SpeakingSession", new String[] { "SessionId", "SessionTime" }, APPEND, null,
						null, null, null);

				if (c != null) {
					if (c.moveToFirst()) {

						while (!c.isAfterLast()) {

							long id = c.getLong(0);
							long time = c.getLong(1);
							// One extra query per session row: sentence rows are matched to their
							// session by SessionId here rather than by a join in SQL.
							Cursor c2 = db.query("SessionSentence", new String[] { "SentenceId", "NodeId", "Grade" },
									"SessionId = " + id, null, null, null, null, null);

							if (c2.moveToFirst()) {

								ArrayList<Integer> nodeIdList = new ArrayList<Integer>();
								ArrayList<Integer> unitIdList = new ArrayList<Integer>();
								ArrayList<Float> ratingList = new ArrayList<Float>();

								while (!c2.isAfterLast()) {
									int sentenceId = c2.getInt(0);
									int nodeId = c2.getInt(1);
									float rating = c2.getFloat(2);

									unitIdList.add(sentenceId);
									nodeIdList.add(nodeId);
									ratingList.add(rating);

									c2.moveToNext();
								}

								SpeakingSessionRecord rec = new SpeakingSessionRecord(id, unit.id, time, unitIdList,
										nodeIdList, ratingList);
								list.add(rec);
								c2.close();
							}

							c.moveToNext();
						}
					}

					c.close();
				}

				return list;

			} finally {
				db.close();
			}
		}

	}

	/**
	 * Keeps one SpeakingSession row per unit and dialog number (attempt) holding the best grade.
	 * With no row it inserts the session and its sentence rows. When the stored DialogGrade is
	 * below the new average it updates time, grade and the sentence rows, and otherwise it writes
	 * nothing. E.g. stored 2.1 and new 2.5 updates the row; new 1.9 leaves it as it is.
	 */
	@Override
	public void saveLiveSession(LiveSession session, Integer attempt) {


		synchronized (this) {
			// Drops any cached entry for the owner unit before its stored rows change.
			this.cache.remove(session.unit.owner.id);
			SQLiteDatabase db = writableDatabase();
			openHelper();
			// The finally block always marks this transaction successful before ending it, so rows
			// written before any early return below are committed.
			db.beginTransaction();

			try {

				String APPEND = "UnitId = " + session.unit.owner.id + " and " + "DialogNumber = " + attempt;
				Cursor c = db.query("SpeakingSession", new String[] { "SessionId", "DialogGrade" }, APPEND, null, null,
						null, null);

				// previousScore holds the incoming session's average, which is compared with the
				// stored grade and written on insert or update.
				float previousScore = session.averageScore();
				ContentValues values = new ContentValues();
				long sessionId = session.sessionId;
				// Insert only when no row matches this unit and dialog number; otherwise the first
				// matching row decides whether to update.
				boolean insertSession = (c == null || c.getCount() == 0);
				boolean updateSession = false;

				if (c != null) {

					if (!insertSession)
						if (c.moveToFirst()) {
							if (c.getDouble(1) < previousScore) {

								// The update keeps the stored SessionId, so the sentence updates
								// below match the stored session's rows.
								sessionId = c.getLong(0);
								values.put("SessionTime", System.currentTimeMillis());
								values.put("DialogGrade", previousScore);

								int affected = db.update("SpeakingSession", values, "UnitId=? AND DialogNumber=?",
										new String[]{String.valueOf(session.unit.owner.id), String.valueOf(attempt)});
								if (affected != 1) {
									Logger.warning(LOG_TAG,
											"Unable to update session data into SQLite. Rows affected:" + affected);
								} else
									Logger.debug(LOG_TAG, "Updated session " + session.sessionId + " with score " + session.averageScore() + " of unit " + session.unit.owner.id + " into SQLite.");
								// Marked as updated even when the row count was not 1, so the
								// sentence rows are still rewritten.
								updateSession = true;
							} else {

								Logger.debug(LOG_TAG, "Not updating the session data - grade was lower than highest score");

							}
						}
					c.close();
				}
				if (insertSession) {

					values.put("UnitId", session.unit.owner.id);
					values.put("UnitLevel", session.unit.owner.levelValue);
					values.put("SessionTime", System.currentTimeMillis());
					values.put("DialogNumber", attempt.intValue());
					values.put("DialogGrade", previousScore);
					values.put("NumOfSentences", session.getScores().size());
					// A new row takes the live session's own id, which links the sentence rows
					// inserted below.
					values.put("SessionId", sessionId);

					long insertedRowId = db.insert("SpeakingSession", null, values);
					// A failed insert returns -1; the method then stops before writing any
					// sentence rows.
					if (insertedRowId < 0)
						return;

				}

				// The stored grade was equal or higher, so the sentence rows are left untouched.
				if (!insertSession && !updateSession)
					return;

				// For each scored sentence, NodeId is the option node id and Grade the info's
				// position. New sessions get inserted rows with RankLevel -1, and improved ones
				// update the row with the same SessionId and NodeId.
				for (UnitInfo node : session.getScores()) {

					ContentValues content = new ContentValues();
					content.put("NodeId", node.unit.optionNodeId);
					content.put("Grade", node.position);
					long recordId = -1;

					if (insertSession) {
						content.put("SessionId", sessionId);
						content.put("RankLevel", -1);
						recordId = db.insert("SessionSentence", null, content);
					} else if (sessionId != -1)
						recordId = db.update("SessionSentence", content,
								String.format(Locale.US, "%s = %d AND %s = %d", "SessionId", sessionId, "NodeId",
										node.unit.optionNodeId),
								null);

					// Stops at the first sentence whose insert failed (-1) or whose update matched
					// no row (0).
					if (recordId <= 0)
						return;
				}

			}

			finally {

				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();

				closeHelper();
			}

		}
	}

	/**
	 * Raises the category's stored LevelIndex to the unit's 1-based position in the category when
	 * that is higher and not past the category's unit count, stamping the current time so
	 * getCategoryEvents reports it. E.g. stored 2 and a unit at index 4 writes 5 if the category
	 * holds at least 5 units. Nothing is written when the category has no CategoriesInfo row.
	 */
	@Override
	public synchronized void setCategoryLesson(Category category, Unit unit) {
		SQLiteDatabase oDb = readableDatabase();

		String where = "CategoryId = " + category.getId();
		String[] fields = new String[] { "LevelIndex" };
		Cursor results = oDb.query("CategoriesInfo", fields, where, null, null, null, null, null);

		int currentLesson = category.indexOfUnit(unit) + 1;

		if (results != null) {

			if (results.moveToFirst()) {

				int storedLesson = results.getInt(0);

				if (currentLesson > storedLesson) {

					if (currentLesson <= UnitProvider.getInstance().getUnitsForCategory(category).size()) {
						ContentValues cv = new ContentValues();
						cv.put("LevelIndex", currentLesson);
						cv.put("LevelTimestamp", System.currentTimeMillis());
						oDb.update("CategoriesInfo", cv, "CategoryId = " + category.getId(), null);
					}

				}

			}
			results.close();
		}
	}

	/**
	 * Stores a listening result with one ListeningSession row per unit: it inserts when none
	 * exists, and it updates Answers and time when no stored row has more answers, so an equal
	 * count also overwrites. It returns otherwise, keeping the better stored result. After a write
	 * it sets the unit's AverageScore to 3 × answers / questions and Coverage to 1. E.g. 6 of 8
	 * gives 2.25.
	 */
	@Override
	public synchronized void setSession(Unit unit, ListeningSummary summary) {

		cache.remove(unit.id);
		// Updating Listening info
		final SQLiteDatabase oDb = readableDatabase();
		openHelper();
		oDb.beginTransaction();

		try {
			{
				ContentValues oContentValues;
				long resultInsertOUpdate;
				final int iRows = countRows("ListeningSession",
						String.format(Locale.US, "%s = %d", "UnitId", unit.id));
				if (iRows == 0) {
					oContentValues = new ContentValues();
					oContentValues.put("UnitId", unit.id);
					oContentValues.put("UnitLevel", unit.levelValue);
					oContentValues.put("Questions", summary.questions);
					oContentValues.put("Answers", summary.answers);
					oContentValues.put("SessionTime", System.currentTimeMillis());
					resultInsertOUpdate = oDb.insert("ListeningSession", null, oContentValues);
				} else if (countRows("ListeningSession",
						String.format(Locale.US, "%s = %d and %s > %d", "UnitId", unit.id, "Answers",
								summary.answers)) == 0) {
					oContentValues = new ContentValues();
					oContentValues.put("Answers", summary.answers);
					oContentValues.put("SessionTime", System.currentTimeMillis());

					resultInsertOUpdate = oDb.update("ListeningSession", oContentValues,
							String.format(Locale.US, "%s = %d", "UnitId", unit.id), null);
				} else
					return;
				// Returning here or through the else above skips setTransactionSuccessful, so
				// endTransaction in finally rolls the transaction back.
				if (resultInsertOUpdate < 0)
					return;

				// With no questions the score is -1 and the Units row is left unchanged; negative
				// answers count as 0.
				final float unitScore = (summary.questions <= 0) ? -1 : (summary.answers < 0)
						? 0
						: (((float) summary.answers) / summary.questions);
				if (unitScore >= 0) {
					final ContentValues mContentValues = new ContentValues();
					mContentValues.put("AverageScore", 3 * unitScore); // Map score from 0-1 to range 0-3
					mContentValues.put("Coverage", 1);
					final long updateId = oDb.update("Units", mContentValues, "Id=" + unit.id, null);
					if (updateId < 0)
						return;
				}
			}

			// Update DB
			oDb.setTransactionSuccessful();
		} finally {
			oDb.endTransaction();
			oDb.close();
			closeHelper();
		}
	}

	/**
	 * Appends one UnitStartEnd row holding the unit id, the given string in the Type column and
	 * the current time; getUnitEvents reads these rows back. A failed insert returns before the
	 * transaction is marked, so nothing is committed.
	 */
	@Override
	public synchronized void setLessonPath(Unit unit, String debugPath) {
		final SQLiteDatabase oDb = readableDatabase();
		openHelper();
		oDb.beginTransaction();
		try {
			final ContentValues oContentValues = new ContentValues();
			oContentValues.put("UnitId", unit.id);
			oContentValues.put("Type", debugPath);
			oContentValues.put("SessionTime", System.currentTimeMillis());
			final long resultInsertOUpdate = oDb.insert("UnitStartEnd", null, oContentValues);
			if (resultInsertOUpdate < 0) {
				Logger.error(LOG_TAG, "Unable to insert unit start/end data into SQLite");
				return; // Error was occurred - nothing to commit
			}
			Logger.debug(LOG_TAG, "Inserted unit start/end data into SQLite, id=" + unit.id);

			// Update DB
			oDb.setTransactionSuccessful();
		} finally {
			oDb.endTransaction();
			oDb.close();
			closeHelper();
		}
	}

	/**
	 * Merges a server sync result in one transaction without lowering local progress: category
	 * indexes only rise, dialog grades only replace lower ones, and listening rows follow the same
	 * rule as setSession. Synced rows get SessionTime or LevelTimestamp 0, which the event
	 * getters' "greater than cutoff" filters exclude for any non-negative cutoff. Any exception
	 * returns false without marking the transaction, so all its writes are rolled back.
	 */
	@Override
	public synchronized boolean applySyncResult(SyncResult result) {

		SQLiteDatabase db = writableDatabase();
		openHelper();
		db.beginTransaction();

		try {
			if (result.getCategories() != null) {
				for (SyncCategory cat : result.getCategories()) {
					// Category and unit ids that UnitProvider does not know are skipped.
					Category category = UnitProvider.getInstance().getCategory(cat.getId());
					if (category == null)
						continue; // Received non-existing id

					String where = "CategoryId = " + cat.getId();
					String[] fields = new String[]{"LevelIndex"};
					Cursor results = db.query("CategoriesInfo", fields, where, null, null, null, null, null);

					if (results != null) {
						if (results.moveToFirst()) {
							int storedLesson = results.getInt(0);
							int currentLesson = cat.getLevel();
							if (storedLesson < currentLesson) {

								// Same bound as setCategoryLesson: the synced level may not exceed
								// the category's unit count.
								if (currentLesson <= UnitProvider.getInstance().getUnitsForCategory(category).size()) {
									ContentValues cv = new ContentValues();
									cv.put("LevelIndex", currentLesson);
									cv.put("LevelTimestamp", 0);
									db.update("CategoriesInfo", cv, "CategoryId = " + cat.getId(), null);
								}

							}

						}
						results.close();
					}
				}
			}
			if (result.getUnits() != null) {

				// Processing unit/dialogs/sentences/quizzes results
				for (SyncUnit unit : result.getUnits()) {
					Unit unitInstance = UnitProvider.getInstance().getUnit(unit.getId());
					if (unitInstance == null)
						continue; // Received non-existing id
					Logger.info(LOG_TAG, "Syncing unit: " + unitInstance.name);
					// Dialogs/Sentences data
					for (SyncBranch branch : unit.getBranches()) {
						// A fresh positive random SessionId per branch links a newly inserted row
						// to its sentence rows; it is unused when the branch only updates an
						// existing row.
						final long sid = Math.abs(TrainerApplication.getRandom().nextLong()); // Generating random SessionId
						{
							long insertedRowId = -1;
							// The branch id serves as the dialog number.
							String where = "UnitId = " + unitInstance.id + " and " + "DialogNumber = " + branch.getId();
							Cursor c = db.query("SpeakingSession", new String[] { "SessionId", "DialogGrade" }, where,
									null, null, null, null);

							boolean insertSession = (c == null || c.getCount() == 0);
							boolean updateSession = false;
							float previousScore = (float) branch.getGrade();
							ContentValues values = new ContentValues();

							if (c != null) {

								if (!insertSession)
									if (c.moveToFirst()) {
										if (c.getDouble(1) < previousScore) {

											values.put("SessionTime", 0);
											values.put("DialogGrade", previousScore);

											int affected = db.update("SpeakingSession", values, where, null);
											if (affected != 1) {
												Logger.warning(LOG_TAG,
														"Unable to update session data into SQLite. Rows affected:"
																+ affected);
											}
											updateSession = true;
										}
									}
								c.close();
							}

							if (insertSession) {

								// A newly inserted row never stores a grade of 0 or below; such
								// grades become 1, and the sentence rows below use the same value.
								if (previousScore <= 0)
									previousScore = 1;
								values.put("UnitId", unitInstance.id);
								values.put("UnitLevel", unitInstance.levelValue);
								values.put("SessionTime", 0);
								values.put("DialogNumber", branch.getId());
								values.put("DialogGrade", previousScore);
								values.put("NumOfSentences", branch.getPracticedSentences());
								values.put("SessionId", sid);

								insertedRowId = db.insert("SpeakingSession", null, values);
								if (insertedRowId < 0) {
									continue; // Error was occurred - nothing to
												// commit
								}
							}

							// The stored grade was equal or higher, so this branch is skipped.
							if (!insertSession && !updateSession)
								continue;

							{
								// Sync only the number of sentences for the leaf, not sentence details
								for (int j = 0; j < branch.getPracticedSentences(); ++j) {
									final ContentValues oContentValues = new ContentValues();
									oContentValues.put("NodeId", j);
									oContentValues.put("Grade", previousScore);

									if (insertSession) {
										oContentValues.put("SessionId", sid);
										oContentValues.put("RankLevel", -1);
										db.insert("SessionSentence", null, oContentValues);
									}

								}
							}
						}
					}
					if (unit.getQuiz() != null) {
						{
							final SyncQuiz quiz = unit.getQuiz();
							ContentValues oContentValues;
							long resultInsertOUpdate;
							final int iRows = countRows("ListeningSession",
									String.format(Locale.US, "%s = %d", "UnitId", unitInstance.id));
							if (iRows == 0) {
								oContentValues = new ContentValues();
								oContentValues.put("UnitId", unitInstance.id);
								oContentValues.put("UnitLevel", unitInstance.levelValue);
								oContentValues.put("Questions", quiz.getTotalQuestions());
								oContentValues.put("Answers", quiz.getCorrectAnswers());
								oContentValues.put("SessionTime", 0);

								resultInsertOUpdate = db.insert("ListeningSession", null, oContentValues);
							} else if (countRows("ListeningSession",
									String.format(Locale.US, "%s = %d and %s > %d", "UnitId", unitInstance.id,
											"Answers", quiz.getCorrectAnswers())) == 0) {
								oContentValues = new ContentValues();
								oContentValues.put("Answers", quiz.getCorrectAnswers());
								oContentValues.put("SessionTime", 0);
								resultInsertOUpdate = db.update("ListeningSession", oContentValues,
										String.format(Locale.US, "%s = %d", "UnitId", unitInstance.id), null);
							} else
								continue;
							if (resultInsertOUpdate < 0) {
								Logger.error(LOG_TAG,
										"Unable to insert listening session data into SQLite. Result:"
												+ resultInsertOUpdate);
								continue; // Error was occurred - nothing to
											// commit
							}
							Logger.debug(LOG_TAG, "Inserted listening session for unit " + unitInstance.id
									+ " with score " + quiz.getCorrectAnswers() + " out of "
									+ quiz.getTotalQuestions() + " into SQLite.");
							// Same mapping as setSession: answers / questions scaled by 3, with -1
							// for no questions so the Units row is left unchanged.
							final float unitScore = (quiz.getTotalQuestions() <= 0) ? -1
									: (quiz.getCorrectAnswers() < 0) ? 0 : (((float) quiz.getCorrectAnswers())
											/ quiz.getTotalQuestions());
							if (unitScore >= 0) {
								final ContentValues mContentValues = new ContentValues();
								mContentValues.put("AverageScore", 3 * unitScore); // Map score from 0-1 to range 0-3
								mContentValues.put("Coverage", 1);
								final long updateResult = db.update("Units", mContentValues, "Id=" + unitInstance.id, null);
								if (updateResult < 0) {
									Logger.warning(LOG_TAG,
											"Unable to update unit total score data into SQLite. Result:" + updateResult);
									continue; // Error occurred - cannot proceed
												// further
								}
								if (verbose)
									Logger.debug(LOG_TAG, "Updated unit's total score score with score " + unitScore
											+ " of unit " + unitInstance.id + " into SQLite. Id:" + updateResult);
							}
						}
					}
				}
			}

			// Update DB
			db.setTransactionSuccessful();
			// Reached only when no exception was thrown; the early continues above do not prevent
			// the commit.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
			db.close();

			closeHelper();
		}
	}

	/**
	 * Returns the category's stored LevelIndex, or 0 when it has no CategoriesInfo row.
	 */
	@Override
	public synchronized int countCompleted(Category category) {
		SQLiteDatabase oDb = readableDatabase();
		String[] fields = new String[] { "LevelIndex" };
		Cursor results = oDb.query("CategoriesInfo", fields, "CategoryId = " + category.getId(), null, null, null,
				null, null);
		int storedLesson = 0;
		if (results != null) {

			if (results.moveToFirst())
				storedLesson = results.getInt(0);

			results.close();

		}

		return storedLesson;
	}

	/**
	 * Highest DialogNumber stored for the unit, leaving out rows whose DialogNumber matches 32
	 * under LIKE. MAX over no rows is NULL, read as 0, and an error also gives 0; the absolute
	 * value is returned.
	 */
	@Override
	public synchronized int countAttempts(Unit unit) {
		final String SQL = String.format(Locale.US, "select max(%s) from %s where %s = %d and %s not like 32",
				"DialogNumber", "SpeakingSession", "UnitId", unit.id, "DialogNumber");

		SQLiteDatabase oDb = null;
		Cursor oCursor = null;
		int maxDialog = 0;

		try {
			oDb = readableDatabase();
			oCursor = oDb.rawQuery(SQL, null);
			if (oCursor != null && oCursor.moveToFirst()) {
				maxDialog = oCursor.getInt(0);
			}

		}

		catch (Exception e) {
			Logger.error(LOG_TAG, "An Error Has Occured %s", e.getMessage());
		} finally {

			if (oDb != null && oDb.isOpen())
				oDb.close();

			if (oCursor != null && !oCursor.isClosed())
				oCursor.close();
		}

		return Math.abs(maxDialog);
	}

	/**
	 * True only for a LessonUnit whose highest recorded dialog number is at least dialogCount; the
	 * two branches together test "greater than or equal". E.g. 8 dialogs with highest 8 gives true
	 * and with highest 7 gives false. Other node types are never complete.
	 */
	@Override
	public synchronized boolean isComplete(Unit unit) {

		UnitNode node = UnitProvider.getInstance().getUnitData(unit.id);
		if( node instanceof LessonUnit ){

			if (dialogCount((LessonUnit) node) < countAttempts(unit)) {

				return true;

			} else if (countAttempts(unit) == dialogCount((LessonUnit) node)) {

				return true;

			}
		}
		return false;
	}

	/**
	 * Same query as countAttempts but keyed by a raw unit id; scoreOf uses it when a unit has no
	 * listening row.
	 */
	public synchronized int getHighestDialogNumberById(long unitId) {

		final String SQL = String.format(Locale.US, "select max(%s) from %s where %s = %d and %s not like 32",
				"DialogNumber", "SpeakingSession", "UnitId", unitId, "DialogNumber");

		SQLiteDatabase oDb = null;
		Cursor oCursor = null;
		int maxDialog = 0;
		try {
			oDb = readableDatabase();
			oCursor = oDb.rawQuery(SQL, null);
			if (oCursor != null && oCursor.moveToFirst()) {

				maxDialog = oCursor.getInt(0);

			} else
				maxDialog = 0;

			maxDialog = Math.abs(maxDialog);

		} catch (Exception e) {
			Logger.error(LOG_TAG, "An error has accured %s", e.getMessage());
		} finally {
			if (oDb != null && oDb.isOpen())
				oDb.close();
			if (oCursor != null && !oCursor.isClosed())
				oCursor.close();
		}

		return (maxDialog <0) ? 0: maxDialog;
	}

	/**
	 * Passing null as the dialog loads the sessions of every dialog of the unit.
	 */
	@Override
	public synchronized List<SpeakingSessionRecord> listLiveSessions(Unit unit) {

		return loadSessions(unit, null);
	}

	/**
	 * App start/end rows with SessionTime after the cutoff, with Type read as an int type code.
	 */
	public List<AppStartEndEvent> getAppEvents(long time) {
		synchronized (this) {
			final List<AppStartEndEvent> events = new ArrayList<AppStartEndEvent>();
			SQLiteDatabase db = readableDatabase();
			try {
				Cursor c = db.query("AppStartEnd", new String[]{"Type", "SessionTime"}, "SessionTime > " + time, null,
						null, null, null, null);
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							while (!c.isAfterLast()) {
								AppStartEndEvent event = new AppStartEndEvent();
								event.setTypeCode(c.getInt(0));
								event.setTimestamp(c.getLong(1));
								events.add(event);
								c.moveToNext();
							}
						}
					} finally {
						c.close();
					}
				}
			} finally {
				db.close();
			}
			Logger.debug(LOG_TAG, "found %d app start/end events to report", events.size());
			return events;
		}
	}

	/**
	 * One BranchEvent per SpeakingSession row newer than time, each given a node (grade, node id)
	 * per SessionSentence row of the same SessionId. Synced rows with SessionTime 0 are left out
	 * for any non-negative cutoff.
	 */
	public List<BranchEvent> getSpeakingEvents(long time) {

		synchronized (this) {
			List<BranchEvent> oEvents = new ArrayList<BranchEvent>();

			SQLiteDatabase db = readableDatabase();
			Cursor c = null;
			try {

				c = db.query("SpeakingSession",
						new String[] { "SessionId", "UnitId", "SessionTime", "DialogNumber", "DialogGrade" },
						"SessionTime > " + time, null, null, null, null, null);

				if (c != null) {

					try {
						if (c.moveToFirst()) {
							while (!c.isAfterLast()) {
								BranchEvent event = new BranchEvent();
								event.setAsrSessionId(String.valueOf(c.getLong(0)));
								event.setUnitId(c.getLong(1));
								event.setTimestamp(c.getLong(2));
								event.setBranchId(c.getInt(3));
								event.setBranchGrade(c.getDouble(4));

								Cursor c3 = db.query("SessionSentence", new String[] { "SentenceId", "NodeId", "Grade" },
										"SessionId = " + event.getAsrSessionId(), null, null, null, null);
								if (c3 != null) {

									try {
										if (c3.moveToFirst()) {
											while (!c3.isAfterLast()) {
												event.addNode(c3.getInt(2), c3.getInt(1));
												c3.moveToNext();
											}
										}
									} finally {
										c3.close();
									}
								}

								// Practiced sentences are set from
								// getClientSessionBranches().size() after all sentence rows have
								// been added.
								event.setPracticedSentences(event.getClientSessionBranches().size());
								oEvents.add(event);
								c.moveToNext();
							}
						}
					} finally {
						c.close();
					}
				}

			} finally {
				db.close();
			}

			return oEvents;

		}
	}

	/**
	 * Category level changes whose LevelTimestamp is after the cutoff. Levels raised by sync carry
	 * timestamp 0, so they are not reported back.
	 */
	public List<CategoryLevelEvent> getCategoryEvents(long time) {

		synchronized (this) {
			List<CategoryLevelEvent> oEvents = new ArrayList<CategoryLevelEvent>();

			SQLiteDatabase db = readableDatabase();
			Cursor c = db.query("CategoriesInfo", new String[] { "CategoryId", "LevelIndex", "LevelTimestamp" },
					"LevelTimestamp > " + time, null, null, null, null, null);

			if (c != null) {

				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						CategoryLevelEvent event = new CategoryLevelEvent();
						event.setCategoryId(String.valueOf(c.getLong(0)));
						event.setNewLevel(c.getInt(1));
						event.setTimestamp(c.getLong(2));
						oEvents.add(event);
						c.moveToNext();
					}
				}

				c.close();
			}

			return oEvents;

		}
	}

	/**
	 * Listening rows newer than the cutoff; the Questions column goes into questionsAnswered and
	 * Answers into correctAnswers.
	 */
	public List<QuizEvent> getListeningEvents(long time) {

		synchronized (this) {
			List<QuizEvent> oEvents = new ArrayList<QuizEvent>();

			SQLiteDatabase db = readableDatabase();
			try {

				Cursor c = db.query("ListeningSession",
						new String[] { "Questions", "Answers", "SessionTime", "UnitId" }, "SessionTime > " + time,
						null, null, null, null, null);

				if (c != null) {

					try {
						if (c.moveToFirst()) {
							while (!c.isAfterLast()) {
								QuizEvent event = new QuizEvent();
								event.setQuestionsAnswered(c.getInt(0));
								event.setCorrectAnswers(c.getInt(1));
								event.setTimestamp(c.getLong(2));
								event.setUnitId(c.getLong(3));
								oEvents.add(event);
								c.moveToNext();
							}
						}
					} finally {
						c.close();
					}
				}
			} finally {
				db.close();
			}

			return oEvents;

		}
	}

	/**
	 * Unit start/end rows newer than the cutoff as written by setLessonPath, with Type read as an
	 * int.
	 */
	public List<UnitEvent> getUnitEvents(long time) {
		synchronized (this) {
			final List<UnitEvent> events = new ArrayList<UnitEvent>();
			SQLiteDatabase db = readableDatabase();
			try {
				Cursor c = db.query("UnitStartEnd", new String[] { "Type", "SessionTime", "UnitId" },
						"SessionTime > " + time, null, null, null, null, null);
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							while (!c.isAfterLast()) {
								UnitEvent event = new UnitEvent();
								event.setType(c.getInt(0));
								event.setTimestamp(c.getLong(1));
								event.setUnitId(c.getLong(2));
								events.add(event);
								c.moveToNext();
							}
						}
					} finally {
						c.close();
					}
				}
			} finally {
				db.close();
			}
			Logger.debug(LOG_TAG, "found %d unit start/end events to report", events.size());
			return events;
		}
	}

	/**
	 * True when any ListeningSession row exists for the unit id; errors are swallowed and give
	 * false.
	 */
	public synchronized boolean hasListeningSession(long unitNode) {

		final String SQL = String.format("SELECT * FROM %s WHERE %s = %s;", "ListeningSession", "UnitId",
				String.valueOf(unitNode));

		SQLiteDatabase oDb = null;
		Cursor oCursor = null;
		boolean hasSession = false;

		try {
			oDb = readableDatabase();
			oCursor = oDb.rawQuery(SQL, null);
			if (oCursor != null && oCursor.moveToFirst())
				hasSession = true;

		} catch (Exception e) {
		} finally {
			if (oDb != null && oDb.isOpen())
				oDb.close();
			if (oCursor != null && !oCursor.isClosed())
				oCursor.close();
		}
		return hasSession;
	}

	/**
	 * One Unit per ListeningSession row whose id UnitProvider resolves; rows with unknown ids are
	 * dropped.
	 */
	@Override
	public synchronized List<Unit> listUnits() {
		SQLiteDatabase oDb = readableDatabase();
		List<Unit> oUnits = new ArrayList<Unit>();
		Cursor oCursor;
		try {
			oCursor = oDb.query("ListeningSession", new String[] { "UnitId" }, null, null, null, null, null, null);

			if (oCursor != null) {
				try {
					if (oCursor.moveToFirst())
						while (!oCursor.isAfterLast()) {
							final long unitId = oCursor.getLong(0);
							final Unit unit = UnitProvider.getInstance().getUnit(unitId);
							if (unit != null)
								oUnits.add(unit);
							oCursor.moveToNext();
						}
				} finally {
					oCursor.close();
				}
			}
		} finally {
			oDb.close();
		}

		return oUnits;
	}

	/**
	 * Ratio of correct answers to questions summed over all units with listening rows, each read
	 * again through findSession. E.g. 6 of 8 and 3 of 4 give 9 / 12 = 0.75. With no questions the
	 * result is 0.
	 */
	@Override
	public synchronized double getOverallScore() {

		int questions = 0;
		int answers = 0;
		double percent = 0;
		List<Unit> oUnits = listUnits();
		for (Unit unit : oUnits) {

			ListeningSummary oLs = findSession(unit);
			if (oLs != null) {

				questions += oLs.questions;
				answers += oLs.answers;

			}

		}

		try {

			percent = (questions != 0) ? ((double) answers) / questions : 0;

		} catch (Exception e) {
		}

		return percent;
	}

	/**
	 * Sentence-weighted mean of DialogGrade over all speaking rows: points sums grade ×
	 * NumOfSentences, scale is points / total sentences and count is the total. E.g. grade 2 over
	 * 4 sentences and grade 3 over 1 give 11 / 5 = 2.2. With no sentences the TextMetrics is
	 * returned as constructed.
	 */
	@Override
	public TextMetrics getTrainingStats() {
		synchronized (this) {
			SQLiteDatabase db = readableDatabase();

			int totalSentence = 0;
			float points = 0;
			Cursor c = db.query("SpeakingSession", new String[] { "DialogGrade", "NumOfSentences" }, null, null, null,
					null, null);

			if (c != null) {

				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {

						points += c.getDouble(0) * c.getInt(1);
						totalSentence += c.getInt(1);

						c.moveToNext();
					}
				}

			}

			TextMetrics trainingStats = new TextMetrics();

			if (totalSentence != 0) {
				trainingStats.scale = points / totalSentence;
				trainingStats.count = totalSentence;
			}
			return trainingStats;
		}

	}

}
