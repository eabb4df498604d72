/*
 * Lists a student's due installments and starts online payment for them. getInstance hands over
 * the installments with the merchant and gateway ids. onCreateView builds a Volley queue and
 * preferences, then either shows a no-data panel or gives the rows to DuePaymentAdapter along with
 * this fragment. makePayment posts the installment to the signature endpoint, with the stored
 * session id in the URL, and passes the reply to Utils.parseSignJson. doPaymentWithPaytm opens
 * PaytmActivity with the payment as string extras. A failed request is retried once by calling
 * makePayment again.
 */
package in.lanmenia.wgt.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.activity.PaytmActivity;
import in.lanmenia.wgt.adapter.DuePaymentAdapter;
import in.lanmenia.wgt.model.DuePayments;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DashboardDuePaymentDetails extends BaseFragment {

    private static DashboardDuePaymentDetails dashboardDuePaymentDetails;

    private TextView tvPayments;
    private ListView lvLecturesDuepayments;
    private LinearLayout llNoData;
    private RequestQueue queue;
    private SharedPreferences preferences;
    private ProgressDialog pd;
    private StringRequest request;
    private ArrayList<DuePayments> duePayments = new ArrayList<>();
    private String merchantId;
    private String pgId;
    /**
     * Attempt counter for makePayment. It is 1 before a call and is reset to 1 on success or after
     * the final failure.
     */
    private int count = 1;

    /**
     * For the fragment manager, which builds the page again when the activity is re-created; the
     * screen that holds it then loads its list again and replaces the page.
     */
    public DashboardDuePaymentDetails() {
    }

    private DashboardDuePaymentDetails(ArrayList<DuePayments> duePayments, String merchantId, String pg) {
        this.duePayments = duePayments;
        this.merchantId = merchantId;
        this.pgId = pg;
    }

    public static DashboardDuePaymentDetails getInstance(ArrayList<DuePayments> duePayments, String merchantId, String pgId) {
        DashboardDuePaymentDetails dashboardDuePaymentDetails = new DashboardDuePaymentDetails(duePayments, merchantId, pgId);
        return dashboardDuePaymentDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_duepayment_detail, null);
        // Runs before setDuePayments. Each new view gets its own request queue, and the queue and
        // preferences must exist before makePayment is called.
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();
        setDuePayments();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The queue and dialog created for this view are handed to Utils.stopRequests before the
        // view goes away.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {
        dashboardDuePaymentDetails = null;
        return false;
    }

    private void initVariables() {
        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    private void setWidgetReference(View view) {
        lvLecturesDuepayments = (ListView) view.findViewById(R.id.lvDashBoardDuepayments);
        tvPayments = (TextView) view.findViewById(R.id.tvDuePaymentNoData);
        llNoData = (LinearLayout) view.findViewById(R.id.llNodata);
    }

    private void bindWidgetEvents() {

    }

    private void setDuePayments() {
        // With rows, neither view's visibility is changed here, so the layout's own settings
        // apply.
        if (duePayments.size() == 0) {
            lvLecturesDuepayments.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        } else {

            // The adapter receives the same merchant and gateway ids and a reference to this
            // fragment.
            DuePaymentAdapter adapter = new DuePaymentAdapter(getActivity(), duePayments, merchantId, pgId, this);
            lvLecturesDuepayments.setAdapter(adapter);
        }
    }

    /**
     * All extras are passed as strings; amount 1500.0 becomes "1500.0".
     */
    public void doPaymentWithPaytm(long installmentId, double amount, String email, String phone) {
        Intent intent = new Intent(getContext(), PaytmActivity.class);
        intent.putExtra("amount", String.valueOf(amount));
        intent.putExtra("email", email);
        intent.putExtra("phone", phone);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("installmentId", String.valueOf(installmentId));
        startActivity(intent);
    }

    public void makePayment(final long installmentId, final double amount, final String email, final String phone, final String paymentMode, final String admissionId) {
        // Retries call this method again. The check keeps them from opening a second dialog.
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }
        // The session id is read from preferences on every attempt and appended as a ;jsessionid
        // path parameter.
        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/getSignature;jsessionid=" +
                preferences.getString("jsessionId", ""), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A success resets the counter, so the next payment again gets two attempts.
                count = 1;
                System.out.println("response:::::" + response);
                Utils.parseSignJson(response, getActivity(), pgId, merchantId);

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Two attempts in all. The first failure raises count from 1 to 2 and calls
                // makePayment again. The second raises it to 3, resets it to 1, closes the dialog
                // and shows the connection message.
                count++;
                if (count == 3) {
                    count = 1;
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                } else {
                    makePayment(installmentId, amount, email, phone, paymentMode, admissionId);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Sent as form fields with numbers turned into text, so installment 42 and amount
                // 1500.0 go as "42" and "1500.0".
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("admissionId", admissionId);
                params.put("installmentId", String.valueOf(installmentId));
                params.put("amount", String.valueOf(amount));
                params.put("merchantId", merchantId);
                params.put("email", email);
                params.put("mobile", phone);
                params.put("paymentMode", paymentMode);
                return params;
            }
        };

        // A 20-second timeout with zero Volley retries, so each attempt is a single request and
        // the only retry is the one in the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        queue.start();

    }
}
