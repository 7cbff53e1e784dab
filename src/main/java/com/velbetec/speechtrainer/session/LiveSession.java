/*
 * Holds one practice session in memory: a session id, the UnitNode it belongs to, the UnitInfo
 * scores collected so far and a per-owner directory path. Scores are appended with addScore and
 * swapped in place with replaceScore. averageScore reads them back through the read-only view from
 * getScores.
 */
package com.velbetec.speechtrainer.session;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveSession {
        
    public static LiveSession instance;
    
    public static DialogNodeDeviceSide unitCatalog;

    public final long sessionId;

    public final UnitNode unit;
    
    private final List<UnitInfo> scores;
    
    private final String directory;
    
    /**
     * Creates a session object for a new session.
     */
    public LiveSession(UnitNode unit) {
    	// Delegates with a random id, and Math.abs turns a negative draw into a positive one, e.g.
    	// -42 becomes 42.
    	this(unit, Math.abs(TrainerApplication.getRandom().nextLong()));
    }

    public LiveSession(UnitNode unit, long sessionId) {
    	this.sessionId = sessionId;
        this.unit = unit;
        this.scores = new ArrayList<UnitInfo>();
        // Builds the path from the settings directory and the unit owner's id, e.g. directory
        // "/data" and owner id 7 give "/data/live_sessions/7/".
        final String directory = TrainerApplication.getSettings().getDirectory();
        this.directory = directory + "/live_sessions/" + unit.owner.id + "/";
    }

    /**
     * Sums the position field of each stored score and divides as a float, e.g. positions 3 and 4
     * give 3.5. With no scores this is 0/0 and returns NaN.
     */
    public float averageScore() {
    	final List<UnitInfo> scores = getScores();
    	int sum = 0;
    	for (UnitInfo score : scores) {
    		sum = sum + score.position;
    	}        
        return (float)sum / scores.size();                 
    }
    
    public void addScore(final UnitInfo score) {
    	// Rejecting null here means averageScore and replaceScore never meet a null entry when
    	// they read fields of the stored scores.
    	if (score == null) {
    		throw new NullPointerException();
    	}
        this.scores.add(score);                 
    }
    
    public String getDirectory() {
    	return directory;
    }

	/**
	 * Replaces the first score whose device-side node is the same object (reference comparison); if none
	 * matches, nothing is added and an error is logged.
	 */
	public void replaceScore(UnitInfo score) {
		for (int i = 0; i < scores.size(); ++i) {
			final UnitInfo iterScore = scores.get(i);
			Logger.error("SP_ST Session", "Checking stored score " + iterScore.type + " with parameter " + score.type);
			// Matches on the type field with ==, so for an object type this is identity and not
			// equals.
			if (iterScore.type == score.type) {
				scores.set(i, score);
				return;
			}
		}
		Logger.error("SP_ST Session", "Replacing score did not happen!!! Could not find score with ID " + score.type);
	}

	public List<UnitInfo> getScores() {
		// Returns a read-only view, so callers see later addScore calls but cannot change the list
		// themselves.
		return Collections.unmodifiableList(scores);
	}
}
