/*
 * Draws one month on a fixed grid of seven columns and six rows and turns a tap into a day of that
 * month. setMonth stores the year, month and selected day, works out whether today falls in that
 * month, and asks for a redraw. onDraw places each day in a cell and leaves the painting to a
 * subclass through drawMonthDay. Touch events go through getDayFromLocation, and a day that is
 * found and not out of range is reported to the controller, which is also asked about highlighting
 * and range.
 */
package in.lanmenia.wgt.smoothdaterangepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * One month as a grid of seven columns, Sunday first. Each day is painted by drawMonthDay, and a
 * tapped day is handed to the controller.
 */
public abstract class MonthView extends View {

    /**
     * Sizes are in pixels: setTextSize and setMeasuredDimension take pixel values, and ROW_HEIGHT
     * times six gives the 576-pixel height of the view.
     */
    protected static int MINI_DAY_NUMBER_TEXT_SIZE = 36;
    protected static int DAY_SELECTED_CIRCLE_SIZE = 36;
    protected static final int ROW_HEIGHT = 96;

    protected final SmoothDateRangePickerController mController;
    protected final Paint mMonthNumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mDayTextColor = Color.rgb(33, 33, 33);
    protected int mTodayNumberColor = Color.rgb(0, 150, 136);
    protected int mDisabledDayTextColor = Color.rgb(189, 189, 189);
    protected int mHighlightedDayTextColor = Color.rgb(0, 121, 107);
    protected int mSelectedDayTextColor = Color.WHITE;

    /**
     * Both default to -1 (no day) until setMonth is called; mToday is a real day only while
     * mHasToday is true.
     */
    protected int mYear, mMonth, mSelectedDay = -1, mToday = -1;
    protected boolean mHasToday;

    public MonthView(Context context, AttributeSet attrs, SmoothDateRangePickerController controller) {
        super(context, attrs);
        mController = controller;
        mMonthNumPaint.setTextSize(MINI_DAY_NUMBER_TEXT_SIZE);
        mMonthNumPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedCirclePaint.setColor(Color.rgb(0, 150, 136));
    }

    /** Shows year/month (0-based); selectedDay is -1 when no day of it is selected. */
    public void setMonth(int year, int month, int selectedDay) {
        mYear = year;
        mMonth = month;
        mSelectedDay = selectedDay;
        Calendar today = Calendar.getInstance();
        mHasToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month;
        mToday = mHasToday ? today.get(Calendar.DAY_OF_MONTH) : -1;
        invalidate();
    }

    protected boolean isHighlighted(int year, int month, int day) {
        return mController.isHighlighted(year, month, day);
    }

    protected boolean isOutOfRange(int year, int month, int day) {
        return mController.isOutOfRange(year, month, day);
    }

    /**
     * clear() zeroes every field, including the time of day, so only the year, month and day 1 are
     * set; DAY_OF_WEEK and the month length are then computed from exactly that date.
     */
    private Calendar first() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth, 1);
        return c;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Six rows always fit a month: a 31-day month starting on Saturday has offset 6, and its
        // last day lands in row (6 + 30) / 7 = 5, the sixth row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), ROW_HEIGHT * 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar c = first();
        // DAY_OF_WEEK is 1 for Sunday, so the offset is the number of empty cells before day 1;
        // for a month starting on Wednesday, the offset is 3.
        int offset = c.get(Calendar.DAY_OF_WEEK) - 1, cell = getWidth() / 7;
        for (int day = 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            // With offset 3, day 1 sits at column 3 of row 0, and day 5 gives (3 + 4) = 7, which
            // is column 0 of row 1.
            int col = (offset + day - 1) % 7, row = (offset + day - 1) / 7;
            int x = col * cell + cell / 2, y = row * ROW_HEIGHT + ROW_HEIGHT / 2 + MINI_DAY_NUMBER_TEXT_SIZE / 3;
            drawMonthDay(canvas, mYear, mMonth, day, x, y, col * cell, (col + 1) * cell, row * ROW_HEIGHT, (row + 1) * ROW_HEIGHT);
        }
    }

    /** The day of the month under the point, or -1 outside the month's days. */
    public int getDayFromLocation(float x, float y) {
        Calendar c = first();
        int cell = Math.max(1, getWidth() / 7);
        // Reverses the cell arithmetic of onDraw. With a width of 700 (cells of 100), offset 3, x
        // 250 and y 150, the row is 1 and the column is 2, so the day is 7 + 2 - 3 + 1 = 7. The
        // Math.max above keeps the division from hitting zero when the view is narrower than 7
        // pixels.
        int day = (int) (y / ROW_HEIGHT) * 7 + (int) (x / cell) - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        return day >= 1 && day <= c.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of the finger selects a day; cells before day 1 or after the last day
        // return -1 and are ignored.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = getDayFromLocation(event.getX(), event.getY());
            if (day > 0 && !isOutOfRange(mYear, mMonth, day)) {
                mController.onDayOfMonthSelected(mYear, mMonth, day);
            }
        }
        // The view returns true for every event, including ACTION_DOWN, because Android delivers
        // the later ACTION_UP only to a view that consumed the down event.
        return true;
    }

    /**
     * Called once per day with the text anchor (x, y) and the cell bounds; the subclass decides
     * the colors from isHighlighted, isOutOfRange and the selection fields.
     */
    public abstract void drawMonthDay(Canvas canvas, int year, int month, int day,
                                      int x, int y, int startX, int stopX, int startY, int stopY);
}
