/*
 * Shows one attendance percentage at a time, picked from a spinner of subject names, as
 * two-decimal text and an animated circular gauge. When built through getInstance, the constructor
 * appends a "Total Attendance" row holding the mean, so that row is the last choice. The views are
 * found in onCreateView, and onResume refills the spinner from the list on every resume. Selecting
 * a position reads the row at that same index.
 */
package in.lanmenia.wgt.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.AttendanceSummary;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DashboardAttendanceDetailsNew extends BaseFragment {

    AttendanceSummary summary = new AttendanceSummary();

    private CircleProgress arcProgress;
    private Spinner subjectSpinner;
    private ArrayList<AttendanceSummary> attendanceList = new ArrayList<>();
    /**
     * Running sum of the percentages, used only while the constructor computes the mean.
     */
    private double att = 0.00;
    TextView textAttanedence;
    /**
     * Always two decimals: 84.6 prints as "84.60" and 90 as "90.00".
     */
    DecimalFormat form = new DecimalFormat("0.00");

    /**
     * For the fragment manager, which builds the page again when the activity is re-created; the
     * screen that holds it then loads its list again and replaces the page.
     */
    public DashboardAttendanceDetailsNew() {
    }

    /**
     * Appends a "Total Attendance" entry to the caller's own list. That entry holds the mean of
     * the given percentages; 80 and 90 give 85, and an empty list gives 0.
     */
    private DashboardAttendanceDetailsNew(ArrayList<AttendanceSummary> attendanceList) {
        this.attendanceList = attendanceList;
        summary.setSubjectName("Total Attendance");
        summary.setBatchName("All");
        for (AttendanceSummary s : attendanceList) {
            att = att + s.getPercentAttendance();
        }
        summary.setPercentAttendance(attendanceList.isEmpty() ? 0 : att / attendanceList.size());
        this.attendanceList.add(summary);
    }

    public static DashboardAttendanceDetailsNew getInstance(ArrayList<AttendanceSummary> attendanceList) {
        DashboardAttendanceDetailsNew dashboardAttendanceDetails = new DashboardAttendanceDetailsNew(attendanceList);
        return dashboardAttendanceDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_attendance_details_new, container, false);
        arcProgress = (CircleProgress) view.findViewById(R.id.donut_progress);
        textAttanedence = (TextView) view.findViewById(R.id.textAttanedence);
        subjectSpinner = (Spinner) view.findViewById(R.id.spinnerSubjects);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Names are added in list order, so a spinner position is also an index into
        // attendanceList.
        List<String> subjectNames = new ArrayList<String>();
        for (AttendanceSummary summary : attendanceList) {
            subjectNames.add(summary.getSubjectName());
        }
        String[] subjectNamesArray = new String[subjectNames.size()];
        ArrayAdapter<String> subjectSpinnerAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                subjectNames.toArray(subjectNamesArray));
        // The closed spinner uses the platform dropdown item layout, while the open list uses
        // admission_exam_subject_item.
        subjectSpinnerAdapter.setDropDownViewResource(R.layout.admission_exam_subject_item);
        subjectSpinner.setAdapter(subjectSpinnerAdapter);
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected row's percentage. This local hides the att field, which holds the
                // constructor's running sum.
                Double att = attendanceList.get(position).getPercentAttendance();
                textAttanedence.setText(form.format(att) + "%");

                // The gauge takes whole numbers, so the percentage is rounded: 84.6 becomes 85 and
                // 84.4 becomes 84. The animator moves "progress" from the gauge's current value to
                // that target over one second, slowing toward the end.
                ObjectAnimator anim = ObjectAnimator.ofInt(arcProgress, "progress", (int) Math.round(att));
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(1000);
                anim.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
}
