/*
 * Replaces the unit's score in the live session, then invalidates the activity's list views so the
 * rows redraw with the new score.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.unit.UnitInfo;

class UnitUpdateRunnable implements Runnable {
	final SpDialogScriptUiActivity.RetrySentenceTask owner;
	final UnitInfo unit;

	UnitUpdateRunnable(SpDialogScriptUiActivity.RetrySentenceTask owner, UnitInfo unit){
		this.owner=owner;
		this.unit=unit;
	}

	@Override
	public void run() {
		LiveSession.instance.replaceScore(unit);
		owner.activity.listView.invalidateViews();
	}
}
