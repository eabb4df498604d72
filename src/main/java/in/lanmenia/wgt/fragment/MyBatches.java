/*
 * Shows either the student's batch list or one batch's tabs, chosen in onCreateView by whether a
 * batchID argument is present. In list mode it posts to the batches endpoint with the stored
 * session id, parses the JSON array into MyBatchModel rows and lists them. A tap opens a new
 * MyBatches through MainActivity with that row's id, which lands in the tab mode. count and pd are
 * shared across attempts, so one failure triggers a single re-send under the same progress dialog.
 */
package in.lanmenia.wgt.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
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
import in.lanmenia.wgt.adapter.MyBatchAdapter;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.model.MyBatchModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's batches from /mobile/batches. A batch opens this fragment again with its id under
 * "batchID", which shows the batch's lectures and exams as two tabs.
 */
public class MyBatches extends BaseFragment {
    private ListView lvMyBatches;
    private LinearLayout llNoRecord;
    private ArrayList<MyBatchModel> batches;
    private RequestQueue queue;
    private SharedPreferences preferences;
    private ProgressDialog pd;
    /**
     * Attempt number of the current fetch, starting at 1. Each error raises it and at 3 the fetch
     * gives up, so a fetch is sent at most twice; success and giving up both put it back to 1.
     */
    private int count = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tab mode needs only the id: the list fields, queue and preferences are not set up in
        // this branch and stay null for this instance.
        if (getArguments() != null && getArguments().getString("batchID") != null) {
            View view = inflater.inflate(R.layout.batch_pager, null);
            ViewPager pager = view.findViewById(R.id.batchPager);
            pager.setAdapter(new BatchPagerAdapter(getChildFragmentManager(), getArguments().getString("batchID")));
            ((TabLayout) view.findViewById(R.id.batchTabs)).setupWithViewPager(pager);
            return view;
        }
        View view = inflater.inflate(R.layout.my_batches, null);
        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        batches = new ArrayList<>();
        lvMyBatches = view.findViewById(R.id.lvMyBatches);
        llNoRecord = view.findViewById(R.id.llNodata);
        // The tapped position indexes batches directly, which holds because parseJson builds the
        // adapter over that same list.
        lvMyBatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle args = new Bundle();
                args.putString("batchID", batches.get(position).getBatchId());
                ((MainActivity) getActivity()).replaceFragment(new MyBatches(), args, "", false, false);
            }
        });
        // Offline, only an alert is shown and no fetch is made for this view.
        if (Utils.isOnline(getActivity()))
            getBatches();
        else
            Utils.showAlert(getActivity(), getResources().getString(R.string.check_connection));
        return view;
    }

    private void getBatches() {
        // A dialog opens only when none is showing, so a re-send keeps the one already on screen
        // instead of stacking a second.
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        // The session id read from default shared preferences under jsessionId is sent as a
        // ;jsessionid= path parameter.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/batches;jsessionid="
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
                // First error: count goes from 1 to 2, not 3, so getBatches sends a new request.
                // Second error: 2 to 3, so the dialog closes and a toast asks to check the
                // connection.
                count++;
                if (count != 3)
                    getBatches();
                else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Timeout of 20000 ms, zero Volley retries and backoff multiplier 1, so Volley reports
        // each failure once and count alone decides on re-sending.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        queue.add(request);
        queue.start();
    }

    private void parseJson(String response) {
        // Cleared first so a reload replaces rather than appends. If an element is malformed or
        // lacks a key, getString throws and the loop stops: rows parsed before it stay, the rest
        // are dropped, and a toast is shown.
        batches.clear();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MyBatchModel model = new MyBatchModel();
                model.setBatchId(object.getString("batchId"));
                model.setBatchName(object.getString("batchName"));
                model.setSubjectName(object.getString("subjectName"));
                model.setStartDate(object.getString(Constants.TAG_STARTDATE));
                model.setEndDate(object.getString(Constants.TAG_ENDDATE));
                model.setFromTime(object.getString("fromTime"));
                model.setToTime(object.getString("toTime"));
                batches.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
        // Runs after the catch as well, so in both outcomes the empty view or the list is shown
        // according to the rows kept.
        llNoRecord.setVisibility(batches.isEmpty() ? View.VISIBLE : View.GONE);
        lvMyBatches.setVisibility(batches.isEmpty() ? View.GONE : View.VISIBLE);
        lvMyBatches.setAdapter(new MyBatchAdapter(getActivity(), batches));
    }

    @Override
    public void onDestroyView() {
        // In tab mode queue and pd were never assigned, so both reach stopRequests as null.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

    /**
     * The page count is taken from TITLES, so titles and pages stay in step; getItem builds page 0
     * as the batch's lectures and any other position as its exams, both for the batchId given at
     * construction.
     */
    public static class BatchPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"Lectures", "Exams"};
        private final String batchId;

        public BatchPagerAdapter(FragmentManager fragmentManager, String batchId) {
            super(fragmentManager);
            this.batchId = batchId;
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
            return position == 0 ? BatchedLectureDetail.getInstance(batchId) : ExamsForBatches.getInstance(batchId);
        }
    }
}
