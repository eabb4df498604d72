/*
 * Login screen that steps aside when the preferences already mark a login, and otherwise checks
 * the two fields and posts them under a progress dialog. The request's listeners share the count
 * field: an error resends the whole request once, and a success or the final failure resets it. A
 * successful answer is written to the default SharedPreferences, and only then is MainActivity
 * started with the isFirstLogin flag.
 */
package in.lanmenia.wgt.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.MainActivity;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.activity.ForgotPassword;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A stored login goes straight on to MainActivity; otherwise the login id and
 * password are posted to /mobile/login, and its answer is stored under Constants' TAG_ keys,
 * which MainActivity, the drawer and the fragments read.
 */
public class AuthenticatorLogin extends Activity {

    private EditText etUsername, etPassword;
    private Button btnLogin;
    private TextView tvForgotPassword;
    private SharedPreferences preferences;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog pd;
    /**
     * Attempt counter shared by the listeners; it is 1 before the first send, raised by each
     * error, and reset to 1 after a success or the second error.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Checked before setContentView, so in this case the layout, widgets and queue are never
        // created and onDestroy passes null for both queue and pd.
        if (preferences.getBoolean(Constants.TAG_ISLOGIN, false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.login);
        queue = Volley.newRequestQueue(this);
        setWidgetReference();
        bindWidgetEvents();
    }

    private void setWidgetReference() {
        etUsername = findViewById(R.id.etLoginUsername);
        etPassword = findViewById(R.id.etLoginPassword);
        btnLogin = findViewById(R.id.btnLoginLogin);
        tvForgotPassword = findViewById(R.id.tvLoginForgotPassword);
    }

    private void bindWidgetEvents() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when isValid passes, and isValid marks the first bad
                // field.
                if (isValid()) {
                    login();
                }
            }
        });
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AuthenticatorLogin.this, ForgotPassword.class));
            }
        });
    }

    /**
     * Rejects an empty login id or password on its field.
     */
    private boolean isValid() {
        // The login id is trimmed, so spaces alone count as empty; the password is not trimmed, so
        // a password of spaces passes.
        if (etUsername.getText().toString().trim().length() == 0) {
            etUsername.setError("Enter your login id");
            return false;
        }
        if (etPassword.getText().toString().length() == 0) {
            etPassword.setError("Enter your password");
            return false;
        }
        return true;
    }

    private void login() {
        // On a retry the dialog from the first attempt is still showing and is reused rather than
        // stacked.
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        request = new StringRequest(Method.POST, Constants.BASE_URL + "/mobile/login", new Response.Listener<String>() {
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
                // Two attempts in all, as in the other screens.
                count++;
                // With count starting at 1, the first error makes it 2 and resends, and the second
                // makes it 3 and gives up; two timeouts in a row end in the check_connection
                // toast.
                if (count != 3)
                    login();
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
                // Called when the request is sent, so a retry posts the fields' text as it is
                // then.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERNAME, etUsername.getText().toString().trim());
                params.put(Constants.TAG_PASSWORD, etPassword.getText().toString());
                return params;
            }
        };
        // A 20-second timeout with no retries inside Volley, so retrying is left to the error
        // listener; the backoff multiplier of 1 does nothing without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        queue.add(request);
        queue.start();
    }

    /**
     * errorId "0" stores the student and opens MainActivity; any other answer shows its msg.
     */
    private void parseJson(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // Any errorId other than 0, a wrong password for one, shows msg and stores nothing;
            // getString turns a numeric 0 into "0" as well.
            if (!"0".equals(object.getString("errorId"))) {
                Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Every field is read before commit, so a missing key throws JSONException and nothing
            // is stored; the TAG_ISLOGIN set here is what onCreate checks on the next launch.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Constants.TAG_JSESSIONID, object.getString(Constants.TAG_JSESSIONID));
            editor.putString(Constants.TAG_FIRSTNAME, object.getString(Constants.TAG_FIRSTNAME));
            editor.putString(Constants.TAG_LASTNAME, object.getString(Constants.TAG_LASTNAME));
            editor.putString(Constants.TAG_USERNAME, object.getString(Constants.TAG_USERNAME));
            editor.putString(Constants.TAG_PHOTOURL, object.getString(Constants.TAG_PHOTOURL));
            editor.putBoolean(Constants.TAG_ISPARENT, object.getBoolean(Constants.TAG_ISPARENT));
            editor.putString(Constants.Tag_NEXTPAYMENTDATE, object.getString(Constants.Tag_NEXTPAYMENTDATE));
            editor.putString(Constants.TAG_ID, object.getString(Constants.TAG_ID));
            editor.putBoolean(Constants.TAG_ISLOGIN, true);
            // commit writes synchronously, so the values are stored before MainActivity starts
            // reading them.
            editor.commit();

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isFirstLogin", object.getBoolean("isFirstLogin"));
            startActivity(intent);
            // finish takes the login screen off the back stack, so Back from MainActivity does not
            // return here.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        Utils.stopRequests(queue, pd);
        super.onDestroy();
    }
}
