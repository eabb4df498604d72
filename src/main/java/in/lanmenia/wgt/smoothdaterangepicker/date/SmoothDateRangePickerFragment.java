/*
 * A date range dialog that builds its layout in code: a range summary line, a month header with
 * previous and next buttons, a month grid, and Cancel/OK buttons. The fragment is the grid's
 * controller, so taps come back to onDayOfMonthSelected, which updates mStart and mEnd. refresh is
 * the single place where the title, the selected day and the range text are brought up to date
 * from mShown, mStart and mEnd. isHighlighted gives the inclusive span between start and end.
 */
package in.lanmenia.wgt.smoothdaterangepicker.date;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A dialog in which the user picks a start and an end day on a month grid. The first tap picks
 * the start, the next tap on or after it the end; OK hands both to the listener, with 0-based
 * months. Without an end, the range is the start day alone.
 */
public class SmoothDateRangePickerFragment extends DialogFragment implements SmoothDateRangePickerController {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateRangeSetListener mCallBack;
    /**
     * The month on screen. It starts at the current month and moves only through moveMonth.
     */
    private final Calendar mShown = Calendar.getInstance();
    /**
     * Both are null before the first tap, and mEnd stays null until a second tap on or after the
     * start. Every value comes from day(), so the time fields are zero.
     */
    private Calendar mStart, mEnd;
    private SimpleMonthView mMonthView;
    private TextView mMonthTitle, mRangeText;

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener callBack) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.mCallBack = callBack;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mRangeText = new TextView(getActivity());
        mRangeText.setPadding(24, 24, 24, 8);
        root.addView(mRangeText);

        LinearLayout header = new LinearLayout(getActivity());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(button("<", v -> moveMonth(-1)));
        mMonthTitle = new TextView(getActivity());
        mMonthTitle.setGravity(Gravity.CENTER);
        header.addView(mMonthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(button(">", v -> moveMonth(1)));
        root.addView(header);

        // The third argument is this fragment, so the grid's taps and its questions about
        // highlighting and range are answered by the methods below.
        mMonthView = new SimpleMonthView(getActivity(), null, this);
        root.addView(mMonthView);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setGravity(Gravity.END);
        buttons.addView(button("Cancel", v -> dismiss()));
        buttons.addView(button("OK", v -> onOk()));
        root.addView(buttons);
        // Must come last: refresh dereferences mMonthTitle, mMonthView and mRangeText, which are
        // only assigned above.
        refresh();
        return root;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button b = new Button(getActivity());
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    /**
     * Calendar.add carries over into the year, so moving forward from December of one year shows
     * January of the next.
     */
    private void moveMonth(int by) {
        mShown.add(Calendar.MONTH, by);
        refresh();
    }

    private void refresh() {
        int year = mShown.get(Calendar.YEAR), month = mShown.get(Calendar.MONTH);
        mMonthTitle.setText(new SimpleDateFormat("MMMM yyyy").format(mShown.getTime()));
        // The grid gets a selected day only when the start falls in the shown month; in every
        // other month it gets -1, so no day is drawn as selected there.
        mMonthView.setMonth(year, month, mStart != null && mStart.get(Calendar.YEAR) == year
                && mStart.get(Calendar.MONTH) == month ? mStart.get(Calendar.DAY_OF_MONTH) : -1);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        mRangeText.setText("From " + (mStart == null ? "-" : format.format(mStart.getTime()))
                + " to " + (mEnd == null ? "-" : format.format(mEnd.getTime())));
    }

    private void onOk() {
        if (mStart != null && mCallBack != null) {
            // With no end picked, the start is reported as both ends, giving a one-day range.
            Calendar end = mEnd == null ? mStart : mEnd;
            mCallBack.onDateRangeSet(this, mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH),
                    end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        }
        // The dialog closes even when no start was picked; in that case the listener is not
        // called.
        dismiss();
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Clearing the time fields makes two calendars for the same date equal, so before and
        // after in onDayOfMonthSelected and isHighlighted compare days, not times of day.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int dayOfMonth) {
        Calendar picked = day(year, month, dayOfMonth);
        // Tapping 10 sets the start to 10. Then tapping 5 starts over at 5, because 5 is before
        // the start. Tapping 12 sets the end to 12, and a further tap on 20 starts a new range at
        // 20 with no end. A second tap on the start day itself is not before it, so it becomes a
        // one-day range.
        if (mStart == null || mEnd != null || picked.before(mStart)) {
            mStart = picked;
            mEnd = null;
        } else {
            mEnd = picked;
        }
        refresh();
    }

    @Override
    public boolean isHighlighted(int year, int month, int dayOfMonth) {
        if (mStart == null) return false;
        Calendar c = day(year, month, dayOfMonth);
        // Inclusive at both ends: with a start of 5 and an end of 12, days 5 and 12 are
        // highlighted, and with no end only the start day is.
        return !c.before(mStart) && !c.after(mEnd == null ? mStart : mEnd);
    }

    @Override
    public boolean isOutOfRange(int year, int month, int dayOfMonth) {
        // Every day can be chosen, so MonthView forwards every tap that lands on a day of the
        // month.
        return false;
    }
}
