/*
 * Shows each batch's attendance percentage as a horizontal bar chart, or a no-data panel when the
 * list is empty. The list arrives through getInstance and is read once, in onCreateView, which
 * finds the two views and calls drawBarChart only when rows exist. That method styles the axes and
 * builds two bar series from the list. It then groups the series so each row takes one unit on the
 * x axis, and scrolls to the last group.
 */
package in.lanmenia.wgt.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.charts.MultiColorBarDataSet;
import in.lanmenia.wgt.model.AttendanceSummary;
import in.lanmenia.wgt.utils.BarChartValueFormatter;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DashboardAttendanceDetails extends BaseFragment {
    private HorizontalBarChart barChart;
    private LinearLayout llNodata;
    /**
     * Starts empty, so a page built by the no-argument constructor shows the no-data panel.
     */
    private ArrayList<AttendanceSummary> attendanceList = new ArrayList<>();

    /**
     * For the fragment manager, which builds the page again when the activity is re-created; the
     * screen that holds it then loads its list again and replaces the page.
     */
    public DashboardAttendanceDetails() {
    }

    private DashboardAttendanceDetails(ArrayList<AttendanceSummary> attendanceList) {
        this.attendanceList = attendanceList;
    }

    public static DashboardAttendanceDetails getInstance(ArrayList<AttendanceSummary> attendanceList) {
        DashboardAttendanceDetails dashboardAttendanceDetails = new DashboardAttendanceDetails(attendanceList);
        return dashboardAttendanceDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_attendance_detail, null);
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();
        // The row count decides which view shows, and each branch leaves exactly one of the panel
        // and the chart visible.
        if (attendanceList.size() > 0) {
            llNodata.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);
            drawBarChart();
        } else {
            llNodata.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.GONE);
        }

        return view;
    }

    private void initVariables() {

    }

    private void setWidgetReference(View view) {
        llNodata = (LinearLayout) view.findViewById(R.id.llNodata);
        barChart = (HorizontalBarChart) view.findViewById(R.id.chart);
    }

    private void bindWidgetEvents() {

    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

    private void drawBarChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);

        Description description = new Description();
        description.setText("Attendance Summary Chart");
        barChart.setDescription(description);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);

        barChart.setBackgroundColor(getResources().getColor(R.color.white));

        XAxis xAxis = barChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        // One x unit per row, so with 5 rows the axis runs from 0 to 5 and each grouped pair of
        // bars fills one unit.
        xAxis.setAxisMaximum(attendanceList.size());
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(270);
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(getResources().getColor(R.color.dark_gray));
        // Returns an empty string, which blanks every axis label. The row names are drawn as bar
        // values of the second series instead.
        final ValueFormatter formatter1 = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        };

        xAxis.setValueFormatter(formatter1);

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        // A top of 110 leaves room above a full 100% bar for the value text that
        // setDrawValueAboveBar places over it.
        yAxis.setAxisMaximum(110f);
        yAxis.setAxisLineWidth(0f);
        yAxis.setDrawLabels(false);
        yAxis.setValueFormatter(formatter1);

        yAxis.setDrawGridLines(false);
        yAxis.setAxisMinValue(0f);

        yAxis.setTextSize(10f);

        barChart.getAxisRight().setEnabled(false);

        List<BarEntry> values = new ArrayList<>();
        List<BarEntry> values2 = new ArrayList<>();
        int i = 0;
        ArrayList<String> labels = new ArrayList<>();
        // Builds two series in step. The first entry has the percentage as its height. The second
        // has the row index i (0, 1, 2 …) as its height, and the label "batch(subject)" is kept at
        // the same index.
        for (final AttendanceSummary attendeeData : attendanceList) {
            float val = (float) attendeeData.getPercentAttendance();
            values.add(new BarEntry(i, val));
            float val_rem = i;
            values2.add(new BarEntry(val_rem, val_rem));
            labels.add(attendeeData.getBatchName()+ "(" + attendeeData.getSubjectName() + ")");
            i++;
        }

        // Value text for the percentage series: the text from Utils.doubleToStringNoDecimal
        // followed by a percent sign.
        final ValueFormatter valueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Utils.doubleToStringNoDecimal(value) + "%";
            }
        };

        // Reuses the chart's existing series when present, and expects a MultiColorBarDataSet at
        // index 0 and a BarDataSet at index 1. A freshly inflated chart has no data, so a call
        // from onCreateView takes the else branch.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {

            MultiColorBarDataSet set1 = (MultiColorBarDataSet) barChart.getData().getDataSetByIndex(0);

            BarDataSet set2 = (BarDataSet) barChart.getData().getDataSetByIndex(1);
            set1.setValues(values);
            set2.setValues(values2);

            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();

        } else {
            MultiColorBarDataSet set1 = new MultiColorBarDataSet(values, "Attendance Percentage");
            set1.setColors(Color.parseColor("#50C6F1"), Color.parseColor("#ECB241"), Color.parseColor("#E1385B"));
            set1.setValueTextSize(10f);
            set1.setValueFormatter(valueFormatter);

            // White bars on the white background, so the index series shows only its value text,
            // which BarChartValueFormatter builds from the labels list.
            BarDataSet set2 = new BarDataSet(values2, "");
            set2.setColor(Color.rgb(255, 255, 255));
            set2.setValueTextSize(14f);
            // Keeps taps from highlighting the label bars.
            set2.setHighlightEnabled(false);

            set2.setValueFormatter(new BarChartValueFormatter(labels));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);

            BarData data = new BarData(dataSets);
            data.setDrawValues(true);
            barChart.setData(data);
        }


        barChart.setScaleEnabled(false);
        barChart.getAxisRight().setInverted(false);

        // With bar width 0.38, barSpace 0.02 and groupSpace 0.20, a pair takes (0.38 + 0.02) × 2 +
        // 0.20 = 1.0. That matches the one unit per row set on the x axis.
        barChart.getBarData().setBarWidth(0.38f);

        float groupSpace = 0.20f;
        float barSpace = 0.02f;

        // Must come after setData and setBarWidth, because groupBars places the two series side by
        // side from x = 0 using the width already set.
        barChart.groupBars(0f, groupSpace, barSpace);
        // Shows between one and eight rows at once. Longer lists scroll, and the view starts at
        // the last group.
        barChart.setVisibleXRangeMinimum(1);
        barChart.setVisibleXRangeMaximum(8);
        barChart.moveViewToX(barChart.getXChartMax());
        barChart.animateY(800);
        barChart.invalidate();
        // Scale factors of 1 leave the zoom level unchanged.
        barChart.zoom(1f, 1f, barChart.getXChartMax(), 10, YAxis.AxisDependency.LEFT);
    }
}
