/*
 * Checks three fields, then posts the old and new password with the launching intent's session id
 * appended to the URL, keeping one progress dialog across attempts. As on the login screen, the
 * error listener resends once through the shared count field. Every parsed answer shows the
 * server's msg, and only errorId "0" closes the screen.
 */
package in.lanmenia.wgt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

import in.lanmenia.wgt.MainActivity;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from the drawer and after a first login, with the session in the "sessionID" extra.
 * Posts the old and the new password to /mobile/changePassword; errorId "0" leads on to
 * MainActivity, any other answer keeps the screen open with the server's msg.
 */
public class ChangePassword extends Activity {

    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    private Button btnSubmit;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog pd;
    /**
     * Attempt counter for the listeners, 1 before the first send and reset after a success or the
     * second error.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpassword_changepassword);
        queue = Volley.newRequestQueue(this);
        etOldPassword = findViewById(R.id.etChangePassowordOldPasword);
        etNewPassword = findViewById(R.id.etChangePasswordNewPassword);
        etConfirmPassword = findViewById(R.id.etChangePasswordConfirmPassword);
        btnSubmit = findViewById(R.id.btnChangePasswordSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    changePassword();
                }
            }
        });
    }

    /**
     * Every field must be filled, and the confirmation must equal the new password.
     */
    private boolean isValid() {
        // No field is trimmed. Only emptiness of the old and new passwords and equality with the
        // confirmation are checked, so an empty confirmation fails against any non-empty new
        // password.
        if (etOldPassword.getText().length() == 0) {
            etOldPassword.setError("Enter your old password");
            return false;
        }
        if (etNewPassword.getText().length() == 0) {
            etNewPassword.setError("Enter a new password");
            return false;
        }
        if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            etConfirmPassword.setError("Passwords do not match");
            return false;
        }
        return true;
    }

    private void changePassword() {
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        // The session travels as a ;jsessionid= path parameter; a missing extra turns into the
        // text null in the URL through string concatenation.
        request = new StringRequest(Method.POST, Constants.BASE_URL + "/mobile/changePassword;jsessionid="
                + getIntent().getStringExtra("sessionID"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                count = 1;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // msg is shown before errorId is checked, so success and failure both display
                    // it.
                    Toast.makeText(ChangePassword.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    if ("0".equals(object.getString("errorId"))) {
                        // Brings back the MainActivity below, or starts it after a first login.
                        Intent intent = new Intent(ChangePassword.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePassword.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same two-attempt scheme as the login screen: the first error resends, the
                // second gives up with check_connection.
                count++;
                if (count != 3)
                    changePassword();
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
                // The confirmation is not sent; it serves only isValid.
                params.put("oldPassword", etOldPassword.getText().toString());
                params.put("newPassword", etNewPassword.getText().toString());
                return params;
            }
        };
        // A 20-second timeout with no Volley-level retries, so the error listener alone does the
        // retrying.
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
