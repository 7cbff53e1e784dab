/*
 * Dialog step manager that chooses which user answer options a step offers, based on an optional
 * mode number. No mode or mode 8 keeps all options, and any other mode keeps one option chosen per
 * step.
 */
package com.velbetec.speechtrainer.sp_new_client.dialog;

import com.velbetec.speechtrainer.dialog.DialogScreen;
import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.worker.AudioInputWorker;

public class SessionUnit extends DialogStepManager {

    /**
     * Null and 8 both mean offer every option; 0 always selects the first option.
     */
    private Integer mode;

    public SessionUnit(UnitNode unit, Integer mode, DialogScreen host,
                                    AudioInputWorker audioInput, DialogNodeDeviceSide course,
                                    String recordingsPath, int totalSteps, int stepNumber) {
        super(unit, host, audioInput, course, recordingsPath, totalSteps, stepNumber);
        this.mode = mode;
    }

    @Override
    protected DialogNodeUserSide[] createSentences(DialogNodeDeviceSide course) {
        if (mode == null || mode == 8) {
            return course.userOptions;
        } else {
            if (course.userOptions.length > 0) {
                // picks one of the options by the bit of the mode that belongs to this step
                int bit = mode == 0 ? 0 : ((mode - 1 >>> (stepNumber - 1)) & 0x1);
                return new DialogNodeUserSide[]{course.userOptions[bit]};
            } else {
                return course.userOptions;
            }
        }
    }
}
