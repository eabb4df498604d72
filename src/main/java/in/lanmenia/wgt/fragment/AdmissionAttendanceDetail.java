/*
 * Loads attendance records for one admission over a date range and shows them in a list, or in a
 * no-data panel when none come back. onCreateView first creates the queue, preferences, list and
 * picker, then finds the views and binds the picker button, then loads the current month if the
 * device is online; getLectures relies on those fields being set. getLectures posts the range to
 * the server, parseJson turns the JSON array into the shared lectures list, and a message to
 * handler updates the views. The picker callback reloads for any chosen range of up to 365 days,
 * and the count field, shared by all loads, limits a failed load to one retry.
 */
package in.lanmenia.wgt.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.adapter.AdmissionAttendanceAdapter;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.model.AdmissionAttendanceModel;
import in.lanmenia.wgt.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import in.lanmenia.wgt.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionAttendanceDetail extends BaseFragment {

    //Creating instance variables
    private SharedPreferences preferences;
    private RequestQueue queue;
    private StringRequest request;
    private ArrayList<AdmissionAttendanceModel> lectures;
    private ListView lvAttendanceDetail;
    private TextView tvDateRange;
    private ImageButton bOpenDatePicker;
    private ProgressDialog pd;
    /**
     * Attempt counter shared by every load. It is 1 before a request and goes up on each failure;
     * reaching 3 ends the retries, and either success or giving up resets it to 1.
     */
    private int count = 1;
    //Initializing DateRangePickerFragment
    private SmoothDateRangePickerFragment smoothDateRangePickerFragment;
    private LinearLayout llNodata;

    public AdmissionAttendanceDetail() {

    }

    /**
     * Stores the admission id under the argument key. getParams reads it back on each request, so
     * the fragment must be created through this method.
     */
    public static AdmissionAttendanceDetail getInstance(String admissionId) {
        AdmissionAttendanceDetail admissionAttendanceDetail = new AdmissionAttendanceDetail();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TAG_ADMISSION_ID, admissionId);
        admissionAttendanceDetail.setArguments(bundle);
        return admissionAttendanceDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.admission_lecture_detail, null);
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();

        //Checking If Device Is Online Or Not
        if (Utils.isOnline(getActivity())) {
            // Uses the same default range that setWidgetReference displays, so the shown text and
            // the first load agree.
            Date[] date = Utils.getDateRangeForMonth();
            getLectures(date[0], date[1]);
        } else {
            Utils.showAlert(getActivity(), getResources().getString(R.string.check_connection));
        }
        return view;
    }

    private void getLectures(final Date startDate, final Date endDate) {
        //Setting up our ProgressDialog
        if (pd == null || !pd.isShowing()) {
            // Shown for each load; a retry reuses the one already showing.
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }

        // The session id travels as a ;jsessionid= path parameter on the URL, not as a cookie. If
        // none was saved, the URL ends with an empty id.
        final String URL = Constants.BASE_URL + "/mobile/admissionAttendance;jsessionid=" + preferences.getString(Constants.TAG_JSESSIONID, "");
        request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success resets the attempt counter, so the next load again gets its one retry.
                count = 1;
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Trace: the first failure moves count from 1 to 2, and the same range is
                // requested again with the dialog still showing. A second failure makes it 3,
                // which stops, resets it to 1 and reports the connection error. Volley is set to
                // no retries, so this is the only retry.
                count = count + 1;
                if (count != 3) {
                    getLectures(startDate, endDate);
                } else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String pattern = "dd-MM-yyyy";
                // A new SimpleDateFormat is built on every call because that class is not
                // thread-safe and Volley calls getParams on its network thread. Dates go out as
                // two-digit day, two-digit month and four-digit year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                HashMap<String, String> params = new HashMap<>();
                // Reads the literal "admissionId", which must match the Constants.TAG_ADMISSION_ID
                // key that getInstance stores it under.
                params.put(Constants.TAG_ADMISSION_ID, getArguments().getString("admissionId"));
                params.put(Constants.TAG_STARTDATE, simpleDateFormat.format(startDate));
                params.put(Constants.TAG_ENDDATE, simpleDateFormat.format(endDate));
                return params;
            }
        };

        //Setting the retry policy to send only 1 request with a 20 seconds timeout
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding our request to our request queue.
        queue.add(request);
        queue.start();
    }

    private void parseJson(String response) {
        try {
            Log.v("ATTENDANCEJSON", response);
            // A body that is not a JSON array throws JSONException and goes to the catch.
            JSONArray jsonArray = new JSONArray(response);  // Getting our JSONArray
            // Clearing first makes each load replace the previous list instead of adding to it.
            if (!lectures.isEmpty())   // If our ArrayList is not empty the first we have to clean it
                lectures.clear();

            //Initializing our loop to fetch all jsonObjects 1 by 1 from our JSONArray.
            for (int i = 0; i < jsonArray.length(); i++) {
                AdmissionAttendanceModel lecture = new AdmissionAttendanceModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element needs all six string fields; a missing one throws and skips the
                // remaining elements.
                lecture.setAttendace(jsonObject.getString("attendance"));
                lecture.setFacultyName(jsonObject.getString("facultyName"));
                lecture.setScheduleDate(jsonObject.getString("scheduleDate"));
                lecture.setTopic(jsonObject.getString("topic"));
                lecture.setBatchName(jsonObject.getString("batchName"));
                lecture.setSubjectName(jsonObject.getString("subjectName"));
                lectures.add(lecture);
            }
            // Views are updated through handler message 1, which dismisses the dialog and picks
            // either the list or the no-data panel.
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            // On a parse error the handler still runs alongside the error toast. The views then
            // show whatever lectures holds at that moment, which may be empty or only partly
            // filled.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void initVariables() {
        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lectures = new ArrayList<>();

        //Creating an instance of DateRangePickerFragment
        smoothDateRangePickerFragment = SmoothDateRangePickerFragment.newInstance(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                               int yearStart, int monthStart,
                                               int dayStart, int yearEnd,
                                               int monthEnd, int dayEnd) {
                        //Setting up our start date and end date
                        Calendar c = Calendar.getInstance();
                        // c.set keeps the current time of day in both dates. Reusing one Calendar
                        // works because getTime returns a new Date before the second set.
                        c.set(yearStart, monthStart, dayStart);
                        Date startDate = c.getTime();
                        c.set(yearEnd, monthEnd, dayEnd);
                        Date endDate = c.getTime();
                        //The selected range may not exceed 365 days
                        if (Utils.differenceInDays(startDate, endDate) > 365) {
                            Toast.makeText(getActivity(), "The date range can not exceed 365 days", Toast.LENGTH_LONG).show();
                        } else {
                            //Setting up our date range text
                            tvDateRange.setText(Utils.setDateRangeText(startDate, endDate));
                            // The range text is updated before the request, so it changes even if
                            // this load fails.
                            getLectures(startDate, endDate);
                        }
                    }
                });
    }

    private void setWidgetReference(View view) {
        llNodata = (LinearLayout) view.findViewById(R.id.llNodata);
        lvAttendanceDetail = (ListView) view.findViewById(R.id.lvMyLecturesAttendance);
        bOpenDatePicker = (ImageButton) view.findViewById(R.id.daterang);
        tvDateRange = (TextView) view.findViewById(R.id.dateRangeText);

        //Setting up our date range text
        Date[] dates = Utils.getDateRangeForMonth();
        tvDateRange.setText(Utils.setDateRangeText(dates[0], dates[1]));
    }

    private void bindWidgetEvents() {
        bOpenDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    private void showPicker() {
        smoothDateRangePickerFragment.show(getActivity().getFragmentManager(), "smoothDateRangePicker");
    }

    /**
     * Argument order is day, month, year, unlike Calendar.set. The month follows Calendar's
     * zero-based numbering, and the time of day is the current one.
     */
    private Date setDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    @Override
    public void onDestroyView() {
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
    /**
     * Only message code 1 is handled. It dismisses any showing dialog before deciding what to
     * display.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // A new adapter is set on every load so the latest list is shown. An empty result
                // hides the list and shows llNodata instead.
                if (lectures.size() > 0) {
                    llNodata.setVisibility(View.GONE);
                    lvAttendanceDetail.setVisibility(View.VISIBLE);
                    lvAttendanceDetail.setAdapter(new AdmissionAttendanceAdapter(getActivity(), lectures));
                } else {
                    llNodata.setVisibility(View.VISIBLE);
                    lvAttendanceDetail.setVisibility(View.GONE);
                }
            }
        }
    };
}
