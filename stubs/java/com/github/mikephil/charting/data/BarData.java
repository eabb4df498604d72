/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app
 * calls, written from its callers. It keeps the data and settings it is given and draws plain
 * bars and slices.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void setDrawValues(boolean enabled) {
        for (IBarDataSet set : dataSets) set.setDrawValues(enabled);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** Called after the sets' entries change; the chart reads them afresh when it draws. */
    public void notifyDataChanged() {
    }
}
