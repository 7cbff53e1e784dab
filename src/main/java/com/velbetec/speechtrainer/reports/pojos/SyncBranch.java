package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The contract of the SyncBranch object returned from a sync.
 */
@Root(name = "branch")
public class SyncBranch {
	/**
	 * Simple XML reads this attribute as required, so a branch element without a grade fails the
	 * whole parse.
	 */
	@Attribute(name = "grade")
	private double grade;

	@Attribute(name = "id")
	private long id;

	/**
	 * Required like the other attributes here; a missing count is a parse failure, not zero.
	 */
	@Attribute(name = "practiced_sentences")
	private int practicedSentences;

	/**
	 * Get the grade associated with this branch.
	 * 
	 * @return The grade.
	 */
	public double getGrade() {
		return grade;
	}

	/**
	 * Get the branch's id.
	 * 
	 * @return The branch's id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * The number of sentences practiced under this branch.
	 * 
	 * @return The number of practiced sentences.
	 */
	public int getPracticedSentences() {
		return practicedSentences;
	}
}
