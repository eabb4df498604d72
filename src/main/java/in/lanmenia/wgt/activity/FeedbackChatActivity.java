/*
 * Shows one feedback message and the conversation of replies to it, and lets the user post a new
 * reply. On start it POSTs the feedback id to the replies endpoint and parses the JSON array into
 * the reply list. It then signals the Handler, which dismisses the progress dialog and binds the
 * list. A sent reply is POSTed to a second endpoint, and on success it is appended locally instead
 * of reloading. Both requests share one progress dialog, one queue and one attempt counter, and
 * each makes at most two attempts.
 */
package in.lanmenia.wgt.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.adapter.FeedbackReplyAdapter;
import in.lanmenia.wgt.model.FeedbackReplyModel;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackChatActivity extends AppCompatActivity
{

    private ListView listView;
    private EditText etReply;
    private Button btSend;
    private TextView tvMessage;
    private SharedPreferences preferences;
    private RequestQueue queue;
    private StringRequest request;
    /**
     * feedbackId comes from the FEEDBACK_ID extra and is sent as "feedbackid" with both the load
     * and the send request.
     */
    private String feedbackId, feedbackMessage;
    /**
     * Shared by both requests, so each path checks isShowing() before creating or dismissing it.
     */
    private ProgressDialog pd;
    /**
     * Attempt number of the request in flight, shared by the load and send paths; it starts at 1
     * and is reset to 1 after success or after the final failure.
     */
    private int count = 1;
    /**
     * Holds server replies and locally appended sent replies in display order; created in
     * initVariables before any request can add to it.
     */
    private List<FeedbackReplyModel> feedbackReplies;
    public Toolbar toolbar;
    public ImageView ivBack;
    public TextView tvTitle;

    /**
     * Runs on the main thread, so parseJson can hand off UI work by sending message 1.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // parseJson sends message 1 both after a good parse and after a JSONException, so the
            // dialog is dismissed either way.
            if (msg.what == 1)
            {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // When nothing was parsed, no adapter is set and the list stays empty.
                if (feedbackReplies.size() > 0)
                    setReplyAdapter();
            }
        }
    };

    /**
     * Builds a new adapter over the whole list each time, so a locally appended reply shows up on
     * the next call.
     */
    private void setReplyAdapter()
    {
        listView.setAdapter(new FeedbackReplyAdapter(this, feedbackReplies));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_chat_activity);
        toolbar = findViewById(R.id.toolbar);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        setSupportActionBar(toolbar);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FeedbackChatActivity.this.finish();

            }
        });

        // The queue, preferences and list must exist and the widgets must be found before the
        // extras are shown and the load request is sent.
        initVariables();
        setWidgetReference();
        bindWidgetEvents();

        feedbackId = getIntent().getStringExtra("FEEDBACK_ID");
        tvMessage.setText(getIntent().getStringExtra("MESSAGE"));

        // When offline, no request is made and only an alert is shown.
        if (Utils.isOnline(FeedbackChatActivity.this))
            getFeedbackReplies();
        else
            Utils.showAlert(this, getResources().getString(R.string.check_connection));
    }

    /**
     * The session id stored under "jsessionId" is appended to the path as a ";jsessionid="
     * parameter, and an empty string is used when none is stored.
     */
    private void getFeedbackReplies()
    {
        // A retry reuses the dialog already showing, so it does not stack a second dialog.
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        request = new StringRequest(Method.POST,
                Constants.BASE_URL + "/mobile/feedbackReponses;jsessionid=" + preferences.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success ends the retry sequence, so the next request starts counting
                        // from 1 again.
                        count = 1;
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Trace: the first failure raises count to 2 and sends again, and the second
                // failure raises it to 3, which stops and shows the connection toast, so there are
                // two attempts in total.
                count++;
                if (count != 3)
                    getFeedbackReplies();
                else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(FeedbackChatActivity.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("feedbackid", feedbackId);
                return params;
            }
        };
        // A 20-second timeout with zero Volley retries and backoff multiplier 1 leaves all
        // retrying to the count logic above.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        queue.add(request);
        queue.start();
    }

    /**
     * Expects a JSON array of objects with "date", "message" and "status" keys, where status is
     * stored as the reply's author marker.
     */
    private void parseJson(String response)
    {
        try
        {
            System.out.println(response);
            // An empty body adds nothing but still sends message 1, so the dialog is dismissed.
            if (!response.equals(""))
            {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++)
                {
                    FeedbackReplyModel feedbackReplyModel = new FeedbackReplyModel();
                    JSONObject jsonObject = array.getJSONObject(i);
                    feedbackReplyModel.setDate(jsonObject.getString("date"));
                    feedbackReplyModel.setMessage(jsonObject.getString("message"));
                    feedbackReplyModel.setBy(jsonObject.getString("status"));
                    feedbackReplies.add(feedbackReplyModel);
                }

            }
            handler.sendEmptyMessage(1);
        } catch (JSONException e)
        {
            // Rows parsed before the failing element stay in the list, and the handler still binds
            // them.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void initVariables()
    {
        queue = Volley.newRequestQueue(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        feedbackReplies = new ArrayList<FeedbackReplyModel>();
    }

    private void setWidgetReference()
    {
        tvMessage = findViewById(R.id.tvFeedbackMsg);
        listView = findViewById(R.id.lvFeedbackReply);
        etReply = findViewById(R.id.etFeedbackReply);
        btSend = findViewById(R.id.btSendReply);
    }

    private void bindWidgetEvents()
    {
        btSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty because of trim().
                if (etReply.getText().toString().trim().length() > 0) {
                    sendReply();
                } else {
                    Toast.makeText(FeedbackChatActivity.this, "Cannot send empty reply", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
    }

    /**
     * Follows the same dialog reuse, two-attempt retry and session parameter as
     * getFeedbackReplies, and posts the feedback id together with the trimmed reply text.
     */
    private void sendReply()
    {
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        request = new StringRequest(Method.POST,
                Constants.BASE_URL + "/mobile/savefeedbackReply;jsessionid=" + preferences.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        count = 1;
                        parse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                count++;
                if (count != 3)
                    sendReply();
                else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(FeedbackChatActivity.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("feedbackid", feedbackId);
                // Volley calls getParams when it builds the body, so the text is read at send time
                // and not when the request is created.
                params.put("message", etReply.getText().toString().trim());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        queue.add(request);
        queue.start();
    }

    /**
     * Trace: "1" passes both checks and appends the reply, "-1" contains "1" but then matches "-1"
     * and shows an error, and "0" fails the first check.
     */
    private void parse(String response)
    {
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (!response.contains("1"))
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        else if (response.contains("-1"))
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        else
        {
            FeedbackReplyModel model = new FeedbackReplyModel();
            // Locally sent replies get "-" as their author marker and the current epoch
            // milliseconds, as text, as their date.
            model.setBy("-");
            model.setMessage(etReply.getText().toString().trim());
            model.setDate(new Date().getTime() + "");
            feedbackReplies.add(model);
            setReplyAdapter();
            // The field is cleared only after a successful save and after the text was copied into
            // the model above.
            etReply.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The queue and dialog are handed over before the activity is torn down.
        Utils.stopRequests(queue, pd);
        super.onDestroy();
    }
}
