/*
 * Colors each bar by its own value instead of its position, choosing one of the first three colors
 * set on the data set.
 */
package in.lanmenia.wgt.charts;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class MultiColorBarDataSet extends BarDataSet {
    public MultiColorBarDataSet(List<BarEntry> barEntries, String label) {
        super(barEntries, label);
    }

    @Override
    public int getColor(int index) {

        // Bands: above 70 uses color 0, above 30 up to 70 uses color 1, and anything else uses
        // color 2. For example, y=70 gives color 1 and y=30 gives color 2, so at least three
        // colors must be set.
        if (getEntryForIndex(index).getY() > 70) {

            return mColors.get(0);

        } else if ((getEntryForIndex(index).getY() <= 70) && (getEntryForIndex(index).getY() > 30)) {
            return mColors.get(1);
        } else {

            return mColors.get(2);
        }
    }
}
