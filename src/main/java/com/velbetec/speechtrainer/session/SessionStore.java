/*
 * Declares the storage contract for training progress: session ids, live sessions and listening
 * summaries per Unit, category lessons, scores at attempt, lesson, unit and overall level,
 * completion counts, lesson paths and sync results. Callers work only through these methods, so
 * each implementation decides how the data is kept.
 */
package com.velbetec.speechtrainer.session;

import com.velbetec.speechtrainer.metrics.TextMetrics;
import com.velbetec.speechtrainer.reports.pojos.SyncResult;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.List;

public interface SessionStore {

	public abstract List<Long> listIds();

	public abstract List<SpeakingSessionRecord> listLiveSessions(Unit unit);

	/**
	 * findSession and setSession read and write the ListeningSummary kept for one Unit.
	 */
	public abstract ListeningSummary findSession(Unit unit);

	public abstract void setSession(Unit unit, ListeningSummary session);

	/**
	 * Stores a LiveSession, and the shared-memory count is an Integer object, so the type allows
	 * null.
	 */
	public abstract void saveLiveSession(LiveSession session, Integer sharedmemoryCount);

	public abstract void setCategoryLesson(Category category, Unit unit);

	public abstract double scoreOfAttempt(long attemptId, int maxScore);

	public abstract double scoreOf(long lessonId);

	public abstract double scoreOfUnit(final UnitNode unit);

	public abstract double scoreOfLesson(final Unit unit, final int minSucceeded);

	public abstract int countAttempts(Unit unit);
	
	public abstract boolean isComplete(Unit unit);

	public abstract int countCompleted(Category category);

	public abstract int countCategory(Category category);

	public abstract List<Unit> listUnits();

	public abstract void setLessonPath(Unit unit, String lesPath);

	public abstract double getOverallScore();

	public abstract String getSessionPath(String lessonPath, long conversationId);

	public abstract TextMetrics getTrainingStats();

	public abstract boolean applySyncResult(SyncResult result);
	
}
