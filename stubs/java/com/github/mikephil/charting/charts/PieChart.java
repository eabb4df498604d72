/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app
 * calls, written from its callers. It keeps the data and settings it is given and draws plain
 * bars and slices.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/** Slices sized by the entries' values, in the set's colours, with the entry labels on them. */
public class PieChart extends Chart<PieData> {
    private boolean mDrawHole = true, mDrawCenterText = true, mRotationEnabled = true, mDrawEntryLabels = true;
    private int mHoleColor, mTransparentCircleColor, mTransparentCircleAlpha, mEntryLabelColor;
    private float mHoleRadius = 50f, mTransparentCircleRadius = 55f, mRotationAngle = 270f, mEntryLabelTextSize = 13f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getValue());
        if (total == 0f) return;
        float radius = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = 360f * Math.abs(e.getValue()) / total * mPhaseY;
            mPaint.setColor(set.getColor(i));
            // The slice space is taken off the sweep as degrees, while MPAndroidChart reads it as
            // a gap in dp between slices.
            canvas.drawArc(box, angle, Math.max(0f, sweep - set.getSliceSpace()), true, mPaint);
            if (mDrawEntryLabels && e.getLabel() != null) {
                double mid = Math.toRadians(angle + sweep / 2);
                mPaint.setColor(mEntryLabelColor);
                mPaint.setTextSize(mEntryLabelTextSize);
                canvas.drawText(e.getLabel(), cx + (float) Math.cos(mid) * radius * 0.7f, cy + (float) Math.sin(mid) * radius * 0.7f, mPaint);
            }
            angle += sweep;
        }
        // Only the hole is drawn here. Unlike MPAndroidChart, this stub draws no transparent
        // circle, centre text or slice values and has no touch rotation, so those settings are
        // only kept.
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }
    }
}
