package com.velbetec.speechtrainer.sp_new_client.dialog;

import com.velbetec.speechtrainer.dialog.DialogScreen;
import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.dialog.SpeakingDialogFlowManager;
import com.velbetec.speechtrainer.session.LiveSession;

public class SessionUnitFactory extends SpeakingDialogFlowManager {

    private final Integer level;

    public SessionUnitFactory(DialogScreen screen, long unitId, Integer level) {
        super(screen, unitId);
        this.level = level;
    }

    @Override
    protected DialogStepManager createStepManager(int totalSteps, int stepNumber) {
        // The level becomes the SessionUnit's mode; the parameters are unused, and the fields are
        // passed in their place.
        return new SessionUnit(this.course, level, this.host, this.audioInput,
                LiveSession.unitCatalog, LiveSession.instance.getDirectory(), this.totalSteps, this.stepCount);
    }
}
