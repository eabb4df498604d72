/*
 * Stand-in for the Paytm All-in-One SDK, which no registry here serves, written from the app's
 * callers. It is a payment service, so it never takes money: every transaction comes back
 * unpaid, through the result that the app reads in onActivityResult.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void onTransactionResponse(Bundle bundle);

    void networkNotAvailable();

    void onErrorProceed(String s);

    void clientAuthenticationFailed(String s);

    void someUIErrorOccurred(String s);

    void onErrorLoadingWebPage(int errorCode, String description, String url);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String s, Bundle bundle);
}
