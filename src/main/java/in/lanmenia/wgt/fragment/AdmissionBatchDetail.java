/*
 * Loads the subjects of one admission with their batch allocation and shows them in a list, or in
 * a no-record panel when none come back. onCreateView creates the queue, preferences and list,
 * finds the views, and starts the load straight away. getBatchDetails posts the admission id with
 * the saved session id, retries once on failure through the shared count field, and passes the
 * body to parseJson. parseJson fills batchSubjects and signals handler to update the views.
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
import in.lanmenia.wgt.adapter.AdmissionBatchDetailAdapter;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.model.AdmissionBatchDetailModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionBatchDetail extends BaseFragment {

    //Creating instance variables
    private ListView lvBatchDetail;
    private RequestQueue queue;
    private StringRequest request;
    private ArrayList<AdmissionBatchDetailModel> batchSubjects;
    private SharedPreferences preferences;
    private ProgressDialog pd;
    /**
     * Works like the attendance screen's counter: each failure raises it, reaching 3 stops
     * retrying, and success or giving up resets it to 1.
     */
    private int count = 1;
    private LinearLayout llNoRecord;
    public Toolbar toolbar;

    public AdmissionBatchDetail() {

    }

    /**
     * The only way the admission-id argument that getParams reads gets set.
     */
    public static AdmissionBatchDetail getInstance(String admissionId) {
        AdmissionBatchDetail admissionBatchDetail = new AdmissionBatchDetail();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TAG_ADMISSION_ID, admissionId);
        admissionBatchDetail.setArguments(bundle);
        return admissionBatchDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.admission_batch_detail, null);
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();
        getBatchDetails();
        return view;
    }

    private void initVariables() {

        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        batchSubjects = new ArrayList<>();
    }

    private void setWidgetReference(View view) {
        lvBatchDetail = (ListView) view.findViewById(R.id.lvAdmissionBatchDetail);
        llNoRecord = (LinearLayout) view.findViewById(R.id.llNoRecords);
    }

    private void bindWidgetEvents() {

    }

    private void getBatchDetails() {
        //Setting up our ProgressDialog
        if (pd == null || !pd.isShowing()) {
            // Shown for each load; a retry reuses the one already showing.
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }

        final String URL = Constants.BASE_URL + "/mobile/admissionBatches;jsessionid=" + preferences.getString(Constants.TAG_JSESSIONID, "");
        request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                count = 1;
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first failure (count 2) retries; the second (count 3) gives up with a
                // dismissed dialog and a toast.
                count = count + 1;
                if (count != 3) {
                    getBatchDetails();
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
                HashMap<String, String> params = new HashMap<>();
                // This literal must equal Constants.TAG_ADMISSION_ID, the key getInstance stored
                // the id under.
                params.put(Constants.TAG_ADMISSION_ID, getArguments().getString("admissionId"));
                return params;
            }
        };

        //Setting the retry policy to send only 1 request with a 20 seconds timeout
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding Our request to Request queue
        queue.add(request);
        queue.start();
    }

    //Function to parse our JSONObject from our JSONArray
    private void parseJson(String response) {

        try {

            Log.v("Batch", response);
            // Results are appended to batchSubjects, which initVariables creates fresh each time
            // the view is created.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                AdmissionBatchDetailModel batchDetail = new AdmissionBatchDetailModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                batchDetail.setAllocated(jsonObject.getString("allocated"));
                // allocated is compared as text, so only the exact string "true" fills the batch
                // name, dates and times. Other subjects carry only the subject name and allocated
                // flag.
                if (jsonObject.getString("allocated").equals("true")) {
                    batchDetail.setBatchName(jsonObject.getString("batchName"));
                    batchDetail.setEndDate(jsonObject.getString(Constants.TAG_ENDDATE));
                    batchDetail.setStartDate(jsonObject.getString(Constants.TAG_STARTDATE));
                    // A time of "0" becomes empty text; any other value is kept as sent. The same
                    // applies to toTime below.
                    batchDetail.setFromTime(jsonObject.getString("fromTime").equals("0") ? "" : jsonObject.getString("fromTime"));
                    batchDetail.setToTime(jsonObject.getString("toTime").equals("0") ? "" : jsonObject.getString("toTime"));
                }
                batchDetail.setSubjectName(jsonObject.getString("subjectName"));
                batchSubjects.add(batchDetail);
            }

            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            // Unlike the attendance screen, a parse error here does not message handler, so the
            // list and no-record panel stay as they were.
            e.printStackTrace();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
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
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // A non-empty list only gets its adapter set; the list's visibility is left as the
                // layout defines it.
                if (batchSubjects.size() > 0) {
                    lvBatchDetail.setAdapter(new AdmissionBatchDetailAdapter(getActivity(), batchSubjects));
                } else {
                    // An empty result hides the list and shows llNoRecord.
                    llNoRecord.setVisibility(View.VISIBLE);
                    lvBatchDetail.setVisibility(View.GONE);
                }
            }
        }
    };
}
