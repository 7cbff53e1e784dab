/*
 * Polls a one-shot not-recognized animation. While the current frame is not the last one by
 * reference, it asks the animator to check again. Once it is, it hides the icon and the result
 * background and completes the session step.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class FrameCheckTask implements Runnable {
    FrameCheckTask(NotRecognizedAnimator notRecognizedAnimator, AnimationDrawable animation) {
        this.owner = notRecognizedAnimator;
        this.drawable = animation;
    }

    final NotRecognizedAnimator owner;
    final AnimationDrawable drawable;

    @Override
    public void run() {
        Drawable current = drawable.getCurrent();
        if (current != drawable.getFrame(drawable.getNumberOfFrames() - 1)) {
            owner.postFrameCheck(drawable);
        } else {
            owner.activity.recResultBg.setVisibility(View.INVISIBLE);
            owner.activity.notRecognizedIcon.setVisibility(View.INVISIBLE);
            owner.session.onUiOperationComplete();
        }
    }
}
