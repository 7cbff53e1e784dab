package com.velbetec.speechtrainer.session;

import java.util.List;

/**
 * One stored speaking session of a unit: when it ran, and for each spoken sentence its id, the
 * dialog node it answered and its grade.
 */
public class SpeakingSessionRecord {

	public final long sessionId;
	public final long unitId;
	public final long time;
	/**
	 * Index i of the three arrays describes one sentence. Each length comes from its own list, so
	 * nothing checks that they match.
	 */
	public final int[] sentenceIds;
	public final int[] nodeIds;
	public final float[] scores;

	public SpeakingSessionRecord(long sessionId, long unitId, long time, List<Integer> sentenceIds,
			List<Integer> nodeIds, List<Float> scores) {
		this.sessionId = sessionId;
		this.unitId = unitId;
		this.time = time;
		this.sentenceIds = new int[sentenceIds.size()];
		for (int i = 0; i < this.sentenceIds.length; i++)
			this.sentenceIds[i] = sentenceIds.get(i);
		this.nodeIds = new int[nodeIds.size()];
		for (int i = 0; i < this.nodeIds.length; i++)
			this.nodeIds[i] = nodeIds.get(i);
		this.scores = new float[scores.size()];
		for (int i = 0; i < this.scores.length; i++)
			this.scores[i] = scores.get(i);
	}
}
