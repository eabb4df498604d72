/*
 * Starts a Paytm payment for an installment passed in by intent. onCreate reads installmentId,
 * amount, phone and merchantId, builds a local order id, then asks the server for a transaction
 * token. The JSON reply supplies txToken and an orderId that replaces the local one, and both go
 * to the Paytm SDK's TransactionManager. The SDK's outcome comes back through onActivityResult
 * under request code 22, where it is logged and shown in a toast; the SDK callback methods here
 * only log.
 */
package in.lanmenia.wgt.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmActivity extends AppCompatActivity {
    private String installmentId, amount, mobile, merchantId, orderIdString, token;
    private RequestQueue queue;
    private SharedPreferences preferences;
    /**
     * Failure counter for the token request: the same scheme as elsewhere, giving two attempts
     * before it gives up.
     */
    private int count = 1;
    private String TAG = "PaytmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
        queue = Volley.newRequestQueue(PaytmActivity.this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        installmentId = getIntent().getStringExtra("installmentId");
        amount = getIntent().getStringExtra("amount");
        // The caller's "phone" extra becomes mobile, which is sent as the mobile query parameter
        // of the token request.
        mobile = getIntent().getStringExtra("phone");
        merchantId = getIntent().getStringExtra("merchantId");

        // createOrderId runs first so orderIdString has a value before the token reply overwrites
        // it.
        createOrderId();
        getToken();
    }

    /**
     * Unlike the other requests, this one puts its parameters in the query string after the
     * ;jsessionid= path segment and leaves the form body empty.
     */
    private void getToken() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/paytmTransactionToken;jsessionid=" +
                preferences.getString("jsessionId", "") + "?installmentId=" + installmentId + "&amount=" + amount + "&mobile=" + mobile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(" token response:::::" + response);
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Trace: the first error sets count to 2 and calls getToken again. The second sets
                // it to 3, resets it to 1 and shows Volley's error message, and no payment starts.
                count += 1;
                if (count != 3)
                    getToken();
                else {
                    count = 1;
                    Toast.makeText(PaytmActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d("Token response", String.valueOf(error.getMessage()));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1));
        Log.d("url", request.getUrl());
        queue.add(request);
        queue.start();
    }

    /**
     * Both keys are required. A missing txToken or orderId throws JSONException, which is only
     * printed, so the screen stays open without starting a payment.
     */
    private void parseJson(String response) {
        try {
            System.out.println(response);
            JSONObject jsonObject = new JSONObject(response);
            token = jsonObject.getString("txToken");
            orderIdString = jsonObject.getString("orderId");

            startPaytmPayment(token, orderIdString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an id from today's date as ddMMyyyy (8 digits), followed by nextInt(9000) + 1000.
     * That number ranges from 1000 to 9999, so the id is always 12 digits, for example the eight
     * date digits followed by 4821.
     */
    private void createOrderId() {
        String date = "ddMMyyyy";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(date);
        String datetime = simpleDateFormat.format(cal.getTime());
        Random rand = new Random();
        int randomNum = rand.nextInt(9000) + 1000;
        orderIdString = datetime + String.valueOf(randomNum);
    }

    /**
     * Wraps the order id, merchant id, token, the intent's amount string and a callback URL that
     * carries ORDER_ID into a PaytmOrder, then hands it to TransactionManager to open the payment
     * page.
     */
    public void startPaytmPayment(String tokenInput, String orderIdInput) {

        String details = "MID: " + merchantId + ", OrderId: " + orderIdInput + ", Amount: " + amount;
        Log.e(TAG, "order details " + details);
        String callback = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderIdInput;
        Log.e("PaymentActivity", " callback URL " + callback);
        PaytmOrder paytmOrder = new PaytmOrder(orderIdInput, merchantId, tokenInput, amount, callback);
        // Each callback here only logs; the result the screen acts on arrives through
        // onActivityResult.
        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Log.e(TAG, "Response (onTransactionResponse) : " + bundle.toString());
            }

            @Override
            public void networkNotAvailable() {
                Log.e(TAG, "network not available ");
            }

            @Override
            public void onErrorProceed(String s) {
                Log.e(TAG, " onErrorProcess " + s);
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                Log.e(TAG, "Clientauth " + s);
            }

            @Override
            public void someUIErrorOccurred(String s) {
                Log.e(TAG, " UI error " + s);
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                Log.e(TAG, " error loading web " + s + "--" + s1);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Log.e(TAG, "backPress ");
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                Log.e(TAG, " transaction cancel " + s);
            }


        });
        transactionManager.setShowPaymentUrl("https://securegw.paytm.in/theia/api/v1/showPaymentPage");
        // 22 is the request code, and onActivityResult accepts results only under that same code.
        transactionManager.startTransaction(this, 22);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, " result code " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a null Intent, falls through to the failure log. On a match
        // every extra is logged, with NULL for null values, and the toast joins
        // nativeSdkForMerchantMessage and response with no separator.
        if (requestCode == 22 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Log.e(TAG, key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
                }
            }
            Log.e(TAG, " data " + data.getStringExtra("nativeSdkForMerchantMessage"));
            Log.e(TAG, " data response - " + data.getStringExtra("response"));
            Toast.makeText(this, data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"), Toast.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, " payment failed");
        }

    }

    @Override
    protected void onDestroy() {
        // No progress dialog exists on this screen, so only the queue is passed to stopRequests.
        Utils.stopRequests(queue, null);
        super.onDestroy();
    }
}
