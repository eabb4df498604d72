/*
 * Stand-in for the Paytm All-in-One SDK, which no registry here serves, written from the app's
 * callers. It is a payment service, so it never takes money: every transaction comes back
 * unpaid, through the result that the app reads in onActivityResult.
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** The payment screen: it takes no payment and at once returns the order as failed. */
public class PaytmPaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = new JSONObject();
        try {
            response.put("STATUS", "TXN_FAILURE");
            response.put("ORDERID", getIntent().getStringExtra("orderId"));
            response.put("MID", getIntent().getStringExtra("mid"));
            response.put("TXNAMOUNT", getIntent().getStringExtra("amount"));
            response.put("RESPMSG", "Payment not completed");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent data = new Intent();
        data.putExtra("nativeSdkForMerchantMessage", "Payment not completed. ");
        data.putExtra("response", response.toString());
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
