package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The contract of the SyncUnit object returned from a sync.
 */
@Root(name = "unit")
public class SyncUnit {

	/**
	 * Inline and optional: a unit without Branch entries (a quiz only) keeps this list empty.
	 */
	@ElementList(entry = "Branch", inline = true, required = false)
	private List<SyncBranch> branches = new java.util.ArrayList<SyncBranch>();

	@Attribute(name = "id")
	private long id;

	/**
	 * Optional; when absent the field keeps its default of 0.
	 */
	@Attribute(name = "num_activities", required = false)
	private int numOfActivities;

	/**
	 * Optional element, so getQuiz returns null for units without a quiz.
	 */
	@Element(name = "Quiz", required = false)
	private SyncQuiz quiz;

	/**
	 * Get list of branches of this unit.
	 * 
	 * @return the branches.
	 */
	public List<SyncBranch> getBranches() {
		return branches;
	}

	/**
	 * Get unit's id.
	 * 
	 * @return the unit id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Get quiz associated with this unit.
	 * 
	 * @return The quiz.
	 */
	public SyncQuiz getQuiz() {
		return quiz;
	}

}
