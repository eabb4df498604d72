package in.lanmenia.wgt.smoothdaterangepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * A simple subclass of MonthView that paints the day number and draws
 * a circle around the selected day.
 */
public class SimpleMonthView extends MonthView {


    public SimpleMonthView(Context context, AttributeSet attrs, SmoothDateRangePickerController controller) {
        super(context, attrs, controller);
    }
    @Override
    public void drawMonthDay(Canvas canvas, int year, int month, int day,
                             int x, int y, int startX, int stopX, int startY, int stopY) {

        // The circle is drawn before the number so the text paints over it; it is raised a third
        // of the text size above the baseline y.
        if (mSelectedDay == day) {
            canvas.drawCircle(x, y - (MINI_DAY_NUMBER_TEXT_SIZE / 3), DAY_SELECTED_CIRCLE_SIZE,
                    mSelectedCirclePaint);
        }

        // day is highlighted
        if (isHighlighted(year, month, day))
            mMonthNumPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        else
            mMonthNumPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // day is disabled
        if (isOutOfRange(year, month, day))
            mMonthNumPaint.setColor(mDisabledDayTextColor);

            // day is not disabled
        else {

            // day is marked as selected day
            if(mSelectedDay == day) {
                // mMonthNumPaint is shared by every day, so typeface and colour are set on each
                // call. A selected day is bold even when not highlighted; an out-of-range selected
                // day keeps the disabled colour.
                mMonthNumPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                mMonthNumPaint.setColor(mSelectedDayTextColor);
            }

            // day is marked as today
            else if (mHasToday && mToday == day)
                mMonthNumPaint.setColor(mTodayNumberColor);

                // day is normal day
            else
                mMonthNumPaint.setColor(isHighlighted(year, month, day) ? mHighlightedDayTextColor : mDayTextColor);
        }

        // %d uses the default locale, so the digits follow its numbering.
        canvas.drawText(String.format("%d", day), x, y, mMonthNumPaint);
    }
}
