/*
 * Interpolates between two packed ARGB color ints for Android animations by splitting each into
 * four 8-bit channels and blending each channel linearly by the fraction; getInstance hands out
 * one shared instance.
 */
package com.dalrono.android_animations_actions.actions;

import android.animation.TypeEvaluator;

class ArgbEvaluator implements TypeEvaluator {

  private static final ArgbEvaluator sInstance = new ArgbEvaluator();

  public static ArgbEvaluator getInstance() {
    return sInstance;
  }

  @Override
  public Object evaluate(float fraction, Object startValue, Object endValue) {
    // Both values must be Integer: anything else fails the cast, and null fails unboxing.
    final int beginInt = (Integer) startValue;
    final int beginA = (beginInt >> 24) & 0xff;
    final int beginR = (beginInt >> 16) & 0xff;
    final int beginG = (beginInt >> 8) & 0xff;
    final int beginB = (beginInt) & 0xff;

    final int endInt = (Integer) endValue;
    final int endA = (endInt >> 24) & 0xff;
    final int endR = (endInt >> 16) & 0xff;
    final int endG = (endInt >> 8) & 0xff;
    final int endB = (endInt) & 0xff;

    // Each channel's step truncates toward zero: red from 0 to 255 at fraction 0.5 gives 0 + (int)
    // 127.5 = 127.
    return (beginA + (int) ((endA - beginA) * fraction)) << 24 |
        (beginR + (int) ((endR - beginR) * fraction)) << 16 |
        (beginG + (int) ((endG - beginG) * fraction)) << 8 |
        (beginB + (int) ((endB - beginB) * fraction));
  }
}
