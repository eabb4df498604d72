/*
 * Opens a payment page inside a WebView by POSTing a form built from intent extras to the URL in
 * "payuUrl". The WebView keeps every navigation inside itself and exposes a JavaScript bridge.
 * Through it the page reports success, which shows the payment id and closes the screen, or
 * failure, which shows the payment id and leaves the screen open.
 */
package in.lanmenia.wgt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.lanmenia.wgt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class PayUActivity extends AppCompatActivity {

    WebView webviewPayment;
    TextView txtview;
    private static final String TAG = "PayUActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payu);
        Intent intent = getIntent();

        webviewPayment = (WebView) findViewById(R.id.webView1);

        // JavaScript, DOM storage and pop-up windows are enabled and caching is off, so the page
        // loads fresh each time.
        webviewPayment.getSettings().setJavaScriptEnabled(true);
        webviewPayment.getSettings().setDomStorageEnabled(true);
        webviewPayment.getSettings().setLoadWithOverviewMode(true);
        webviewPayment.getSettings().setUseWideViewPort(true);

        webviewPayment.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webviewPayment.getSettings().setSupportMultipleWindows(true);
        webviewPayment.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the bridge methods through the global name PayUMoney.
        webviewPayment.addJavascriptInterface(new PayUJavaScriptInterface(), "PayUMoney");

        Log.e(TAG, "call url " + intent.getStringExtra("payuUrl"));

        // postUrl sends the body as an application/x-www-form-urlencoded POST, so the fields are
        // URL-encoded in getPostString.
        webviewPayment.postUrl(intent.getStringExtra("payuUrl"),getPostString(intent).getBytes(Charset.forName("UTF-8")));

        webviewPayment.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Returning true after loadUrl keeps every link and redirect in this WebView and out
            // of an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Joins the extras as key=value pairs with '&'. The surl and furl fields both carry the "sUrl"
     * extra, and udf1 to udf3 carry the student id, the instalment id and the "webOrApp" value.
     */
    private String getPostString(Intent intent){
        String postString = "key="+ encodeParam(intent.getStringExtra("key"))+
        "&txnid="+ encodeParam(intent.getStringExtra("txnid"))+
        "&amount="+ encodeParam(intent.getStringExtra("amount"))+
        "&productinfo="+ encodeParam(intent.getStringExtra("productinfo"))+
        "&firstname="+ encodeParam(intent.getStringExtra("firstname"))+
        "&lastname="+ encodeParam(intent.getStringExtra("lastname"))+
        "&email="+ encodeParam(intent.getStringExtra("email"))+
        "&phone="+ encodeParam(intent.getStringExtra("phone"))+
        "&surl="+ encodeParam(intent.getStringExtra("sUrl"))+
        "&furl="+ encodeParam(intent.getStringExtra("sUrl"))+
        "&udf1="+ encodeParam(intent.getStringExtra("studentId"))+
        "&udf2="+ encodeParam(intent.getStringExtra("installmentId"))+
                "&udf3="+ encodeParam(intent.getStringExtra("webOrApp"))+
        "&enforce_paymethod="+ encodeParam(intent.getStringExtra("mode"))+
        "&hash="+ encodeParam(intent.getStringExtra("hash"))+
        "&service_provider="+ encodeParam(intent.getStringExtra("service_provider"));
        return postString;
    }

    /**
     * String.valueOf turns a missing extra into the text "null" before encoding; for example "a
     * b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is reached only if
            // that guarantee breaks.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private final class PayUJavaScriptInterface{

        PayUJavaScriptInterface() {
        }

        @JavascriptInterface
        public void success(long id , final String paymentId){
            // Bridge calls arrive on a WebView background thread, so the Toast and finish() are
            // posted to the UI thread.
            runOnUiThread((new Runnable() {
                @Override
                public void run() {
                    final String message = "Status: Transaction is successful.  Payment id is " + paymentId;
                    Toast.makeText(PayUActivity.this, message, Toast.LENGTH_LONG).show();
                    finish();
                }
            }));
        }

        @JavascriptInterface
        public void failure(long id , String paymentId){
            // On failure only the toast is shown, and the activity stays open on the payment page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String message = "Status: Transaction failed.  Payment id is " + paymentId;
                    Toast.makeText(PayUActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
