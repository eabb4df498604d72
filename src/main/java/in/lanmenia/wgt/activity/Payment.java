/*
 * Runs a fee payment flow in three server steps. A click on the pay button posts to the
 * next-payment-date endpoint. A reply containing "unpaid" opens a dialog for mobile, email and
 * payment mode, and those values go to the payment-URL endpoint. That JSON reply is copied into
 * extras for PayUActivity, which then replaces this screen. All requests share one Volley queue,
 * the session id from default preferences, the wait dialog pd and the failure counter count, so a
 * retry streak in one request also counts toward any other request started while it runs.
 */
package in.lanmenia.wgt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends Activity {
    private static final String URL_STRING = "https://sandbox.citruspay.com/YOUR_VANITY_URL";
    private WebView wvMain;
    private SharedPreferences preferences;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog pd;
    /**
     * Failure counter shared by every request here. It starts at 1, each error adds one, and a
     * retry is sent unless the count reaches 3, so each call gets two attempts in all. A success
     * or the final failure resets it to 1.
     */
    private int count = 1;
    private LinearLayout llButton, llWebview;
    private Button btnPay;
    private String secSignature, merchantTxnId, orderAmount, currency, returnUrl;
    String data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        // initVariables must run before the button listener is bound, because shouldPay reads
        // queue and preferences.
        initVariables();
        setWidgetReference();
        bindWidgetEvents();
    }

    private void initVariables() {
        queue = Volley.newRequestQueue(Payment.this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void setWidgetReference() {
        btnPay = (Button) findViewById(R.id.btnPayment);
        llButton = (LinearLayout) findViewById(R.id.llButton);
        llWebview = (LinearLayout) findViewById(R.id.llWebview);
        wvMain = (WebView) findViewById(R.id.wvPayment);
    }

    private void bindWidgetEvents() {
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouldPay();
            }
        });
    }

    /**
     * Asks the server whether the next installment is paid. The session travels in the URL path as
     * ;jsessionid= and is empty when no session id is stored; the POST carries no form fields.
     */
    private void shouldPay() {
        // A retry reuses the wait dialog already showing; a later call shows a new one.
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        }
        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/nextPaymentDate;jsessionid=" +
                preferences.getString("jsessionId", ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response:::::::" + response);
                // A success ends any retry streak, so the next request again starts with two
                // attempts.
                count = 1;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Trace: the first failure makes count 2 and resends through shouldPay. The second
                // makes it 3, so the counter resets, the wait dialog closes and a connection
                // message shows.
                count += 1;
                if (count != 3)
                    shouldPay();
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
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Volley's own retries are turned off (20 s timeout, zero retries, backoff multiplier 1),
        // which leaves all retrying to the count logic in the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1));
        queue.add(request);
        queue.start();
    }

    /**
     * Reads the reply as plain text. The "unpaid" test must come first because "unpaid" also
     * contains "paid"; otherwise a reply of "unpaid" would show the already-paid message. A reply
     * containing neither word does nothing.
     */
    private void parseResponse(String response) {
        if (response.contains("unpaid"))
            showPaymentInputDialog();
        else if (response.contains("paid"))
            Toast.makeText(this, "Payment is already done. Please logout and login again", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the details entered in the dialog to the payment-URL endpoint as the form fields
     * email, mobile and paymentMode. The reply reaches parseSignJson after the wait dialog closes,
     * and a failed call resends itself with the same arguments under the shared count scheme.
     */
    private void makePayment(final String email, final String mobile, final String paymentMode) {
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        }
        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/paymentUrl;jsessionid=" +
                preferences.getString("jsessionId", ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response:::::::" + response);
                count = 1;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                parseSignJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                count += 1;
                if (count != 3)
                    makePayment(email, mobile, paymentMode);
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
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("mobile", mobile);
                params.put("paymentMode", paymentMode);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1));
        queue.add(request);
        queue.start();
    }

    /**
     * Joins the stored transaction fields into a form string that starts with "&", and posts it
     * into the web view at URL_STRING.
     */
    private void postData() {
        String data = "&merchantTxnId=" + merchantTxnId + "&orderAmount=" + orderAmount + "&currency=" + currency + "&returnUrl=" + returnUrl + "&secSignature=" + secSignature;
        wvMain.postUrl(URL_STRING, EncodingUtils.getBytes(data, "BASE64"));
    }

    /**
     * Builds the input dialog from the payment_input layout. Its mobile, email and mode views are
     * captured as finals so the OK handler can read them after the dialog is shown.
     */
    protected void showPaymentInputDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.payment_input, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText mobile = (EditText) promptsView.findViewById(R.id.mobile_input);
        final EditText email = (EditText) promptsView.findViewById(R.id.email_input);
        final RadioGroup modes = (RadioGroup) promptsView.findViewById(R.id.mode_group);

        // Because the dialog is not cancelable, back press and touches outside cannot close it;
        // only Cancel or a valid OK closes it.
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", null).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The positive button gets its own listener so the dialog stays open on invalid input
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String txtMobile = mobile.getText().toString().trim();
                        String txtEmail = email.getText().toString().trim();

                        // Mobile is checked before email, so when both are empty only the mobile
                        // field shows an error. The dialog stays open until both fields are
                        // non-empty after trimming.
                        if (txtMobile.length() != 0) {
                            mobile.setError(null);
                            if (txtEmail.length() != 0) {
                                email.setError(null);

                                RadioButton rb = (RadioButton) promptsView.findViewById(modes.getCheckedRadioButtonId());
                                String selectedText = rb.getText().toString();
                                // The mode comes from the checked radio button's label: "Credit
                                // Card" gives CC, "Net Banking" gives NB, and "Debit Card" or any
                                // other label keeps the default DC.
                                String mode = "DC";

                                switch (selectedText) {
                                    case "Credit Card":
                                        mode = "CC";
                                        break;
                                    case "Debit Card":
                                        mode = "DC";
                                        break;
                                    case "Net Banking":
                                        mode = "NB";
                                        break;
                                }

                                // The arguments follow makePayment's order of email, mobile, mode.
                                // The dialog is dismissed once the request has been queued.
                                makePayment(txtEmail, txtMobile, mode);
                                alertDialog.dismiss();
                            } else {
                                email.setError("Enter email");
                            }
                        } else {
                            mobile.setError("Enter mobile number");
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Variant that asks the signature endpoint for payment details. It sends admissionId from the
     * stored "id" preference, installmentId as the fixed value 118, and the amount as a float
     * string (1500.0f becomes "1500.0"), plus the merchant id, email, mobile and mode.
     */
    private void makePayment(final float totalFees, final String merchantId, final String email, final String mobile, final String paymentMode) {
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        }

        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/getSignature;jsessionid=" +
                preferences.getString("jsessionId", ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                count = 1;
                System.out.println("response:::::" + response);
                parseSignJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure it resends with the same five arguments until count reaches 3.
                count += 1;
                if (count != 3)
                    makePayment(totalFees, merchantId, email, mobile, paymentMode);
                else {
                    count = 1;
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(Payment.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("admissionId", preferences.getString("id", ""));
                params.put("installmentId", String.valueOf(118));
                params.put("amount", String.valueOf(totalFees));
                params.put("merchantId", merchantId);
                params.put("email", email);
                params.put("mobile", mobile);
                params.put("paymentMode", paymentMode);

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1));
        queue.add(request);
        queue.start();
    }

    /**
     * Copies a fixed set of keys from the JSON reply into extras for PayUActivity. org.json's
     * getString throws JSONException when a key is missing, so one absent field lands in the
     * catch; the catch closes the wait dialog and shows a generic error, and the screen stays
     * open.
     */
    protected void parseSignJson(String json) {
        try {
            Log.i("SignJSON", json);
            JSONObject jsonObj = new JSONObject(json);
            Intent payu = new Intent(this, PayUActivity.class);

            payu.putExtra("amount", jsonObj.getString("amount"));
            payu.putExtra("email", jsonObj.getString("email"));
            payu.putExtra("firstname", jsonObj.getString("firstname"));
            payu.putExtra("hash", jsonObj.getString("hash"));
            payu.putExtra("installmentId", jsonObj.getString("installmentId"));
            payu.putExtra("key", jsonObj.getString("key"));
            payu.putExtra("lastname", jsonObj.getString("lastname"));
            payu.putExtra("mode", jsonObj.getString("mode"));
            // The gateway URL prefers pgUrl, and only an empty pgUrl lets payuUrl fill the payuUrl
            // extra. pgUrl must still be present in the reply.
            if (jsonObj.getString("pgUrl") == null || jsonObj.getString("pgUrl").isEmpty())
                payu.putExtra("payuUrl", jsonObj.getString("payuUrl"));
            else
                payu.putExtra("payuUrl", jsonObj.getString("pgUrl"));
            payu.putExtra("phone", jsonObj.getString("phone"));
            payu.putExtra("productinfo", jsonObj.getString("productinfo"));
            payu.putExtra("service_provider", jsonObj.getString("service_provider"));
            payu.putExtra("studentId", jsonObj.getString("studentId"));
            payu.putExtra("sUrl", jsonObj.getString("sUrl"));
            payu.putExtra("txnid", jsonObj.getString("txnid"));
            payu.putExtra("webOrApp", jsonObj.getString("webOrApp"));
            // finish() only marks this screen for closing, so the payment screen still starts and
            // Payment does not stay on the back stack.
            finish();
            startActivity(payu);
        } catch (JSONException e) {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Hands the queue and the wait dialog to Utils.stopRequests before the activity is torn
        // down.
        Utils.stopRequests(queue, pd);
        super.onDestroy();
    }
}
