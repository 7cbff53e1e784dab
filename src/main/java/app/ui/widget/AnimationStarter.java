package app.ui.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Only run() is overridden. Started as its own thread, it hands the animation to the view's UI
 * thread.
 */
public final class AnimationStarter extends Thread {

  private View view;
  private Animation animation;

  public AnimationStarter(final View view, final Animation animation) {
    this.view = view;
    this.animation = animation;
  }

  @Override
  public final void run() {
    this.view.post(new Runnable() {
      public void run() {
        view.startAnimation(animation);
      }
    });
  }

}
