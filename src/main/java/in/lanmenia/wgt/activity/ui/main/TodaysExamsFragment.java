/*
 * Loads exams for the current day from the server and shows them in a list, or a no-data panel
 * when there are none. onCreateView builds the request queue, preferences and views, and
 * onActivityCreated then calls getExams with today as both start and end date. getExams posts the
 * dates under the stored session id and retries once on error. A success goes to parseJson, which
 * refills the exams list and messages the handler to dismiss the progress dialog and switch
 * between list and panel. The retry counter is shared across attempts.
 */
package in.lanmenia.wgt.activity.ui.main;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.adapter.ExamAdapter;
import in.lanmenia.wgt.model.MyExamModel;
import in.lanmenia.wgt.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysExamsFragment extends BaseFragment {

    private SharedPreferences preferences;
    private RequestQueue queue;
    private StringRequest request;
    private ListView lvExamination;
    private ArrayList<MyExamModel> exams;
    private ProgressDialog pd;
    private SmoothDateRangePickerFragment smoothDateRangePickerFragment;
    private LinearLayout llNoRecord;
    /**
     * Attempt counter for the current load: starts at 1, is raised on each error and goes back to
     * 1 on success or after the final failure.
     */
    private int count=1;

    public static TodaysExamsFragment newInstance()
    {
        return new TodaysExamsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.todays_exams_fragment, container, false);

        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        exams = new ArrayList<>();

        lvExamination = (ListView)root.findViewById(R.id.lvMyExaminations);
        llNoRecord = (LinearLayout)root.findViewById(R.id.llNodata);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the queue, preferences and views used by getExams and the
        // handler are already assigned.
        getExams(new Date(),new Date());
    }

    private void getExams(final Date startDate, final Date endDate) {

        // A retry reuses the dialog already showing; a later load shows a new one.
        if(pd == null || !pd.isShowing())
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));

        // The session id comes from default preferences under "jsessionId" and is added as a path
        // parameter; it is an empty string when nothing is stored.
        String url = Constants.BASE_URL + "/mobile/exams;jsessionid=" + preferences.getString("jsessionId","");

        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                // Resetting here gives the next load its full retry again.
                count = 1;
                System.out.println("response::exams::::" + response);
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retry once, then report the connection error.
                count = count + 1;
                // Trace: count starts at 1, the first error makes it 2 and retries, the second
                // makes it 3, which resets it to 1, dismisses the dialog and shows the toast.
                if (count!=3) {
                    // The retry builds a new request with the same dates, and the check at the top
                    // keeps the dialog already showing.
                    getExams(startDate, endDate);
                } else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // Volley calls this when it builds the POST body; both dates use dd-MM-yyyy, and
                // with today passed twice the range covers one day.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy");
                Map<String,String> params = new HashMap<String, String>();
                params.put("startDate",simpleDateFormat.format(startDate));
                params.put("endDate",simpleDateFormat.format(endDate));
                return params;
            }
        };

        int socketTimeout = 20000;
        // Volley itself makes zero retries, so the only retry is the manual one in the error
        // listener, each attempt waiting up to 20 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
        queue.start();
    }

    /**
     * Expects a JSON array of objects in which every key read below is present; a missing key or a
     * non-array response makes getString or the constructor throw JSONException.
     */
    private void parseJson(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            // Clearing happens only after the array parses, so a malformed response leaves the
            // earlier exams in place, while a repeated load does not append duplicates.
            if(!exams.isEmpty()){
                exams.clear();
            }
            for(int i=0;i<jsonArray.length();i++){
                MyExamModel myExamModel = new MyExamModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                myExamModel.setBatch(jsonObject.getString("batch"));
                myExamModel.setBranch(jsonObject.getString("branch"));
                myExamModel.setFromTime(jsonObject.getString("fromTime"));
                myExamModel.setStatus(jsonObject.getString("status"));
                myExamModel.setSubjectName(jsonObject.getString("subjectName"));
                myExamModel.setTestDate(jsonObject.getString("testDate"));
                myExamModel.setTestName(jsonObject.getString("testName"));
                myExamModel.setToTime(jsonObject.getString("toTime"));
                exams.add(myExamModel);

            }



            // Display work is left to the handler; the message is processed after this method
            // returns.
            handler.sendEmptyMessage(1);

        } catch (JSONException e) {
            // The handler is still signalled, so it shows whatever exams holds, which may be
            // entries parsed before the failing item.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment, and it acts only on message 1.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if(msg.what == 1){
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                if(exams.size()>0) {
                    llNoRecord.setVisibility(View.GONE);
                    lvExamination.setVisibility(View.VISIBLE);
                    // A new adapter is set on each load, built over the shared exams list.
                    lvExamination.setAdapter(new ExamAdapter(getActivity(), exams));
                }else{
                    llNoRecord.setVisibility(View.VISIBLE);
                    lvExamination.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the queue and dialog of this view before the view is torn down, so a late response
        // does not land on released views.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
}
