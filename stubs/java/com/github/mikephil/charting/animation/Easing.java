/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app
 * calls, written from its callers. It keeps the data and settings it is given and draws plain
 * bars and slices.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    public static final EasingFunction EaseInOutQuad = input -> input < 0.5f
            ? 2 * input * input : 1 - (float) Math.pow(-2 * input + 2, 2) / 2;
}
