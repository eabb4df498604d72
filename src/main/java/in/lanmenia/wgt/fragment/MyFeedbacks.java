/*
 * Lists the user's feedback entries from the server and lets the user post a new one. onCreateView
 * sets up the queue, preferences and views, then getFeedbacks posts to the feedbacks endpoint.
 * parseJson fills the feedbacks list and signals the handler, which closes the progress dialog and
 * shows either the list or the no-records layout. The add menu item opens a dialog whose button
 * calls sendFeedback. A reply of 1, checked in addNewFeedbackJson, makes onCreateView run again
 * and reload the list. Both requests share the count field for their retry and the pd field for
 * the progress dialog.
 */
package in.lanmenia.wgt.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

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
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.activity.FeedbackChatActivity;
import in.lanmenia.wgt.adapter.NotificationAdapter;
import in.lanmenia.wgt.model.FeedbackModel;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbacks extends BaseFragment {

    private ListView lvFeedbacks;
    /**
     * Created empty in initVariables on each onCreateView and only appended to by parseJson, so
     * each load starts from an empty list. Its order is the row order that the item-click listener
     * indexes into.
     */
    private ArrayList<FeedbackModel> feedbacks;
    private ProgressDialog pd;
    private RequestQueue queue;
    private SharedPreferences preferences;
    private StringRequest request;
    private LinearLayout llNoRecord;

    /**
     * Attempt counter shared by both requests. It starts at 1 and each error raises it. The first
     * error takes it to 2 and retries, the second takes it to 3 and gives up, so a request is
     * tried at most twice. Success or giving up resets it to 1.
     */
    private int count = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same notifications layout MyNotifications uses, so the list and no-records
        // views are found by the same ids.
        View v = inflater.inflate(R.layout.notifications, null);
        // Without this, onCreateOptionsMenu is not called for this fragment and the add item never
        // appears.
        setHasOptionsMenu(true);
        // initVariables must run first because the fetch below uses queue and preferences.
        // setWidgetReference must run before any response reaches the handler, which touches the
        // views.
        initVariables();
        setWidgetReference(v);
        bindWidgetEvents();

        // Offline, only an alert shows and no request is made, so the list stays blank until the
        // view is created again.
        if (Utils.isOnline(getActivity())) {
            getFeedbacks();
        } else {
            Utils.showAlert(getActivity(), getResources().getString(R.string.check_connection));
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_menu, menu);
        // Tints the icon of the first item in add_menu dark blue.
        menu.getItem(0).getIcon().setTint(getResources().getColor(R.color.dark_blue));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled here, and the dialog it opens does the sending.
        if (item.getItemId() == R.id.action_add) {
            openSendFeedbackDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initVariables() {
        // A new queue is made on every view creation and is passed to Utils.stopRequests in
        // onDestroyView.
        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        feedbacks = new ArrayList<>();

    }

    private void setWidgetReference(View v) {
        lvFeedbacks = (ListView) v.findViewById(R.id.lvNotifications);
        llNoRecord = (LinearLayout) v.findViewById(R.id.llNoRecords);
    }

    private void bindWidgetEvents() {
        // The position indexes feedbacks, the same list the adapter was built from, so the tapped
        // row and the model match.
        lvFeedbacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), FeedbackChatActivity.class);
                // The chat screen receives the entry's id and its original message as the
                // FEEDBACK_ID and MESSAGE extras.
                i.putExtra("FEEDBACK_ID", feedbacks.get(position).getId());
                i.putExtra("MESSAGE", feedbacks.get(position).getMessage());
                startActivity(i);
            }
        });
    }

    private void getFeedbacks() {
        // Only creates the dialog when none is showing, so a retry does not stack a second one.
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }

        // The session id travels in the URL as a jsessionid path parameter. It is read from
        // preferences each time the request is built, so a retry uses the value stored at that
        // moment.
        request = new StringRequest(Request.Method.POST,
                Constants.BASE_URL + "/mobile/feedbacks;jsessionid=" + preferences.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success resets the shared counter so that the next failure gets its own
                        // retry.
                        count = 1;
                        parseJson(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On the first failure count goes from 1 to 2, so the whole request is
                        // rebuilt and sent again while the open dialog is reused. On the second
                        // failure count reaches 3, the dialog closes and a connection toast shows.
                        if (++count != 3) {
                            getFeedbacks();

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
                // The feedbacks request posts no form fields, and only the URL carries the
                // session.
                return new HashMap<>();
            }
        };

        int socketTimeout = 20000;
        // With zero Volley retries and a 20000 ms timeout, each attempt fails once after at most
        // 20 seconds, so only the count logic decides whether to repeat.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
        queue.start();
    }

    /**
     * Receives what 1 from parseJson on both the success path and the JSON-error path. Other
     * values are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (pd != null)
                    if (pd.isShowing())
                        pd.dismiss();

                // An empty array leaves the list without an adapter and shows the no-records
                // layout. A failed parse that added no rows also ends here.
                if (feedbacks.size() > 0) {
                    lvFeedbacks.setAdapter(new NotificationAdapter(getActivity(), feedbacks));
                } else {
                    llNoRecord.setVisibility(View.VISIBLE);
                    lvFeedbacks.setVisibility(View.GONE);
                }

            }

        }
    };

    /**
     * Expects a JSON array of objects, each with id, date, category, message and status. getString
     * throws on a missing key, and the array constructor throws on a reply that is not an array.
     */
    private void parseJson(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                FeedbackModel feedbackModel = new FeedbackModel();
                JSONObject obj = jsonArray.getJSONObject(i);
                feedbackModel.setId(obj.getString("id"));
                feedbackModel.setDate(obj.getString("date"));
                feedbackModel.setCategory(obj.getString("category"));
                feedbackModel.setMessage(obj.getString("message"));
                feedbackModel.setStatus(obj.getString("status"));
                feedbacks.add(feedbackModel);
            }

            // The message is queued, so the list appears when the handler runs after this method
            // returns, not inside it.
            handler.sendEmptyMessage(1);

        } catch (JSONException e) {
            // The handler is signalled even on failure, so rows parsed before the bad object are
            // still shown. For example, if the third object lacks status, the first two appear
            // along with the error toast.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
            if (pd != null)
                if (pd.isShowing())
                    pd.dismiss();

            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a fresh dialog on each tap, and nothing from a previous dialog is kept.
     */
    private void openSendFeedbackDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.feedback_form);
        dialog.setTitle("My Feedback");
        dialog.setCancelable(true);

        Window window = dialog.getWindow();

        final List<String> subjectList = new ArrayList<>();

        // Index 0 is a prompt, not a category. The click handler rejects position 0 and otherwise
        // sends the text at the chosen index, so position 3 sends Academics.
        subjectList.add("-- Select Category --");
        subjectList.add("Administration");
        subjectList.add("Accounts");
        subjectList.add("Academics");
        subjectList.add("Infrastructure");
        subjectList.add("Faculty");
        subjectList.add("Others");

        final Spinner spinner = (Spinner) dialog.findViewById(R.id.feedback_spinner);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subjectList);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.admission_exam_subject_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        GradientDrawable border = new GradientDrawable();
        border.setColor(getResources().getColor(R.color.white)); //white background
        // GradientDrawable radii are in pixels, so the corners are 20 px whatever the screen
        // density.
        border.setCornerRadius(20);
        // Replacing the window background is what gives the dialog its rounded white frame.
        window.setBackgroundDrawable(border);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);

        GradientDrawable button_border = new GradientDrawable();
        button_border.setColor(getResources().getColor(R.color.accent));
        button_border.setCornerRadius(15);
        dialogButton.setBackgroundDrawable(button_border);

        final EditText etMsg = (EditText) dialog.findViewById(R.id.message);

        // once a category and a message are given, close the dialog and send the feedback
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String msgText = etMsg.getText().toString();

                // With no category chosen, a toast asks for one. With a category but a blank or
                // whitespace-only message, nothing happens and the dialog stays open.
                if (spinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Select Category", Toast.LENGTH_SHORT).show();
                } else if (msgText != null && msgText.trim().length() > 0) {
                    dialog.dismiss();
                    // The dialog is dismissed before the request starts, so the typed text is not
                    // kept if the send fails.
                    String category = subjectList.get(spinner.getSelectedItemPosition());
                    sendFeedback(category, msgText);
                }

            }
        });
        dialog.show();
    }

    /**
     * Posts one new feedback entry, using the same two-attempt rule, timeout and dialog handling
     * as getFeedbacks.
     */
    private void sendFeedback(String category, String msgtext) {

        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }

        // Captured by the listener and getParams, so a retry posts the same category and message.
        final String cat = category;
        final String msg = msgtext;

        request = new StringRequest(Request.Method.POST,
                Constants.BASE_URL + "/mobile/addfeedback;jsessionid=" + preferences.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        count = 1;
                        addNewFeedbackJson(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A retry rebuilds the request with the same category and message. The
                        // second failure closes the dialog and shows a connection toast.
                        if (++count != 3) {
                            sendFeedback(cat, msg);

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
                // Volley form-encodes these two fields as the POST body.
                HashMap<String, String> hp = new HashMap<>();
                hp.put("category", cat);
                hp.put("message", msg);

                return hp;
            }
        };

        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
        queue.start();

    }

    /**
     * The reply is compared as plain text. Only exactly 1 counts as success, and anything else,
     * including JSON, closes the dialog and shows the generic error toast.
     */
    private void addNewFeedbackJson(String response) {
        if (response.equals("1")) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Detaching and reattaching reruns onCreateView, which reloads the list. They go in
            // two transactions: the fragment library drops a detach and attach of one. The
            // progress dialog closes with the old view, and the reload shows its own.
            ft.detach(this).commitNow();
            getActivity().getSupportFragmentManager().beginTransaction().attach(this).commitNow();
            Toast.makeText(getActivity(), "Feedback sent successfully.", Toast.LENGTH_LONG).show();
        } else {
            if (pd != null)
                if (pd.isShowing())
                    pd.dismiss();

            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, including the detach in addNewFeedbackJson. It passes the
        // queue and the dialog to Utils.stopRequests before the view goes.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }


}
