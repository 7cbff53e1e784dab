package app.ui.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Only run() is overridden, so the animation starts on a new thread once start() is called.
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
    this.view.startAnimation(this.animation);
  }

}
