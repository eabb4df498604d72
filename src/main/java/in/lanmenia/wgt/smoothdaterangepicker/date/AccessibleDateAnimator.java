/*
 * A view animator that, on a window-state change, replaces the accessibility event's text with the
 * date last passed to setDateMillis, spoken with weekday, date and year.
 */
package in.lanmenia.wgt.smoothdaterangepicker.date;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

/**
 * Extension of ViewAnimator that announces the current date to accessibility services
 * when its window state changes.
 */
public class AccessibleDateAnimator extends ViewAnimator {

    /**
     * Date to announce in epoch milliseconds; stays 0 until setDateMillis is called.
     */
    private long mDateMillis;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateMillis(long dateMillis) {
        mDateMillis = dateMillis;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().clear();

            String dayString = DateUtils.formatDateTime(getContext(), mDateMillis,
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
            event.getText().add(dayString);

            // Returning without calling super keeps the children's text out of the event, so only
            // the date is announced.
            return true;
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }
}
