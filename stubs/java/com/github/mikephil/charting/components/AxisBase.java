/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app
 * calls, written from its callers. It keeps the data and settings it is given and draws plain
 * bars and slices.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected float mAxisMinimum = Float.NaN, mAxisMaximum = Float.NaN, mGranularity = 1f;
    protected float mAxisLineWidth = 1f;
    protected int mAxisLineColor = Color.GRAY;
    protected boolean mDrawGridLines = true, mDrawLabels = true, mCenterAxisLabels;
    protected ValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    /** The older name of setAxisMinimum. */
    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
