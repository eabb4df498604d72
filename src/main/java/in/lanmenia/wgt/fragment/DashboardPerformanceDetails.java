/*
 * Shows a student's results per subject as a donut pie chart, or a no-data panel when the list is
 * empty. onCreateView finds the views and styles the chart, and setData then builds the slices in
 * the same pass, whatever the list's size. Slice sizes come from absolute values so that negative
 * results still get a slice. The signed value appears in each slice's label, and a negative one
 * picks a red color.
 */
package in.lanmenia.wgt.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.StudentPerformanceModel;

import java.util.ArrayList;
import java.util.List;

public class DashboardPerformanceDetails extends BaseFragment {
    private LinearLayout llNodata;
    private ArrayList<StudentPerformanceModel> performanceList = new ArrayList<>();
    private PieChart pieChart;

    /**
     * For the fragment manager, which builds the page again when the activity is re-created; the
     * screen that holds it then loads its list again and replaces the page.
     */
    public DashboardPerformanceDetails() {
    }

    private DashboardPerformanceDetails(ArrayList<StudentPerformanceModel> performanceList) {
        this.performanceList = performanceList;
    }

    public static DashboardPerformanceDetails getInstance(ArrayList<StudentPerformanceModel> performanceList) {
        DashboardPerformanceDetails dashboardPerformanceDetails = new DashboardPerformanceDetails(performanceList);
        return dashboardPerformanceDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_performance_details, null);
        setWidgetReference(view);
        // Only visibility depends on the list here; the chart was already filled inside
        // setWidgetReference.
        if (performanceList.size() > 0) {
            llNodata.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);
        } else {
            llNodata.setVisibility(View.VISIBLE);
            pieChart.setVisibility(View.GONE);
        }
        return view;
    }

    private void setWidgetReference(View view) {
        llNodata = (LinearLayout) view.findViewById(R.id.llNodata);
        pieChart = view.findViewById(R.id.chart);
        // Styles the chart: a white hole at 58% of the radius inside a translucent ring at 61%,
        // with rotation by touch and highlight on tap.
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);


        pieChart.animateY(1400, Easing.EaseInOutQuad);

        Legend l = pieChart.getLegend();
        l.setEnabled(false);
        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        l.setYOffset(5f);
        // Each slice shows its label text in dark blue. Numeric values are switched off on the
        // data set below.
        pieChart.setDrawEntryLabels(true);
        pieChart.setEntryLabelColor(getResources().getColor(R.color.dark_blue));
        pieChart.setEntryLabelTextSize(12f);

        setData();

    }

    private void setData() {
        ArrayList<PieEntry> values = new ArrayList<>();
        ArrayList<PieEntry> values2 = new ArrayList<>();

        // Slices are drawn from absolute values; negative results are marked by color below.
        for (final StudentPerformanceModel studentPerformanceModel : performanceList) {
            // The signed value feeds the label text and, through values, the color choice. Only
            // values2 is given to the chart.
            final float value1 = (float) studentPerformanceModel.getPerformance();
            values.add(new PieEntry(value1, studentPerformanceModel.getSubjectName(), getResources().getDrawable(R.drawable.btn_login)));

            String valueString;
            if (studentPerformanceModel.getPerformance() < 0) {
                // The text of the absolute value, so -12.5 becomes "12.5" before parsing back to a
                // float; an exponent's minus, as in -1.0E-5, stays.
                valueString = String.valueOf(Math.abs(studentPerformanceModel.getPerformance()));
            } else {
                valueString = String.valueOf(studentPerformanceModel.getPerformance());
            }

            // Parsing back gives the magnitude as a float, so -12.5 and 12.5 give slices of equal
            // size.
            final float value2 = Float.parseFloat(valueString);
            // The label keeps the sign, so a subject "Maths" with -12.5 reads "Maths (-12.5%)".
            values2.add(new PieEntry(value2, studentPerformanceModel.getSubjectName() + " (" + value1 + "%" + ")", getResources().getDrawable(R.drawable.btn_login)));
        }

        final ValueFormatter valueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Adds a percent sign to the default text of the library's ValueFormatter.
                String value_new = super.getFormattedValue(value) + '%';
                return value_new;
            }
        };

        // One color per row, in row order. A negative row gets "#FF0A00"; otherwise the choice
        // depends on how many colors came before, red ones included. Results 70, -10, 55 give
        // "#50C6F1", "#FF0A00", "#E1385B". From the fifth row on, every non-negative row gets
        // "#2ECC40".
        List<String> objects = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            Log.d("TAG", "setData: "+values.get(i).getValue());
            if(values.get(i).getValue()<0){
                objects.add("#FF0A00");
            }
            else if (objects.size() == 0) {
                objects.add("#50C6F1");
            } else if (objects.size() == 1) {
                objects.add("#ECB241");
            } else if (objects.size() == 2) {
                objects.add("#E1385B");
            } else if (objects.size() == 3) {
                objects.add("#FF851B");
            } else {
                objects.add("#2ECC40");
            }
        }

        // Converts the hex strings to color ints for setColors. The array has one entry per slice,
        // in the same order as values2.
        int[] colors = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            colors[i] = Color.parseColor(objects.get(i));
        }


        PieDataSet dataSet = new PieDataSet(values2, "Marks Obtained");
        // Each slice draws its btn_login icon, shifted by the (0, 40) offset set below.
        dataSet.setDrawIcons(true);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        // No numbers are drawn on the slices; the labels already carry the signed percentage.
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(valueFormatter);
        data.setValueTextSize(11f);
        data.setValueTextColor(getResources().getColor(R.color.dark_blue));
        pieChart.setData(data);

// undo all highlights
        pieChart.highlightValues(null);

        pieChart.invalidate();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

}
