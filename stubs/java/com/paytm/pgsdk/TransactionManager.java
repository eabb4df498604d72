/*
 * Stand-in for the Paytm All-in-One SDK, which no registry here serves, written from the app's
 * callers. It is a payment service, so it never takes money: every transaction comes back
 * unpaid, through the result that the app reads in onActivityResult.
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;

public class TransactionManager {
    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;
    private String showPaymentUrl;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void setShowPaymentUrl(String url) {
        showPaymentUrl = url;
    }

    /** Opens the payment screen, which answers requestCode with the unpaid result. */
    public void startTransaction(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PaytmPaymentActivity.class);
        intent.putExtra("orderId", order.orderId);
        intent.putExtra("mid", order.mid);
        intent.putExtra("amount", order.amount);
        activity.startActivityForResult(intent, requestCode);
    }
}
