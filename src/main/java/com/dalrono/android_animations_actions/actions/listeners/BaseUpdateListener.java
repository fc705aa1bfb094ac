/*
 * Binds a View at construction and forwards every ValueAnimator frame update, together with that
 * View, to a subclass handler; being final, the forwarder cannot be skipped.
 */
package com.dalrono.android_animations_actions.actions.listeners;

import android.animation.ValueAnimator;
import android.view.View;

abstract class BaseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  private final View view;

  public BaseUpdateListener(View view) {
    this.view = view;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    onAnimationUpdate(view, animation);
  }

  abstract void onAnimationUpdate(View view, ValueAnimator animation);
}
