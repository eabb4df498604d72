/*
 * Shows the student dashboard: the counts of upcoming lectures and exams, the total due amount,
 * and a three-tab pager of due payments, performance and attendance. onCreateView only inflates
 * the layout and finds the views. Each onResume replaces the lists and posts the dashboard
 * request, and parseLectures turns the response into model lists and preference values before
 * posting message 1 to handler. handler either logs the user out when the server returns error id
 * 2 or builds the pager and click listeners through bindWidgetEvents. The lists, merchantId and
 * pgId are shared fields that DashboardPagerAdapter reads when it creates each page.
 */
package in.lanmenia.wgt.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.MainActivity;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.AttendanceSummary;
import in.lanmenia.wgt.model.DuePayments;
import in.lanmenia.wgt.model.StudentPerformanceModel;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPage extends BaseFragment {

    private TextView tvUpcomingLectCount, tvUpcomingExamCount, tvPendingDues;
    private LinearLayout llNoRecords, upcomingLecturesll, upcomingExamsll;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog pd;
    private SharedPreferences preferences;
    /**
     * Counts failed attempts of the current load; the error listener uses it to decide between
     * resending and giving up.
     */
    private int count = 1;


    /**
     * Filled by parseLectures and handed to the pager pages. initVariables gives them new lists
     * before each load.
     */
    private ArrayList<AttendanceSummary> attendanceSummary;
    private ArrayList<DuePayments> duePayments;
    private ArrayList<StudentPerformanceModel> studentPerformance;

    private ViewPager pager;
    private DashboardPagerAdapter pagerAdapter;
    private TabLayout tabs;
    /**
     * Set only when a response carries errorId; handler reads errorID to choose between logout and
     * building the pager.
     */
    private String errorID, message;
    /**
     * Read from the response only when present and passed to the due-payments page. A response
     * without them leaves the previous values in place.
     */
    private String merchantId, pgId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No request is sent from here; the load happens in onResume, so returning to this
        // fragment also refreshes the data.
        View view = inflater.inflate(R.layout.home_page, null);

        initVariables();

        setWidgetReference(view);

        return view;
    }

    private void initVariables() {
        // One queue for the fragment; onDestroyView stops it and the next request starts it again.
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        attendanceSummary = new ArrayList<>();
        studentPerformance = new ArrayList<>();
        duePayments = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to MainActivity, so this fragment relies on that activity both for the
        // title here and for logout and navigation later.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                    "Home");
            if (Utils.isOnline(getActivity())) {
                // This runs again on every resume to replace the lists. Without it, each resume
                // would append the same rows a second time.
                initVariables();
                getLecturesData();
            } else
                Utils.showAlert(getActivity(),
                        getResources().getString(R.string.check_connection));
        }
    }

    private void setWidgetReference(View view) {
        tvUpcomingLectCount = (TextView) view.findViewById(R.id.upcomingLectureCnt);
        tvUpcomingExamCount = (TextView) view.findViewById(R.id.upcomingExamCnt);
        tvPendingDues = (TextView) view.findViewById(R.id.upcomingPaymentDues);
        llNoRecords = (LinearLayout) view.findViewById(R.id.llNoRecords);
        tabs = (TabLayout) view.findViewById(R.id.dashboardTabs);
        pager = (ViewPager) view.findViewById(R.id.dashboardPager);
        upcomingLecturesll = (LinearLayout) view.findViewById(R.id.upcomingLecturesll);
        upcomingExamsll = (LinearLayout) view.findViewById(R.id.upcomingExamsll);


    }


    /**
     * POST with an empty form; the session goes in the URL as a jsessionid path parameter. pd is
     * created only when none is showing, so a retry shares the one dialog.
     */
    private void getLecturesData() {
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(getActivity(), null, getResources()
                    .getString(R.string.wait));
        String url = Constants.BASE_URL + "/mobile/dashboard;jsessionid="
                + preferences.getString("jsessionId", "");
        Log.d("dashboardData", "getLecturesData: https://erp.coaching.example/mobile/dashboard");
        request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A success clears the failure count so the next load gets the full resend
                        // allowance.
                        count = 1;
                        System.out.println("response::::::" + response);
                        parseLectures(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // retry until the third failure, then give up
                count++;

                // Trace: count starts at 1. The first failure makes it 2 and resends; the second
                // makes it 3, and the load stops with a toast. At most two attempts are made per
                // load.
                if (count != 3) {
                    getLecturesData();

                } else {
                    // Reset so the next onResume starts counting from 1.
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection),
                            Toast.LENGTH_SHORT).show();
                    // String.valueOf keeps the log call working when the error carries no message.
                    Log.d("Console", String.valueOf(error.getMessage()));
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // The timeout is 20 seconds and Volley itself makes zero retries, so every resend comes
        // from the error listener above.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        // RequestQueue.start stops any dispatchers already running and launches new ones, so
        // calling it on every send still leaves one set running.
        queue.start();
    }

    private void parseLectures(String response) {

        // The edits only take effect at commit. If parsing throws before then, none of the
        // preference writes from this response are kept.
        SharedPreferences.Editor editor = preferences.edit();

        try {
            JSONObject object = new JSONObject(response);
            // An errorId key marks an error payload. Only errorId and message are read, the counts
            // and lists keep their old contents, and handler decides what to do next.
            if (object.has("errorId")) {
                errorID = object.getString("errorId");
                message = object.getString("message");
            } else {
                tvUpcomingLectCount.setText(object.getString("upcomingLectureCount"));
                tvUpcomingExamCount.setText(object.getString("upcomingExamCount"));
                // The due amount is shown through Utils.get2DecimalValue, while the raw string
                // from the response is what gets stored under totalBalance below.
                tvPendingDues.setText(Utils.get2DecimalValue
                        (object.getString("totalDueAmount")));
                if (object.has("merchantId"))
                    merchantId = object.getString("merchantId");
                if (object.has("pgId"))
                    pgId = object.getString("pgId");
                editor.putString("totalBalance", object.getString("totalDueAmount"));

                // getJSONArray throws JSONException when the key is missing or is not an array,
                // which sends the whole response to the catch. An empty array just adds nothing.
                JSONArray array = object.getJSONArray("duePayments");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        DuePayments model = new DuePayments();
                        JSONObject jobj = array.getJSONObject(i);
                        model.setAmount(jobj.getString("amount"));
                        model.setCourseName(jobj.getString("courseName"));
                        model.setPaymentDate(jobj.getString("paymentDate"));
                        model.setInstallmentId(jobj.getString("installmentId"));
                        model.setAdmissionId(jobj.getString("admissionId"));
                        duePayments.add(model);
                        // These keys are written once per entry, so after the loop they hold the
                        // course and admission id of the last due payment. For example, with
                        // entries for two courses, the second entry's values remain.
                        editor.putString("course", jobj.getString("courseName"));
                        editor.putString("admissionId", jobj.getString("admissionId"));
                    }
                }
                array = object.getJSONArray("studentPerformance");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        StudentPerformanceModel model = new StudentPerformanceModel();
                        JSONObject object1 = array.getJSONObject(i);
                        model.setSubjectName(object1.getString("subjectName"));
                        // examCount and performance are read as numbers. org.json also accepts
                        // numeric strings here, and any other value throws.
                        model.setExamCount(object1.getInt("examCount"));
                        model.setPerformance(object1.getDouble("performance"));
                        studentPerformance.add(model);
                    }
                }

                array = object.getJSONArray("lecturesWithinWeek");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        AttendanceSummary model = new AttendanceSummary();
                        JSONObject object1 = array.getJSONObject(i);
                        model.setBatchName(object1.getString("batchName"));
                        model.setSubjectName(object1.getString("subjectName"));
                        model.setPercentAttendance(object1.getDouble("percentAttendance"));
                        attendanceSummary.add(model);
                        // As with course above, only the batch name of the last lecture entry
                        // survives in preferences.
                        editor.putString("batch", object1.getString("batchName"));

                    }
                }

                // commit writes synchronously and runs only on the success path.
                editor.commit();
                // The response can arrive after the fragment is detached, and bindWidgetEvents
                // needs resources and the child fragment manager. On success this call and the one
                // in handler both run, each building a new adapter; the later one replaces the
                // earlier.
                if(getActivity()!=null)
                {
                    bindWidgetEvents();
                }

            }
            // Message 1 is posted both for error payloads and for normal data, so handler must
            // check errorID itself.
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            e.printStackTrace();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.something_wrong),
                    Toast.LENGTH_SHORT).show();
            // On a parse failure the pager and tabs are hidden and the no-records panel is shown
            // in their place.
            llNoRecords.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // error id "2" means the session is no longer valid
                if (errorID != null && errorID.equals("2")) {
                    // The server's message is shown only after logoutUser is called on the host
                    // activity.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).logoutUser();
                        Toast.makeText(getActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Any errorID other than 2, including none at all, is treated as success and
                    // the dashboard widgets are rebuilt.
                    if(getActivity()!=null) {
                        bindWidgetEvents();
                    }
                }
            }
        }


    };


    private void bindWidgetEvents() {

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the current screen and truncates the result. For example, a
        // density of 2.0 gives 8 px and 1.5 gives 6 px.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // The tabs take their labels from getPageTitle, so they follow the order of TITLES.
        tabs.setupWithViewPager(pager);

        upcomingLecturesll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceFragment(new MyLectures(), null, "", false, false);

                ((MainActivity) getActivity()).navIndexFromDashboard = 1;

            }
        });

        upcomingExamsll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceFragment(new MyExaminations(), null, "", false, false);
                ((MainActivity) getActivity()).navIndexFromDashboard = 1;

            }
        });


    }

    /**
     * Page order must match TITLES, because getCount comes from TITLES.length and getItem switches
     * on the same positions. A new tab needs both a title and a case. Setting a new adapter removes
     * the pages of the one it replaces, so every load builds its pages from its own lists.
     */
    public class DashboardPagerAdapter extends FragmentStatePagerAdapter {
        private final String[] TITLES = {"Payment Dues", "Performance",
                "Attendance"};

        public DashboardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // merchantId and pgId may still be null here when no response has included
                    // them.
                    return DashboardDuePaymentDetails.getInstance(duePayments, merchantId, pgId);
                case 1:
                    return DashboardPerformanceDetails
                            .getInstance(studentPerformance);
                case 2:
                    return DashboardAttendanceDetailsNew
                            .getInstance(attendanceSummary);

                default:
                    // getCount is 3, so the pager only asks for positions 0 to 2 and this branch
                    // is not reached.
                    return null;
            }
        }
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

}
