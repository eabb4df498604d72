package in.lanmenia.wgt.smoothdaterangepicker.date;

/**
 * What a MonthView asks of the picker that shows it. Months are 0-based, as in Calendar.
 */
public interface SmoothDateRangePickerController {

    void onDayOfMonthSelected(int year, int month, int day);

    /** True for a day inside the chosen range. */
    boolean isHighlighted(int year, int month, int day);

    /** True for a day that cannot be chosen. */
    boolean isOutOfRange(int year, int month, int day);
}
