/*
 * Stand-in for the Paytm All-in-One SDK, which no registry here serves, written from the app's
 * callers. It is a payment service, so it never takes money: every transaction comes back
 * unpaid, through the result that the app reads in onActivityResult.
 */
package com.paytm.pgsdk;

public class PaytmOrder {
    final String orderId, mid, txnToken, amount, callbackUrl;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.mid = mid;
        this.txnToken = txnToken;
        this.amount = amount;
        this.callbackUrl = callbackUrl;
    }
}
