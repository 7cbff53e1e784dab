package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A branch practice event POJO.
 */
public class BranchEvent extends ReportEvent {

	@SerializedName("unit_id")
	private long unitId;

	@SerializedName("branch_id")
	private int branchId;

	@SerializedName("branch_grade")
	private double branchGrade;

	/**
	 * Public, unlike the other fields, so it can be written without the setter.
	 */
	@SerializedName("practiced_sentences")
	public int practicedSentences;

	@SerializedName("asr_session_id")
	private String asrSessionId;

	@SerializedName("client_session_branch")
	private List<BranchNode> clientSessionBranches;

	/**
	 * Create a new BranchEvent.
	 */
	public BranchEvent() {
		// The list starts empty so addNode can append without a null check, and an event with no
		// nodes serializes an empty array.
		super("branch");
		clientSessionBranches = new ArrayList<BranchNode>();
	}

	/**
	 * Add a branch node to the event representing the grade received in a
	 * specific node of the branch.
	 * 
	 * @param grade
	 *            The grade received.
	 * @param nodeId
	 *            The node id.
	 * 
	 * @return This event, allowing to chain addNode calls.
	 */
	public BranchEvent addNode(int grade, int nodeId) {
		// Nodes keep insertion order and duplicates are kept.
		clientSessionBranches.add(new BranchNode(grade, nodeId));
		return this;
	}

	/**
	 * Get the ASR session id.
	 * 
	 * @return The ASR session id.
	 */
	public String getAsrSessionId() {
		return asrSessionId;
	}

	/**
	 * Get the list of branch nodes.
	 * 
	 * @return The list of branch nodes.
	 */
	public List<BranchNode> getClientSessionBranches() {
		// Returns the live list; changes made by the caller change what gets serialized.
		return clientSessionBranches;
	}

	/**
	 * Set the branch grade for this event.
	 * 
	 * @param branchGrade
	 *            The branch grade.
	 */
	public void setBranchGrade(double branchGrade) {
		this.branchGrade = branchGrade;
	}

	/**
	 * Set the branch id.
	 * 
	 * @param branchId
	 *            The branch id.
	 */
	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}

	/**
	 * Set the ASR session id.
	 * 
	 * @param asrSessionId
	 *            The ASR session id.
	 */
	public void setAsrSessionId(String asrSessionId) {
		this.asrSessionId = asrSessionId;
	}

	/**
	 * Inner, not static, so each node holds a reference to its enclosing event; Gson skips that
	 * outer reference.
	 */
	protected class BranchNode {

		@SerializedName("grade")
		private int grade;

		@SerializedName("node_id")
		private int nodeId;

		public BranchNode(int grade, int nodeId) {
			this.grade = grade;
			this.nodeId = nodeId;
		}
	}

	/**
	 * Set the number of sentences practiced in this event.
	 * 
	 * @param practicedSentences
	 *            The number of sentences practiced in this event.
	 */
	public void setPracticedSentences(int practicedSentences) {
		this.practicedSentences = practicedSentences;
	}

	/**
	 * Set the unit id.
	 * 
	 * @param unitId
	 *            The unit id.
	 */
	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}
}
