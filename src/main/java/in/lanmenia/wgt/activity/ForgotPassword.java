/*
 * Asks the server to start password recovery for a login id the user types in. After a non-empty
 * check, it POSTs the id to the forgotPassword endpoint with the same two-attempt retry scheme
 * used elsewhere. The JSON reply gives an errorId and a message, and the message is always shown.
 * The screen closes only when errorId is "0".
 */
package in.lanmenia.wgt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Activity {

    private EditText etLoginId;
    private Button btnSubmit;
    /**
     * errorId and message are filled from the last response and read by startActivity; when
     * parsing fails, errorId keeps its earlier value, which starts as null.
     */
    private String sessionID, message, errorId;
    private SharedPreferences preferences;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog pd;
    /**
     * Attempt counter; starts at 1, reset on success or after the second failure.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_loginid);
        initVariables();
        setWidgetReference();
        bindWidgetEvents();
    }

    private void initVariables() {
        queue = Volley.newRequestQueue(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void setWidgetReference() {
        etLoginId = findViewById(R.id.etForgotPassowordLoginId);
        btnSubmit = findViewById(R.id.btnForgotPasswordSubmit);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ForgotPassword.this.finish();

            }
        });
    }

    private void bindWidgetEvents() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isValid()) {
                    submitLoginId();
                }
            }
        });
    }

    /**
     * Only an empty field fails, and whitespace-only text passes because it is not trimmed.
     */
    private boolean isValid() {
        boolean flag = false;
        if (etLoginId.getText().toString().length() != 0)
            flag = true;
        else {
            etLoginId.setError("Enter your login id");
            flag = false;
        }
        return flag;
    }

    /**
     * This private no-argument method is separate from the framework's startActivity(Intent) and
     * opens nothing: it dismisses the dialog, shows message and may close the screen.
     */
    private void startActivity() {
        if (pd != null && pd.isShowing())
            pd.dismiss();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Comparing the literal first avoids a NullPointerException while errorId is still null.
        if ("0".equals(errorId))
            finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Posts the untrimmed login id as "loginId"; unlike the session-based calls, no session id is
     * added to the URL.
     */
    private void submitLoginId() {
        // The dialog already showing is reused across retries.
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(this, null, getResources()
                    .getString(R.string.wait));
        request = new StringRequest(Method.POST,
                Constants.BASE_URL + "/mobile/forgotPassword", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                count = 1;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // If the body is not a JSON object with "errorId" and "msg", the message says that
                // something went wrong.
                try {
                    JSONObject object = new JSONObject(response);
                    errorId = object.getString("errorId");
                    message = object.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = getResources().getString(R.string.something_wrong);
                }
                // The class-qualified call reaches the outer private method from inside the
                // anonymous listener.
                ForgotPassword.this.startActivity();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A first failure sends again, and a second raises count to 3, resets it and shows
                // the connection toast.
                count++;
                if (count != 3)
                    submitLoginId();
                else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("loginId", etLoginId.getText().toString());
                return params;
            }
        };
        // A 20-second timeout with no Volley retries, so the only retrying is done by count.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        queue.add(request);
        queue.start();
    }

    @Override
    protected void onDestroy() {
        Utils.stopRequests(queue, pd);
        super.onDestroy();
    }
}
