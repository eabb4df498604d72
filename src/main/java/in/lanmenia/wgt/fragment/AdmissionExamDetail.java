/*
 * Shows one admission's exam results per subject as a grouped horizontal bar chart of percentages.
 * When the view is created, it posts the admission id from the fragment arguments to fetch the
 * subject list, with the stored session id in the URL. parseJson fills the subject lists and
 * signals handler, which fills the spinner. Choosing a subject posts for that subject's exams, and
 * parseExamJson fills exams and signals examHandler, which draws the chart or shows the no-data
 * panel. Both loads share the progress dialog, the request queue with one tag, and the attempt
 * counter count; tapping a bar opens a dialog with that exam's details.
 */
package in.lanmenia.wgt.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.AdmissionExamModel;
import in.lanmenia.wgt.model.AdmissionExamSubjectsModel;
import in.lanmenia.wgt.utils.BarChartValueFormatter;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the "admissionId" argument that getInstance sets, since the getParams of both requests
 * read it back through getArguments().
 */
public class AdmissionExamDetail extends BaseFragment {
    private HorizontalBarChart barChart;
    private Spinner spSubject;
    private LinearLayout llNodata;
    //variables
    private RequestQueue queue;
    /**
     * Holds only the most recently built request; each load overwrites it before queueing, so it
     * does not track earlier requests still in flight.
     */
    private StringRequest request;
    private SharedPreferences preferences;
    private ArrayList<AdmissionExamSubjectsModel> subjects;
    private List<String> subjectNames;
    /**
     * One progress dialog for both loads; it is created only when none is showing, and every
     * success, parse-failure and final-failure path dismisses it.
     */
    private ProgressDialog pd;
    /**
     * Exams of the selected subject in response order; a list position is also the chart's group
     * index, which the axis labels, the label bars and the tap handler all rely on.
     */
    private List<AdmissionExamModel> exams;
    /**
     * Attempt counter shared by the subjects load and the exam load; a success or the final
     * failure resets it to 1.
     */
    private int count=1;

    public AdmissionExamDetail() {
    }

    /**
     * Storing the id in the argument bundle keeps it with the fragment when Android re-creates it,
     * and both requests read it back from there.
     */
    public static AdmissionExamDetail getInstance(String admissionId)
    {
        AdmissionExamDetail exams=new AdmissionExamDetail();
        Bundle args=new Bundle();
        args.putString("admissionId",admissionId);
        exams.setArguments(args);
        return exams;
    }

    @Override
    public void onDestroyView() {
        // Hands this view's queue and dialog to Utils.stopRequests before teardown, because late
        // responses would otherwise reach views and getActivity() of a view that is gone.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admission_exam_detail, null);
        // Order matters: the queue, preferences and lists must exist before any request or
        // listener uses them, and widgets must be found before bindWidgetEvents attaches listeners
        // to them.
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();
        // When offline, only an alert is shown; the spinner stays empty, so no exam load can start
        // from it either.
        if (Utils.isOnline(getActivity()))
        getSubjects();
        else
            Utils.showAlert(getActivity(),getResources().getString(R.string.check_connection));
        return view;
    }
    private void getExams(final String subjectId)
    {
        // A dialog that is already showing is reused, so a retry or an exam load that follows
        // straight on does not stack a second one.
        if (pd==null || !pd.isShowing())
            pd=ProgressDialog.show(getActivity(),null,getResources().getString(R.string.wait));
        // Both requests are tagged "TAG", so this drops a subjects load or an earlier subject's
        // exam load still pending when an exam load starts.
        queue.cancelAll("TAG");
        // The session id from the jsessionId preference travels as a ;jsessionid path parameter
        // rather than as a cookie.
        request=new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/admissionSubjectsExam;jsessionid="+preferences.getString("jsessionId",""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        count=1;
                        parseExamJson(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                count++;
                // Starting from count 1, the first failure makes it 2 and retries with the same
                // subject id; a second failure makes it 3 and gives up, so a load gets at most two
                // attempts.
                if (count!=3)
                {
                    getExams(subjectId);
                }
                else
                {
                    count=1;
                    if (pd!=null &&pd.isShowing())
                        pd.dismiss();
                    // Reached only after the second failed attempt, once count is back at 1 and
                    // the dialog is closed.
                    Toast.makeText(getActivity(),getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("admissionId",getArguments().getString("admissionId"));
                // subjectId is the batchSubjectId of the spinner position that started this load.
                params.put("batchSubjectId",subjectId);
                return params;
            }
        };
        request.setTag("TAG");
        // Volley is set to a 20 second timeout and zero retries of its own; retrying happens by
        // hand through count in the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy( 20000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        queue.start();
    }
    private void getSubjects()
    {
        if (pd==null || !pd.isShowing())
            pd=ProgressDialog.show(getActivity(),null,getResources().getString(R.string.wait));
        // Same session handling as the exam request; only the path and the missing batchSubjectId
        // parameter differ.
        request=new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/admissionBatchSubjects;jsessionid="+preferences.getString("jsessionId",""), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                count=1;
                parseJson(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Because count is shared with getExams, a failed exam load that was never reset
                // can leave this load with fewer attempts.
                count++;
                if (count!=3)
                {
                    getSubjects();
                }
                else
                {
                    count=1;
                    if (pd!=null &&pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getActivity(),getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params=new HashMap<>();
                params.put("admissionId",getArguments().getString("admissionId"));
                return params;
            }
        };
        // This tag is what getExams cancels before it queues an exam request, which it tags too.
        request.setTag("TAG");
        request.setRetryPolicy(new DefaultRetryPolicy( 20000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        queue.start();
    }
    /**
     * Maps each array element field by field into an AdmissionExamModel; a missing key or a value
     * of the wrong type throws and lands in the catch.
     */
    private void parseExamJson(String json) {
        // The whole response body is logged at verbose level under the EXAMJSON tag.
        Log.v("EXAMJSON",json);
        try {
            // If the body isn't a JSON array, or an element fails, exams is emptied, so no other
            // subject's or partial exams are drawn. The handler is signalled either way.
            JSONArray jsonArray=new JSONArray(json);
            exams.clear();
            for (int i=0;i<jsonArray.length();i++){
                AdmissionExamModel model=new AdmissionExamModel();
                JSONObject data=jsonArray.getJSONObject(i);
                // Keys are read exactly as the server spells them, including obtaindedMark; getInt
                // throws when a value can't be read as a number.
                model.setAttendance(data.getInt("attendance"));
                model.setAvgMark(data.getInt("avgMark"));
                model.setBatchName(data.getString("batchName"));
                model.setExamDate(data.getString("examDateString"));
                model.setExamName(data.getString("examName"));
                model.setExamStatus(data.getString("examStatus"));
                model.setMaxMark(data.getInt("maxMark"));
                model.setObtaindedMark(data.getInt("obtaindedMark"));
                model.setRank(data.getInt("rank"));
                model.setSubjectName(data.getString("subjectName"));
                model.setTotalMark(data.getInt("totalMark"));
                exams.add(model);
            }
            // Views are not touched here; examHandler dismisses the dialog and chooses between
            // chart and no-data view.
            examHandler.sendEmptyMessage(1);
        } catch (JSONException e) {
            exams.clear();
            examHandler.sendEmptyMessage(1);
            e.printStackTrace();
            // Dismissed here as well so the dialog is gone before the toast; the queued message
            // then finds it already closed.
            if (pd!=null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Fills subjects and subjectNames in the same order, index for index, because the spinner
     * shows subjectNames while the selection listener reads subjects at the same position.
     */
    private void parseJson(String json) {
        try {
            // An outer parse error leaves subjects and subjectNames untouched.
            JSONArray jsonArray=new JSONArray(json);
            subjects.clear();
            subjectNames.clear();
            for (int i=0;i<jsonArray.length();i++){
                AdmissionExamSubjectsModel model=new AdmissionExamSubjectsModel();
                JSONObject data=jsonArray.getJSONObject(i);
                model.setSubjectId(data.getString("batchSubjectId"));
                model.setSubjectName(data.getString("subjectName"));
                subjects.add(model);
                subjectNames.add(data.getString("subjectName"));
            }
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            // Signals even on failure, so handler still closes the dialog and rebuilds the spinner
            // or no-data view from whatever lists remain.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
            if (pd!=null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Built without a looper argument, so it binds to the thread that constructs the fragment;
     * only message 1 is acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // Setting an adapter normally makes the spinner report its first item as selected,
                // which starts the first exam load through onItemSelected.
                if (subjects.size()>0) {
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item, subjectNames);
                    adapter.setDropDownViewResource(R.layout.admission_exam_subject_item);
                    spSubject.setAdapter(adapter);
                }
                else
                {
                    // With no subjects, no exam load is ever started, so the no-data panel stays
                    // in place of the chart.
                    llNodata.setVisibility(View.VISIBLE);
                    barChart.setVisibility(View.GONE);
                }

            }
        }
    };
    Handler examHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                if (pd!=null && pd.isShowing())
                    pd.dismiss();
                // An empty list covers both a subject with no exams and a failed parse, because
                // parseExamJson clears exams in both cases.
                if (exams.size()>0){
                    llNodata.setVisibility(View.GONE);
                    barChart.setVisibility(View.VISIBLE);
                    drawBarChart();
                }
                else {
                    llNodata.setVisibility(View.VISIBLE);
                    barChart.setVisibility(View.GONE);
                }

            }
        }
    };
    private void initVariables()
    {
        // A fresh queue for each created view, the same one later handed to Utils.stopRequests.
        queue=Volley.newRequestQueue(getActivity());
        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        subjects=new ArrayList<>();
        subjectNames=new ArrayList<>();
        exams=new ArrayList<>();

    }
    private void setWidgetReference(View view)
    {
        spSubject = view.findViewById(R.id.subject_spinner);
        llNodata = view.findViewById(R.id.llNodata);
        barChart=view.findViewById(R.id.chart);
    }

    private void bindWidgetEvents()
    {
        spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each new selection starts a load; getExams first cancels a pending tagged
                // request for the previous subject.
                if (Utils.isOnline(getActivity()))
                    getExams(subjects.get(i).getSubjectId());
                else
                    Utils.showAlert(getActivity(),getResources().getString(R.string.check_connection));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first subject's exams.
                getExams(subjects.get(0).getSubjectId());
            }
        });
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // After groupBars, exam i's four bars sit at x = i+0.2, i+0.4, i+0.6 and i+0.8, so
                // truncating any of them gives i; for example, a tap at 2.6 opens exams.get(2).
                int loc= (int) e.getX();
                AdmissionExamModel model=exams.get(loc);
                final AlertDialog alert=new AlertDialog.Builder(getActivity()).create();
                alert.setTitle("Exam Details");
                // Shows raw marks out of totalMark, while the bars show the same marks as
                // percentages.
                String message="Exam name :"+model.getExamName()+"\n"+
                        "Exam Date :"+model.getExamDate()+"\n"+
                        "Batch :"+model.getBatchName()+"\n"+
                        "Marks Obtained :"+model.getObtaindedMark()+"/"+model.getTotalMark()+"\n"+
                        "Average Marks :"+model.getAvgMark()+"\n"+
                        "Highest Marks :"+model.getMaxMark()+"\n"+
                        "Rank :"+model.getRank();
                alert.setMessage(message);
                alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                            }
                        });
                alert.show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Builds three percentage bars per exam (obtained, average and highest, each against
     * totalMark) plus a hidden label bar, groups them one exam per unit of x, and scrolls to the
     * end.
     */
    private void drawBarChart(){
        Description description = new Description();
        description.setText("Progress Chart");
        barChart.setDescription(description);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.setBackgroundColor(getResources().getColor(R.color.white));

        XAxis xAxis = barChart.getXAxis();
        xAxis.setAxisMinimum(0);
        // One axis unit per exam, from 0 to exams.size(), matching the 1.0-wide groups built
        // below.
        xAxis.setAxisMaximum(exams.size());
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(270);
        // Centred labels fall inside each group, and the formatter truncates that position to the
        // exam index.
        xAxis.setCenterAxisLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setAxisLineWidth(3f);
        xAxis.setAxisLineColor(getResources().getColor(R.color.dark_gray));

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Positions outside the exam indices, such as the axis maximum exams.size(), get
                // an empty label instead of an index error.
                if (value>=0 && value<exams.size())
                    return exams.get((int)value).getExamDate();
                else
                    return "";
            }
        });

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        // The maximum of 110 leaves room above a full 100% bar for its value text.
        yAxis.setAxisMaximum(110f);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Left-axis ticks show whole percents, so 50.0 becomes "50%".
                return String.valueOf((int)value)+"%";
            }
        });
        yAxis.setDrawGridLines(false);
        yAxis.setSpaceTop(30f);
        yAxis.setAxisMinValue(0f);
        yAxis.setTextSize(10f);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        List<BarEntry> obtainedRates = new ArrayList<>();
        List<BarEntry> avgRates = new ArrayList<>();
        List<BarEntry> highRates = new ArrayList<>();
        List<BarEntry> dummyRates = new ArrayList<>();
        ArrayList<String> batNames=new ArrayList<>();
        int i=0;
        for (AdmissionExamModel data:exams)
        {
            float obtainedPoint=i;
            // The integer multiply and divide keep one decimal after /10: 37 out of 45 gives
            // 37000/45 = 822, then 82.2. totalMark must not be 0, because integer division by zero
            // throws.
            int obtainedMark=Math.round((data.getObtaindedMark()*1000)/data.getTotalMark());
            float obtained=(float)obtainedMark/10;
            obtainedRates.add(new BarEntry(obtainedPoint,obtained));

            int avgMark=Math.round((data.getAvgMark()*1000)/data.getTotalMark());
            float avg=(float)avgMark/10;
            avgRates.add(new BarEntry(obtainedPoint,avg));

            int highMark=Math.round((data.getMaxMark()*1000)/data.getTotalMark());
            float high=(float)highMark/10;
            highRates.add(new BarEntry(obtainedPoint,high));

            // The fourth bar's height is its own index, so its formatter can turn the value back
            // into an exam; it is drawn white on the white background, which leaves only its text
            // visible.
            dummyRates.add(new BarEntry(obtainedPoint,obtainedPoint));
            batNames.add(data.getBatchName()+"("+data.getSubjectName()+")");
            i++;
        }

        ValueFormatter formatter=new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // Truncates rather than rounds, so 82.2 and 82.9 both show as " 82 % ".
                return " "+String.valueOf((int)value)+" % ";
            }
        };

        BarDataSet set1, set2,set3,set4;

        // When the chart already holds data, only the values are replaced and the colours and
        // formatters from the first build are kept; this relies on the four sets being at indices
        // 0 to 3 as built in the else branch.
        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set2 = (BarDataSet) barChart.getData().getDataSetByIndex(1);
            set3 = (BarDataSet) barChart.getData().getDataSetByIndex(2);
            set4 = (BarDataSet) barChart.getData().getDataSetByIndex(3);
            set1.setValues(obtainedRates);
            set2.setValues(avgRates);
            set3.setValues(highRates);
            set4.setValues(dummyRates);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();

        } else {

            set1 = new BarDataSet(obtainedRates, "Marks Obtained");
            set1.setColor(Color.parseColor("#50C6F1"));
            set1.setValueTextSize(10f);
            set1.setValueFormatter(formatter);

            set2 = new BarDataSet(avgRates, "Average Marks");
            set2.setColor(Color.parseColor("#ECB241"));
            set2.setValueTextSize(10f);
            set2.setValueFormatter(formatter);

            set3 = new BarDataSet(highRates, "Highest Marks");
            set3.setColor(Color.parseColor("#E1385B"));
            set3.setValueTextSize(10f);
            set3.setValueFormatter(formatter);

            set4 = new BarDataSet(dummyRates, "");
            set4.setColor(Color.rgb(255, 255, 255));
            set4.setValueTextSize(14f);
            set4.setValueFormatter(new BarChartValueFormatter(batNames){
                @Override
                public String getFormattedValue(float value) {
                    // value is the label bar's height, which equals the exam index, so the bar
                    // shows that exam's name beside its group.
                    return exams.get((int)value).getExamName();
                }
            });



            ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
            barDataSets.add(set1);
            barDataSets.add(set2);
            barDataSets.add(set3);
            barDataSets.add(set4);


            BarData data = new BarData(barDataSets);
            data.setDrawValues(true);

            barChart.setData(data);

        }

        rightAxis.setInverted(true);
        // Set after both branches, so the width also applies when existing sets only received new
        // values.
        barChart.getBarData().setBarWidth(0.18f);
        float groupSpace = 0.2f;
        float barSpace = 0.02f;
        // Grouping rewrites each entry's x starting at 0; each group is 4 × (0.18 + 0.02) + 0.2 =
        // 1.0 wide, so exam i occupies [i, i+1), which is what the axis range and the tap handler
        // expect.
        barChart.groupBars(0, groupSpace, barSpace); // perform the "explicit" grouping
        barChart.setVisibleXRangeMinimum(1);
        // Between one and four exam groups fit on screen at once; the rest are reached by
        // scrolling.
        barChart.setVisibleXRangeMaximum(4);
        // Opens on the end of the axis, so the last exams in the list are visible first.
        barChart.moveViewToX(barChart.getXChartMax());
        barChart.animateY(2000);
        barChart.zoom(1f,1f,barChart.getXChartMax(),10,YAxis.AxisDependency.LEFT);

    }

}
