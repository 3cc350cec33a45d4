/*
 * Starts an animation on a view when run, holding the view only weakly so a queued runnable does
 * not keep it alive.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationRunnable
  implements Runnable
{
  private final Animation animation;
  private final WeakReference viewRef;
  
  public AnimationRunnable(View paramView, Animation paramAnimation)
  {
    viewRef = new WeakReference<>(paramView);
    animation = paramAnimation;
  }
  
  @Override
  public final void run()
  {
    View localView = (View)viewRef.get();
    Animation localAnimation = animation;
    // Returns without action if the view was collected, the animation is null, or the view's
    // visibility is 8.
    if ((localView == null) || (localAnimation == null) || (localView.getVisibility() == 8)) {
      return;
    }
    localView.startAnimation(localAnimation);
  }
}
