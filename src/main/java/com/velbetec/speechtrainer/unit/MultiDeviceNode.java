/*
 * A unit node that holds a subtitle file and a parsed device-side tree. It exposes the subtitle
 * file through SubtitleProvider.
 */
package com.velbetec.speechtrainer.unit;

public class MultiDeviceNode extends UnitNode implements UnitNode.SubtitleProvider {
	public final SubtitleFile subtitleFile;
	public final DeviceTree deviceTree;

	protected MultiDeviceNode(Unit unit, boolean isIntroToUnit, boolean isIntroOnlyToUnit, SubtitleFile subtitleFile, DeviceTree deviceTree) {
		super(unit, isIntroToUnit, isIntroOnlyToUnit);
		this.subtitleFile = subtitleFile;
		this.deviceTree = deviceTree;
	}

	@Override
	public SubtitleFile getSubtitleFile() {
		return subtitleFile;
	}

	/**
	 * True only when there are two or more roots; zero or one root gives false.
	 */
	public boolean hasMultipleRoots() {
		return (deviceTree.roots.length > 1);
	}
}
