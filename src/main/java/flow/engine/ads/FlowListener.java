/*
 * Base for engine listeners: stage and flow-start callbacks reach only active listeners, and
 * non-persistent ones are dropped after one stage change.
 */
package flow.engine.ads;

public abstract class FlowListener {

	private boolean persistent;
	private boolean active;

	public abstract void onStageChanged(String stageId, String tag);
	public abstract void onFlowStarted(String flowId, String stageId, String stageTag);

	/**
	 * The default listener is non-persistent, so the engine removes it after its first stage
	 * change.
	 */
	public FlowListener() {
		this(false);
		this.active = true;
	}

	public FlowListener(boolean persistent) {
		this.persistent = persistent;
		this.active = true;
	}

	public boolean isActive() {
		return active;
	}

	boolean isPersistent() {
		return persistent;
	}
}
