/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app
 * calls, written from its callers. It keeps the data and settings it is given and draws plain
 * bars and slices.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
