/*
 * Loads the exams of one batch from the server and lists them, or shows a no-records panel when
 * there are none. getInstance stores the batch id in the fragment arguments. onCreateView builds
 * the queue, preferences and empty list, finds the views, and sends the request when the device is
 * online. The response listener parses the JSON array into exams and posts message 1 to handler,
 * which dismisses the progress dialog and binds the adapter. The count field is shared with the
 * error listener to limit resends, and it is reset after a success or after the final failure.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.adapter.BatchExamItemAdapter;
import in.lanmenia.wgt.model.BatchExamModel;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamsForBatches extends BaseFragment {
    public Toolbar toolbar;
    private ListView lvMybatches;
    private ArrayList<BatchExamModel> exams;
    private LinearLayout llNoRecord;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog pd;
    private SharedPreferences preferences;
    private int count = 1;

    /**
     * Stores the id under the key batchID, and getParams reads that same key back when it builds
     * the form, so the two spellings must stay in step. Build the fragment through this factory:
     * with the bare constructor, getArguments is null when getParams reads it.
     */
    public static ExamsForBatches getInstance(String batchId) {
        ExamsForBatches fragment = new ExamsForBatches();
        Bundle arg = new Bundle();
        arg.putString("batchID", batchId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admission_batch_detail, null);
        // Order matters here. The queue, preferences and list must exist before the request is
        // built, and the views must be found before handler can bind them. initVariables runs on
        // every view creation, so a recreated view starts from an empty exams list instead of
        // appending to the old one.
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();
        if (Utils.isOnline(getActivity()))
            getBatchesForLectures();
        else
            Utils.showAlert(getActivity(),
                    getResources().getString(R.string.check_connection));
        return view;
    }

    /**
     * Sends one POST for this batch's exams. The progress dialog is created when none shows,
     * so a retry reuses the dialog already on screen.
     */
    private void getBatchesForLectures() {
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(getActivity(), null, getResources()
                    .getString(R.string.wait));
        // The session id saved in default preferences under jsessionId travels as a jsessionid
        // path parameter in the URL, not in the form body.
        String url = Constants.BASE_URL + "/mobile/batchExam;jsessionid="
                + preferences.getString("jsessionId", "");

        request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("response:::2::::" + response);
                        // Clearing count after a success gives the next load the full resend
                        // allowance.
                        count = 1;

                        parseJson(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // retry until the third failure, then give up
                count++;
                // Trace: count starts at 1. The first failure makes it 2 and resends; the second
                // makes it 3 and stops, so one load makes at most two attempts. Each resend goes
                // back through getBatchesForLectures, which finds the dialog still showing and
                // keeps it.
                if (count != 3) {
                    getBatchesForLectures();
                } else {
                    // Reset here so a later load starts again from 1.
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.check_connection),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Bundle data = getArguments();
                // The form field is named batchId, while its value comes from the argument key
                // batchID set by getInstance.
                params.put("batchId", data.getString("batchID"));
                return params;
            }
        };
        // The timeout is 20 seconds and Volley itself makes zero retries, so the only resends are
        // the ones the error listener makes and counts.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        queue.start();
    }

    private void parseJson(String response) {
        try {
            // The body must be a JSON array of exam objects. Every key is read with getString, so
            // a single missing key throws and ends the loop. Rows parsed before the failing one
            // stay in exams, but no message is posted, so the list is never bound.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BatchExamModel model = new BatchExamModel();
                model.setBatch(object.getString("batch"));
                model.setBranch(object.getString("branch"));
                model.setFromTime(object.getString("fromTime"));
                model.setToTime(object.getString("toTime"));
                model.setStatus(object.getString("status"));
                model.setSubject(object.getString("subjectName"));
                model.setTestdate(object.getString("testDate"));
                model.setTestName(object.getString("testName"));
                model.setResult(object.getString("marksObtained"));
                exams.add(model);

            }
            // An empty array still posts message 1, and handler then shows the no-records panel.
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            e.printStackTrace();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.something_wrong),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Only what == 1 is handled. When exams.size() is 0, the list is hidden and
     * llNoRecord shown; otherwise a new adapter wraps the same exams list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (exams.size() > 0) {
                    BatchExamItemAdapter adpter = new BatchExamItemAdapter(getActivity(),
                            exams);
                    lvMybatches.setAdapter(adpter);
                } else {
                    llNoRecord.setVisibility(View.VISIBLE);
                    lvMybatches.setVisibility(View.GONE);
                }
            }
        }


    };


    private void initVariables() {
        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        exams = new ArrayList<BatchExamModel>();

    }

    private void setWidgetReference(View view) {
        lvMybatches = (ListView) view.findViewById(R.id.lvAdmissionBatchDetail);

        llNoRecord = (LinearLayout) view.findViewById(R.id.llNoRecords);
    }

    private void bindWidgetEvents() {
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
