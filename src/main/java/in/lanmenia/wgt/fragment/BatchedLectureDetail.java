/*
 * Lists the lectures of one batch together with their attendance. onCreateView checks connectivity
 * and then posts the batch id from the arguments. parseJson turns a JSON array into models and
 * always ends by sending handler message 1. The handler then either attaches the adapter or shows
 * the no-records layout. The count field gives each request one retry after a failure.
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
import in.lanmenia.wgt.adapter.BatchLectureAdapter;
import in.lanmenia.wgt.model.BatchedLectureModel;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchedLectureDetail extends BaseFragment {
    public Toolbar toolbar;
    private ProgressDialog pd;
    private StringRequest request;
    private RequestQueue queue;
    private ListView lvMybatches;
    private ArrayList<BatchedLectureModel> lectures;
    private LinearLayout llNoRecord;
    private SharedPreferences preferences;
    /**
     * The counter starts at 1 and each failed attempt raises it. At 3 the retries stop and it
     * resets to 1, and a success also resets it.
     */
    private int count=1;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if(pd!=null){
                    if(pd.isShowing()){
                        pd.dismiss();
                    }
                }
                // An empty list, including one left empty by a blank or "null" response, hides the
                // ListView and shows llNoRecord instead.
                if(lectures.size()>0){
                    lvMybatches.setAdapter(new BatchLectureAdapter(getActivity(),lectures));
                }else {
                    llNoRecord.setVisibility(View.VISIBLE);
                    lvMybatches.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * The id is stored under the key "batchID" but is sent to the server as "batchId".
     */
    public static BatchedLectureDetail getInstance(String batchId) {
        BatchedLectureDetail details = new BatchedLectureDetail();
        Bundle bundle = new Bundle();
        bundle.putString("batchID", batchId);
        details.setArguments(bundle);
        return details;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admission_batch_detail, null);
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();
        // When the device is offline, only an alert is shown. No request is made and the handler
        // never runs, so the list is left as inflated.
        if (Utils.isOnline(getActivity())) {
            getLectures();
        } else {
            Utils.showAlert(getActivity(), getResources().getString(R.string.check_connection));
        }
        return view;
    }

    private void initVariables() {
        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lectures = new ArrayList<>();
    }
    private void setWidgetReference(View view) {
        lvMybatches = (ListView) view.findViewById(R.id.lvAdmissionBatchDetail);
        llNoRecord = (LinearLayout) view.findViewById(R.id.llNoRecords);

    }

    private void bindWidgetEvents() {
    }
    private void getLectures() {
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }
        // The session id saved in the default preferences is appended as a jsessionid path
        // parameter.
        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/batchAttendance;jsessionid="+ preferences.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        count =1;
                        parseJson(response);
                    }
                }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("batchId", getArguments().getString("batchID"));
                return map;
            }
        };
        // Volley itself retries zero times with a 20 second timeout, so the only retry comes from
        // errorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(request);
        queue.start();
    }
    // Retries the request once before reporting a connection problem
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {


            // Trace: the first error moves count from 1 to 2, so getLectures sends again. A second
            // error moves it to 3, which resets it to 1, dismisses the dialog and shows the
            // connection toast.
            count++;
            if(count != 3){
                getLectures();
            }else {
                count =1;
                if(pd!=null){
                    if(pd.isShowing()){
                        pd.dismiss();
                    }
                }
                Toast.makeText(getActivity(),getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
            }

        }
    };

    private void parseJson(String response) {
        try {
            // An empty body or the literal text "null" skips parsing, so the handler shows the
            // no-records layout rather than raising an error.
            if(response!=null && response.length()>0 && !response.equals("null")){
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    BatchedLectureModel model = new BatchedLectureModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The attendance value is read under the key "attendace", spelled exactly that
                    // way. Any missing key throws and ends the loop early.
                    model.setAttendace(jsonObject.getString("attendace"));
                    model.setFacultyName(jsonObject.getString("facultyName"));
                    model.setScheduleDate(jsonObject.getString("scheduleDate"));
                    model.setStartTime(jsonObject.getString("startTime"));
                    model.setEndTime(jsonObject.getString("endTime"));
                    model.setSubjectName(jsonObject.getString("subjectName"));
                    model.setClassroom(jsonObject.getString("classroom"));
                    model.setTopic(jsonObject.getString("topic"));
                    lectures.add(model);
                }
            }
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            // The handler is messaged even on a parse failure. Any lectures added before the bad
            // entry are still shown, or the no-records layout appears if none were added. The
            // dismiss and error toast below then run.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
            if(pd!=null){
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onDestroyView() {
        // The queue and dialog are passed to Utils.stopRequests before the view is destroyed.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
}
