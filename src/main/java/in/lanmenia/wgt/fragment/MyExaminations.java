/*
 * Lists the student's exams between now and the date Utils.getDateRangeForMonth() puts at index 1.
 * onCreateView sets the action bar title, builds the queue and preferences and, if online, calls
 * getExams. getExams posts both dates as form fields to the exams endpoint, and parseJson turns
 * the reply's JSON array into MyExamModel rows for ExamAdapter. count and pd are shared across
 * attempts: count allows one re-send after a failure, and pd is a single progress dialog for both
 * attempts.
 */
package in.lanmenia.wgt.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.MainActivity;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.adapter.ExamAdapter;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.model.MyExamModel;
import in.lanmenia.wgt.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The coming exams, from now to the end of the month as in MyLectures, through ExamAdapter.
 */
public class MyExaminations extends BaseFragment {
    private ListView lvExaminations;
    private LinearLayout llNoRecord;
    private ArrayList<MyExamModel> exams;
    private RequestQueue queue;
    private SharedPreferences preferences;
    private ProgressDialog pd;
    /**
     * Attempt counter: 1 before the first send and 3 after two failures, when the fetch stops; it
     * is reset to 1 on success or on giving up.
     */
    private int count = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_examination, null);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("My Upcoming Examinations");
        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        exams = new ArrayList<>();
        lvExaminations = view.findViewById(R.id.lvMyExaminations);
        llNoRecord = view.findViewById(R.id.llNodata);
        // new Date() fixes the start once here; the re-send reuses the same two Date objects, so
        // both attempts ask for the same range.
        if (Utils.isOnline(getActivity()))
            getExams(new Date(), Utils.getDateRangeForMonth()[1]);
        else
            Utils.showAlert(getActivity(), getResources().getString(R.string.check_connection));
        return view;
    }

    private void getExams(final Date startDate, final Date endDate) {
        // Reuses a dialog that is already showing, so a re-send doesn't stack a second one.
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        StringRequest request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/exams;jsessionid="
                + preferences.getString("jsessionId", ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                count = 1;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error 1 moves count from 1 to 2 and re-sends; error 2 moves it to 3, closes the
                // dialog and shows a toast.
                count++;
                if (count != 3)
                    getExams(startDate, endDate);
                else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the dates are formatted
                // on each attempt, in the device's default locale and time zone, as two-digit day
                // and month and four-digit year joined by dashes.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_STARTDATE, format.format(startDate));
                params.put(Constants.TAG_ENDDATE, format.format(endDate));
                return params;
            }
        };
        // A 20 s timeout with no Volley retries, leaving re-sending to count.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        queue.add(request);
        queue.start();
    }

    private void parseJson(String response) {
        // On a malformed element or a missing key the loop stops at that element; earlier rows are
        // kept and a toast is shown.
        exams.clear();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MyExamModel model = new MyExamModel();
                model.setBatch(object.getString("batch"));
                model.setBranch(object.getString("branch"));
                model.setFromTime(object.getString("fromTime"));
                model.setToTime(object.getString("toTime"));
                model.setStatus(object.getString("status"));
                model.setSubjectName(object.getString("subjectName"));
                model.setTestDate(object.getString("testDate"));
                model.setTestName(object.getString("testName"));
                exams.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
        // Runs on success and after a parse failure, switching between the empty view and the list
        // by the rows kept.
        llNoRecord.setVisibility(exams.isEmpty() ? View.VISIBLE : View.GONE);
        lvExaminations.setVisibility(exams.isEmpty() ? View.GONE : View.VISIBLE);
        lvExaminations.setAdapter(new ExamAdapter(getActivity(), exams));
    }

    @Override
    public void onDestroyView() {
        // Hands the queue and dialog to Utils.stopRequests before the view is torn down.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
}
