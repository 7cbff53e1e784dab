/*
 * Downloads the current unit's owner again. After a wait toast it deletes the stored unit and
 * requests a fresh download by the same id, then starts the flow stage named by the stage id from
 * this activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.widget.Toast;

import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import flow.engine.ads.FlowEngine;

class DownloadStartRunnable implements Runnable {
	final SpUiActivityBase base;
	final String stageId;

	DownloadStartRunnable(SpUiActivityBase activityBase, String key1) {
		super();
		this.base = activityBase;
		this.stageId = key1;
	}

	public void run() {
		Toast.makeText(base.getApplicationContext(), base.getString(StringResources.please_wait), Toast.LENGTH_LONG).show();
		Unit unit = base.getUnit().owner;
		UnitProvider.getInstance().deleteUnit(unit);
		UnitProvider.getInstance().downloadUnit(unit.id);
		FlowEngine.getInstance().createStageInfo(this.stageId).start(this.base);
	}
}
