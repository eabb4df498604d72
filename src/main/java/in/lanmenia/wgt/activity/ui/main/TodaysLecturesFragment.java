/*
 * Loads lectures for the current day from the server and lists them, or shows a no-data panel when
 * there are none. onCreate passes the section number to a PageViewModel. onCreateView assigns the
 * views, list, queue and preferences and only then calls getMyLectures with today as both dates. A
 * success goes through parseJson, which rebuilds the lectures list and messages the handler to
 * dismiss the progress dialog and pick list or panel. An error is retried once through the shared
 * count field, and onDestroyView stops the queue.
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
import androidx.lifecycle.ViewModelProviders;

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
import in.lanmenia.wgt.adapter.LectureAdapter;
import in.lanmenia.wgt.model.MyLectureModel;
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

/**
 * Fragment listing today's lectures.
 */
public class TodaysLecturesFragment extends BaseFragment {

    /**
     * Receives the section number in onCreate; it is scoped to this fragment.
     */
    private PageViewModel pageViewModel;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private ListView lvMyLectures;
    private SharedPreferences preferences;
    private RequestQueue queue;
    private StringRequest request;
    private ArrayList<MyLectureModel> lectures;
    private ProgressDialog pd;

    private LinearLayout llNoRecord;
    /**
     * Attempt counter shared by a load and its retry; it is 1 at the start of each load and goes
     * back to 1 on success or after the final failure.
     */
    private int count=1;

    /**
     * The index is stored in the fragment's arguments under ARG_SECTION_NUMBER, so the framework
     * restores it when it recreates the fragment.
     */
    public static TodaysLecturesFragment newInstance(int index) {
        TodaysLecturesFragment fragment = new TodaysLecturesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        // Falls back to 1 when the fragment was created without arguments.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_todays_details, container, false);
        lvMyLectures = (ListView)root.findViewById(R.id.lvMyTodaysLectures);
        llNoRecord = (LinearLayout)root.findViewById(R.id.llNodata);
        lectures = new ArrayList<>();

        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Must stay after the queue and preferences are assigned, since getMyLectures reads both
        // and would fail on null otherwise.
        getMyLectures(new Date(),new Date());

        return root;
    }



    private void getMyLectures(final Date startDate,final Date endDate) {
        // A retry reuses the dialog already showing, so it does not open a second one.
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));

        // The session id is read from default preferences under "jsessionId" and is empty when
        // nothing is stored.
        String url = Constants.BASE_URL + "/mobile/lectures;jsessionid=" + preferences.getString("jsessionId", "");

        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                // A success clears the error count, so the next load again gets one retry.
                count = 1;
                System.out.println("response::::::" + response);
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retry once, then report the connection error.
                count = count + 1;
                // Trace: count is 1, the first error makes it 2 and retries, the second makes it
                // 3, so it resets to 1, dismisses the dialog and shows the toast.
                if (count != 3) {
                    getMyLectures(startDate, endDate);
                } else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this for the POST body; both dates use dd-MM-yyyy, so passing today
                // twice asks for a single day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Map<String, String> params = new HashMap<String, String>();
                params.put("startDate", simpleDateFormat.format(startDate));
                params.put("endDate", simpleDateFormat.format(endDate));
                return params;
            }
        };

        int socketTimeout = 20000;
        // Zero retries in Volley's policy, so each attempt waits up to 20 seconds and the error
        // listener alone decides whether to retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
        queue.start();
    }

    private void parseJson(String response) {

        try{
            // The list is cleared before parsing, so if the response is not an array the handler
            // finds it empty and shows the no-data panel after the toast.
            if(!lectures.isEmpty()){
                lectures.clear();
            }

            JSONArray ja = new JSONArray(response);
            for(int i =0;i<ja.length();i++){
                JSONObject jo = ja.getJSONObject(i);
                MyLectureModel myLectureModel = new MyLectureModel();

                myLectureModel.setDate(jo.getString("scheduleDate"));
                myLectureModel.setFaculty(jo.getString("faculty"));
                myLectureModel.setFromTime(jo.getString("fromTime"));

                // This key is read as "totime" in lower case, unlike "fromTime"; JSON key lookup
                // is case-sensitive, so it must match the server's spelling.
                myLectureModel.setTotime(jo.getString("totime"));
                myLectureModel.setSubject(jo.getString("subject"));
                myLectureModel.setBatch(jo.getString("batch"));
                myLectureModel.setClassroom(jo.getString("classroom"));
                myLectureModel.setTopic(jo.getString("topic"));
                // The only optional key: without it setLink is not called, while every other key
                // read here is required and throws if absent.
                if(jo.has("onlineLectureUrl")){
                    myLectureModel.setLink(jo.getString("onlineLectureUrl"));
                }
                lectures.add(myLectureModel);
            }

            // Hands display to the handler, which runs after this method returns.
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            // Still signalled so the views reflect the list, which may hold the lectures parsed
            // before the failing item.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; only message 1 is handled.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                if(pd != null && pd.isShowing())
                    pd.dismiss();
                if(lectures.size()>0) {
                    llNoRecord.setVisibility(View.GONE);
                    lvMyLectures.setVisibility(View.VISIBLE);
                    // Each load sets a new adapter over the shared lectures list.
                    lvMyLectures.setAdapter(new LectureAdapter(getActivity(), lectures));
                }else{
                    lvMyLectures.setVisibility(View.GONE);
                    llNoRecord.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the queue and dialog of this view before it is destroyed, so no response arrives
        // for views that no longer exist.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

}
