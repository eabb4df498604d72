/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app
 * calls, written from its callers. It keeps the data and settings it is given and draws plain
 * bars and slices.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Bars that grow to the right, one row of bars for each x value, from the top down. */
public class HorizontalBarChart extends Chart<BarData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private boolean mPinchZoom, mDrawGridBackground, mDrawBarShadow, mDrawValueAboveBar = true, mScaleEnabled = true;
    private float mVisibleXRangeMinimum, mVisibleXRangeMaximum = Float.MAX_VALUE, mViewX;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public BarData getBarData() {
        return mData;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setVisibleXRangeMinimum(float range) {
        mVisibleXRangeMinimum = range;
    }

    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMaximum = range;
    }

    public void moveViewToX(float x) {
        mViewX = x;
        invalidate();
    }

    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) {
        invalidate();
    }

    /**
     * Places the bars of each x index side by side: bar d of group i is centred at
     * fromX + i * groupWidth + groupSpace / 2 + barSpace / 2 + barWidth / 2 + d * (barWidth + barSpace).
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float barWidth = mData.getBarWidth();
        int sets = mData.getDataSetCount();
        float groupWidth = sets * (barWidth + barSpace) + groupSpace;
        for (int d = 0; d < sets; d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                set.getEntryForIndex(i).setX(fromX + i * groupWidth + groupSpace / 2 + barSpace / 2 + barWidth / 2
                        + d * (barWidth + barSpace));
            }
        }
        invalidate();
    }

    private float minX() {
        return Float.isNaN(mXAxis.getAxisMinimum()) ? 0f : mXAxis.getAxisMinimum();
    }

    /** The largest x the chart shows: the x axis maximum, or else the right edge of the last bar. */
    public float getXChartMax() {
        if (!Float.isNaN(mXAxis.getAxisMaximum())) return mXAxis.getAxisMaximum();
        float max = 0f;
        if (mData != null) for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getX());
        }
        return max + (mData == null ? 0f : mData.getBarWidth() / 2);
    }

    private float maxY() {
        return Float.isNaN(mAxisLeft.getAxisMaximum()) ? 100f : mAxisLeft.getAxisMaximum();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || getHeight() == 0) return;
        float span = getXChartMax() - minX(), rowHeight = getHeight() / Math.max(span, 1f);
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            mPaint.setTextSize(set.getValueTextSize());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float centre = (e.getX() - minX()) * rowHeight, half = mData.getBarWidth() * rowHeight / 2;
                float right = getWidth() * Math.max(0f, e.getY()) * mPhaseY / maxY();
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(0, centre - half, right, centre + half, mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(Color.DKGRAY);
                    String label = set.getValueFormatter() == null ? String.valueOf(e.getY()) : set.getValueFormatter().getFormattedValue(e.getY());
                    canvas.drawText(label, right + 4, centre + set.getValueTextSize() / 3, mPaint);
                }
            }
        }
    }

    /** A tap selects the bar whose row holds the tapped height, in a set that allows highlighting. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || mData == null || mSelectionListener == null) return true;
        float span = getXChartMax() - minX(), x = minX() + event.getY() / getHeight() * Math.max(span, 1f);
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            if (!set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (Math.abs(e.getX() - x) <= mData.getBarWidth() / 2) {
                    mSelectionListener.onValueSelected(e, new Highlight(e.getX()));
                    return true;
                }
            }
        }
        mSelectionListener.onNothingSelected();
        return true;
    }
}
