/*
 * Shows the user's lectures for a date range and lets the user pick another range. The first load
 * runs from now to the second date returned by Utils.getDateRangeForMonth. getMyLectures posts the
 * two dates, and parseJson refills the lectures list and signals the handler, which closes the
 * progress dialog and shows either the list or the no-data layout. The picker listener checks a
 * new range before updating the label and fetching again. Requests retry once through the count
 * field, and the progress dialog lives in pd.
 */
package in.lanmenia.wgt.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.MainActivity;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.adapter.LectureAdapter;
import in.lanmenia.wgt.model.MyLectureModel;
import in.lanmenia.wgt.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLectures extends BaseFragment {

    private ImageButton bOpenDatePicker;
    private SmoothDateRangePickerFragment smoothDateRangePickerFragment;
    private ArrayList<MyLectureModel> lectures;
    private ListView lvMyLectures;
    private ProgressDialog pd;
    private RequestQueue queue;
    private SharedPreferences preferences;
    private StringRequest request;
    private TextView tvDateRange;
    /**
     * Attempt counter that starts at 1 and rises with each error. At 3 retrying stops, so each
     * fetch is tried at most twice, and success or giving up resets it.
     */
    private int count = 1;
    private LinearLayout llNoRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.my_lectures, null);

        initVariables();
        setWidgetReference(v);
        bindWidgetEvents();

        // Offline, only an alert shows and nothing is fetched.
        if (Utils.isOnline(getActivity())) {
            Date[] d = Utils.getDateRangeForMonth();
            // Only d[1] is used: the first load starts at the current time rather than at the
            // first date of the returned pair.
            getMyLectures(new Date(), d[1]);
        } else {
            Utils.showAlert(getActivity(), getResources().getString(R.string.check_connection));
        }

        return v;
    }

    private void initVariables() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.upcoming_lectures);

        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lectures = new ArrayList<>();

        // The picker is built once per view creation and reused each time the button opens it.
        smoothDateRangePickerFragment = SmoothDateRangePickerFragment.newInstance(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {

                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                               int yearStart, int monthStart,
                                               int dayStart, int yearEnd,
                                               int monthEnd, int dayEnd) {
                        Calendar date = Calendar.getInstance();
                        // Calendar months are zero-based, which matches what the picker passes.
                        // The time of day stays at the current clock time, so start and end both
                        // carry it.
                        date.set(yearStart, monthStart, dayStart);
                        Date start = date.getTime();

                        date.set(yearEnd, monthEnd, dayEnd);
                        Date end = date.getTime();

                        // A start earlier than now is rejected only when it falls on an earlier
                        // day, so today is accepted, as is any later day.
                        if (start.before(new Date()) && !Utils.areOnTheSameDay(start, new Date())) {
                            Toast.makeText(getActivity(), "Start date should not be before Today's date.\n Please, try again.", Toast.LENGTH_LONG).show();
                        } else if (Utils.differenceInDays(start, end) > 365) {
                            Toast.makeText(getActivity(), "The date range can not exceed 365 days", Toast.LENGTH_LONG).show();
                        } else {
                            // The label changes only for an accepted range, and it changes before
                            // that range's request returns.
                            tvDateRange.setText(Utils.setDateRangeText(start, end));
                            getMyLectures(start, end);
                        }
                    }
                });
    }

    private void setWidgetReference(View v) {
        lvMyLectures = (ListView) v.findViewById(R.id.lvMyLectures);
        llNoRecord = (LinearLayout) v.findViewById(R.id.llNodata);
        bOpenDatePicker = (ImageButton) v.findViewById(R.id.daterang);
        tvDateRange = (TextView) v.findViewById(R.id.dateRangeText);
        // The initial label comes from Utils.setDateRangeText called with no dates.
        tvDateRange.setText(Utils.setDateRangeText(null, null));
    }

    private void bindWidgetEvents() {
        bOpenDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker();
            }
        });
    }

    private void showPicker() {
        // Uses the platform fragment manager, not the support one, to show the picker.
        smoothDateRangePickerFragment.show(getActivity().getFragmentManager(), "smoothDateRangePicker");
    }

    /**
     * The final dates are shared by the listeners and getParams, so a retry asks for the same
     * range.
     */
    private void getMyLectures(final Date startDate, final Date endDate) {
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }

        // The session id goes in the URL as a jsessionid path parameter.
        request = new StringRequest(Request.Method.POST,
                Constants.BASE_URL + "/mobile/lectures;jsessionid=" + preferences.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        count = 1;
                        System.out.println("response::::::" + response);
                        parseJson(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The first error rebuilds and resends with the same dates. The second
                        // error closes the dialog and shows a connection toast.
                        if (++count != 3) {
                            getMyLectures(startDate, endDate);

                        } else {
                            count = 1;
                            if (pd != null)
                                if (pd.isShowing())
                                    pd.dismiss();

                            Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Dates are sent as a two-digit day, a two-digit month and a four-digit year
                // joined by dashes, in the default time zone, and the time of day is dropped.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                HashMap<String, String> hp = new HashMap<>();
                hp.put("startDate", sdf.format(startDate));
                hp.put("endDate", sdf.format(endDate));

                return hp;
            }
        };

        int socketTimeout = 20000;
        // No Volley retries and a 20000 ms timeout, so only the count logic repeats a request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
        queue.start();
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what 1 comes from parseJson on both success and JSON error.
            if (msg.what == 1) {
                if (pd != null)
                    if (pd.isShowing())
                        pd.dismiss();

                // Both views are set every time because one view can show several ranges in turn
                // and switch between having rows and having none.
                if (lectures.size() > 0) {
                    llNoRecord.setVisibility(View.GONE);
                    lvMyLectures.setVisibility(View.VISIBLE);
                    lvMyLectures.setAdapter(new LectureAdapter(getActivity(), lectures));
                } else {
                    lvMyLectures.setVisibility(View.GONE);
                    llNoRecord.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void parseJson(String response) {

        try {
            // The same list is reused across picker searches, so it is cleared before each parse
            // to keep rows from an earlier range out.
            if (!lectures.isEmpty())
                lectures.clear();

            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                MyLectureModel lectureModel = new MyLectureModel();
                // Every key read here except onlineLectureUrl must be present. A missing one
                // throws and ends the loop, and the rows already added are kept.
                lectureModel.setDate(obj.getString("scheduleDate"));
                lectureModel.setFaculty(obj.getString("faculty"));
                lectureModel.setFromTime(obj.getString("fromTime"));
                lectureModel.setTotime(obj.getString("totime"));
                lectureModel.setSubject(obj.getString("subject"));
                lectureModel.setBatch(obj.getString("batch"));
                lectureModel.setClassroom(obj.getString("classroom"));
                lectureModel.setTopic(obj.getString("topic"));
                // onlineLectureUrl is optional, and without it the model's link is never set.
                if (obj.has("onlineLectureUrl")) {
                    lectureModel.setLink(obj.getString("onlineLectureUrl"));
                }

                lectures.add(lectureModel);
            }

            handler.sendEmptyMessage(1);

        } catch (JSONException e) {
            // The handler is signalled even after an error, so rows added before the bad object
            // are shown along with the error toast.
            handler.sendEmptyMessage(1);
            e.printStackTrace();

            if (pd != null)
                if (pd.isShowing())
                    pd.dismiss();

            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroyView() {
        // Hands the queue and dialog to Utils.stopRequests before the view is destroyed.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
}
