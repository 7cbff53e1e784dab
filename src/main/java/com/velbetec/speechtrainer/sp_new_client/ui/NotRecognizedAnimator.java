/*
 * Plays a short not-recognized animation on the dialog screen and completes the session step once
 * the animation reaches its last frame. run builds and starts a one-shot three-frame
 * AnimationDrawable; postFrameCheck and FrameCheckTask then poll it every 300 ms until the final
 * frame is current.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;

class NotRecognizedAnimator implements Runnable {
    NotRecognizedAnimator(SpDialogScriptUiActivity activity, UiCompletionListener session) {
        this.activity = activity;
        this.session = session;
    }

    final SpDialogScriptUiActivity activity;
    final UiCompletionListener session;

    @Override
    public void run() {
        final long ANIM_TIME = 500;
        activity.recResultBg.setVisibility(View.VISIBLE);
        AnimationDrawable notRecognizedAnim = new AnimationDrawable();
        Drawable notRecoginized1 = activity.getResources().getDrawable(DrawableResourceIds.not_recognized);
        // Three 500 ms frames give a 1500 ms animation whose last frame is current from 1000 ms.
        // Polls near 300, 600 and 900 ms repost, and the poll near 1200 ms ends the animation.
        notRecognizedAnim.addFrame(notRecoginized1, (int) ANIM_TIME);
        Drawable notRecoginized2 = activity.getResources().getDrawable(DrawableResourceIds.not_recognized);
        notRecognizedAnim.addFrame(notRecoginized2, (int) ANIM_TIME);
        Drawable notRecoginized3 = activity.getResources().getDrawable(DrawableResourceIds.not_recognized);
        notRecognizedAnim.addFrame(notRecoginized3, (int) ANIM_TIME);
        notRecognizedAnim.setOneShot(true);
        activity.notRecognizedIcon.setVisibility(View.VISIBLE);
        activity.notRecognizedIcon.setImageDrawable(notRecognizedAnim);
        notRecognizedAnim.start();
        postFrameCheck(notRecognizedAnim);
    }

    void postFrameCheck(final AnimationDrawable zeAnim) {
        final int MIN_DELAY_BETWEEN_FRAME_CHECKS = 300;
        // new Handler() binds to the looper of the calling thread, so every poll runs on the
        // thread that started the animation.
        new Handler().postDelayed(new FrameCheckTask(this, zeAnim), MIN_DELAY_BETWEEN_FRAME_CHECKS);
    }
}
