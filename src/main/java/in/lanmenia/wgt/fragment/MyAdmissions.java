/*
 * Fetches the admissions for the current session, lists them, and opens AdmissionPager for the one
 * tapped. onCreateView prepares the queue, preferences and empty list, finds the views, sets the
 * item click listener, and sends the request when the device is online. parseJson turns the JSON
 * array into MyAdmissionModel rows and posts message 1 to handler, which dismisses the dialog and
 * either binds the adapter or shows the no-data panel. count is shared with the error listener to
 * cap resends for one load.
 */
package in.lanmenia.wgt.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.activity.AdmissionPager;
import in.lanmenia.wgt.adapter.MyAdmissionAdapter;
import in.lanmenia.wgt.model.MyAdmissionModel;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdmissions extends BaseFragment {
    private ListView lvAdmissions;
    private ArrayList<MyAdmissionModel> admissions;
    private LinearLayout llNoRecord;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog pd;
    private SharedPreferences preferences;
    private int count = 1;
    /**
     * Runs on the looper of the thread that builds the fragment, since it uses the no-argument
     * constructor. parseJson posts message 1 from both its success path and its failure path, so
     * the rows read before a failure are still shown.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (admissions.size() > 0) {
                    MyAdmissionAdapter adapter = new MyAdmissionAdapter(getActivity(),
                            admissions);
                    lvAdmissions.setAdapter(adapter);
                } else {
                    llNoRecord.setVisibility(View.VISIBLE);
                    lvAdmissions.setVisibility(View.GONE);
                }
            }
        }


    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myadmiddion, null);
        // The list, queue and preferences must exist before the click listener or the request uses
        // them. initVariables runs for every new view, so a recreated view never appends to an old
        // list.
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();
        if (Utils.isOnline(getActivity())) {
            getAdmissions();
        } else
            Utils.showAlert(getActivity(),
                    getResources().getString(R.string.check_connection));
        return view;
    }


    private void initVariables() {

        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        admissions = new ArrayList<MyAdmissionModel>();
    }

    private void setWidgetReference(View view) {
        lvAdmissions = (ListView) view.findViewById(R.id.lvMyAdmissions);
        llNoRecord = (LinearLayout) view.findViewById(R.id.llNodata);
    }

    private void bindWidgetEvents() {
        // The listener is set before any adapter exists. pos indexes admissions directly because
        // the adapter is built over that same list in the same order. JOINING_DATE carries the
        // admissionDate value.
        lvAdmissions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long arg3) {
                Intent in = new Intent(getActivity(), AdmissionPager.class);
                in.putExtra("admissionId", admissions.get(pos).getAdmissionId());
                in.putExtra("COURSE_NAME", admissions.get(pos).getCourseName());
                in.putExtra("JOINING_DATE", admissions.get(pos).getAdmissionDate());
                startActivity(in);

            }
        });

    }

    /**
     * POST with an empty form; the session id from preferences goes in the URL as a jsessionid
     * path parameter. pd is created only when none is showing, so a retry reuses the dialog.
     */
    private void getAdmissions() {
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(getActivity(), null, getResources()
                    .getString(R.string.wait));

        // The session id saved under jsessionId in default preferences goes into the URL as a
        // jsessionid path parameter.
        String url = Constants.BASE_URL + "/mobile/admissions;jsessionid="
                + preferences.getString("jsessionId", "");

        request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A success clears the failure count for the next load.
                        count = 1;
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // retry until the third failure, then give up
                count++;

                // Trace: count starts at 1. The first failure makes it 2 and resends through
                // getAdmissions, which keeps the showing dialog; the second failure makes it 3 and
                // ends with a toast. So at most two attempts are made.
                if (count != 3) {
                    getAdmissions();

                } else {
                    // Reset so a later load starts counting from 1 again.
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
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // The timeout is 20 seconds and Volley itself makes zero retries, so resends happen only
        // through the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        queue.start();
    }

    private void parseJson(String response) {
        try {
            // The body must be a JSON array, and every field is read with getString. For example,
            // with three entries where the second lacks mobileNo, the first is added and the
            // second throws. handler then lists one row, and the error toast is shown as well.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                MyAdmissionModel model = new MyAdmissionModel();
                JSONObject object = array.getJSONObject(i);
                model.setAdmissionDate(object.getString("admissionDate"));
                model.setAdmissionId(object.getString("admissionId"));
                model.setAdmissionNo(object.getString("admissionNo"));
                model.setBranchName(object.getString("branchName"));
                model.setCourseName(object.getString("courseName"));
                model.setMobileNo(object.getString("mobileNo"));
                model.setStatus(object.getString("status"));
                model.setStudentName(object.getString("studentName"));
                admissions.add(model);

            }
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            // When parsing runs on the handler's thread, the posted message is handled only after
            // this block returns. By then the dialog is already dismissed and the toast shown, and
            // handler displays the partial list or the no-data panel.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.something_wrong),
                    Toast.LENGTH_SHORT).show();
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
