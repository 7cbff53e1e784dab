/*
 * Joins the UI-completion, video and MRCP listener roles with cancel and skip checks, a cancel
 * call and a step runner returning unit info.
 */
package com.velbetec.speechtrainer.dialog;

import com.velbetec.speechtrainer.mrcp.MrcpClient.MrcpListener;
import com.velbetec.speechtrainer.unit.UnitInfo;

public interface DialogHost extends UiCompletionListener, VideoEventListener, MrcpListener {
    boolean isCancelled();

    boolean isSkipped();

    UnitInfo runStep();

    void cancel();
}
