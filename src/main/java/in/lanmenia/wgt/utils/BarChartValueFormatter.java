/*
 * Turns chart values into labels by cutting each value to an int and using it as an index into the
 * given list.
 */
package in.lanmenia.wgt.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

public class BarChartValueFormatter extends ValueFormatter {

    ArrayList<String> yLabels;

    public BarChartValueFormatter(ArrayList<String> yLabels){
        this.yLabels = yLabels;
    }
    public String getFormattedValue(float value){
        return yLabels.get((int) value);
    }
}
