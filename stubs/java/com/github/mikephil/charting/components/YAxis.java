/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app
 * calls, written from its callers. It keeps the data and settings it is given and draws plain
 * bars and slices.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private float spaceTop = 10f;
    private boolean inverted;

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
