/*
 * Shows the fee record of one admission and lets an installment be paid. getFeeDetails posts the
 * admission id from the fragment arguments. parseJson fills the scalar fields and three lists,
 * then sends handler message 1, which dismisses the dialog and runs setItems to fill the views.
 * makePayment posts for a signature and hands the reply to Utils.parseSignJson, while
 * doPaymentWithPaytm opens PaytmActivity directly. Both network paths share pd, request, queue and
 * count. onCreateView must create the queue and lists and bind the views before the first request
 * goes out.
 */
package in.lanmenia.wgt.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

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
import in.lanmenia.wgt.adapter.FeeDetailAdapter;
import in.lanmenia.wgt.adapter.InstallMentAdapter;
import in.lanmenia.wgt.model.FeeDetailModel;
import in.lanmenia.wgt.model.InstallMentModel;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionFeeDetail extends BaseFragment {
    public Toolbar toolbar;
    public ScrollView scrollView;
    /**
     * One progress dialog is shared by the fee fetch and the payment request, and both check
     * isShowing before creating another.
     */
    private ProgressDialog pd;
    private StringRequest request;
    private RequestQueue queue;
    private SharedPreferences preferences;
    private TextView tvName, tvBranch, tvCourse, tvMobile, tvStatus, tvNetFee, tvReceivedFee, tvRemainingFee;
    private TextView tvNoInstallments, tvNoPayments, tvDiscount;
    private ListView lvFeeDetail, lvInstallments, lvPayments;
    private TextView tvNoFeeDetail;
    private ArrayList<FeeDetailModel> feeDetails;
    private ArrayList<InstallMentModel> installMents, feePayments;
    private String admissionID, admissionNo, studentName, mobileno, branch, courseName;
    private String admissionDate, status, netFee, receivedFee, totalFee, discount, merchantId, pgId;
    /**
     * Attempt counter shared by both network paths. It holds 1 before a request and each error
     * raises it. When it reaches 3 the retries stop and it goes back to 1, and any success also
     * resets it to 1.
     */
    private int count = 1;
    /**
     * Message 1 is the only one handled. parseJson sends it after every list is filled, so
     * setItems never runs on a half-parsed response.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                setItems();
            }
        }
    };
    /**
     * Formats to exactly two decimals, e.g. 1000.5 becomes "1000.50".
     */
    private String get2DecimalValue(double floatValue){
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);
        return(df.format(floatValue));

    }
    /**
     * The id is stored under the key "admissionId", which both getParams overrides read back as
     * the request parameter.
     */
    public static AdmissionFeeDetail getInstance(String admissionId) {
        AdmissionFeeDetail admissionFeeDetail = new AdmissionFeeDetail();
        Bundle bundle = new Bundle();
        bundle.putString("admissionId", admissionId);
        admissionFeeDetail.setArguments(bundle);
        return admissionFeeDetail;
    }


    /**
     * This assumes parseJson has set every fee string and that setWidgetReference has bound every
     * view. netFee, receivedFee and discount go through Double.parseDouble, so each must be a
     * numeric string. Every amount is shown as the output of Utils.doubleToStringNoDecimal
     * followed by Utils.getSplitedString on the same value.
     */
    private void setItems() {
        tvBranch.setText(branch);
        tvName.setText(studentName);
        tvMobile.setText(mobileno);
        tvCourse.setText(courseName);
        tvStatus.setText(status);
        tvNetFee.setText("Net Fee \n" + Utils.doubleToStringNoDecimal(Double.parseDouble(netFee)) + Utils.getSplitedString(netFee));
        tvReceivedFee.setText("Received Fee \n" + Utils.doubleToStringNoDecimal(Double.parseDouble(receivedFee)) + Utils.getSplitedString(receivedFee));
        // The balance is computed in double, fixed to two decimals, then parsed back. For example,
        // netFee "25000" and receivedFee "10000.5" give "14999.50".
        tvRemainingFee.setText("Balance fee \n" + Utils.doubleToStringNoDecimal(Double.parseDouble(get2DecimalValue(Double.parseDouble(netFee) - Double.parseDouble(receivedFee)))) + Utils.getSplitedString(get2DecimalValue(Double.parseDouble(netFee) - Double.parseDouble(receivedFee))));
        tvDiscount.setText("Additional Charges \n" + Utils.doubleToStringNoDecimal(Double.parseDouble(discount)) + Utils.getSplitedString(discount));
        // This throws when the fragment is detached, because each adapter below needs the activity
        // as its context.
        if(getActivity()==null){
            throw new RuntimeException("null returned from getActivity()");
        }
        lvFeeDetail.setAdapter(new FeeDetailAdapter(getActivity(), feeDetails));
        // The installments adapter gets false, this fragment, merchantId, status and pgId. These
        // are the inputs that the public payment methods here use. The payments adapter gets true
        // and only pgId.
        lvInstallments.setAdapter(new InstallMentAdapter(getActivity(), installMents, false, this, merchantId, status, pgId));
        lvPayments.setAdapter(new InstallMentAdapter(getActivity(), feePayments, true, pgId));

        // Each empty list is swapped for its own "no data" text. The three checks are independent,
        // so any mix of empty lists is handled.
        if (feeDetails.size() == 0) {
            lvFeeDetail.setVisibility(View.GONE);
            tvNoFeeDetail.setVisibility(View.VISIBLE);
        }
        if (installMents.size() == 0) {
            lvInstallments.setVisibility(View.GONE);
            tvNoInstallments.setVisibility(View.VISIBLE);
        }
        if (feePayments.size() == 0) {
            lvPayments.setVisibility(View.GONE);
            tvNoPayments.setVisibility(View.VISIBLE);
        }
        // This runs only after all three adapters are attached, so the helper sees each list with
        // its rows.
        Utils.setListViewHeight(lvFeeDetail);
        Utils.setListViewHeight(lvPayments);
        Utils.setListViewHeight(lvInstallments);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // initVariables must run first, since getFeeDetails uses the queue and preferences and
        // parseJson appends to the lists it creates. setWidgetReference must run before the
        // response arrives, because setItems writes to the bound views.
        View view = inflater.inflate(R.layout.admission_fee_detail_new, null);
        initVariables();
        setWidgetReference(view);
        bindWidgetEvents();
        getFeeDetails();
        return view;
    }

    private void initVariables() {
        queue = Volley.newRequestQueue(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        feeDetails = new ArrayList<>();
        installMents = new ArrayList<>();
        feePayments = new ArrayList<>();
    }

    private void getFeeDetails() {
        // A retry reuses the dialog already showing.
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }
        // The session id from the default preferences is added to the path as a jsessionid
        // parameter. If none is saved, the URL ends in "jsessionid=".
        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/admissionFees;jsessionid=" + preferences.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A success resets the shared counter, so a later failure again gets one
                        // retry.
                        count = 1;
                        System.out.println("response:::::"+response);
                        parseJson(response);
                    }
                }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("admissionId", getArguments().getString("admissionId"));
                return map;
            }
        };
        // The 20 second timeout uses zero Volley retries. Retrying is left to errorListener, which
        // calls getFeeDetails again.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(request);
        queue.start();
    }

    // Retries the request once before reporting a connection problem
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Trace: count starts at 1. The first error makes it 2, which is not 3, so the request
            // is sent again. A second error makes it 3, which resets it to 1, dismisses the dialog
            // and shows the connection toast.
            count++;
            if (count != 3) {
                getFeeDetails();
            } else {
                count = 1;
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }


        }
    };

    /**
     * Any missing key or wrong type throws JSONException. The catch then dismisses the dialog and
     * shows a generic error toast, and the handler is not messaged, so setItems does not run.
     */
    private void parseJson(String response) {
        try {
            System.out.println(response);
            JSONObject jobj = new JSONObject(response);
            JSONObject admission_data = jobj.getJSONObject("admission");
            admissionID = admission_data.getString("admissionId");
            admissionNo = admission_data.getString("admissionNo");
            studentName = admission_data.getString("studentName");
            mobileno = admission_data.getString("mobileNo");
            branch = admission_data.getString("branchName");
            courseName = admission_data.getString("courseName");
            admissionDate = admission_data.getString("admissionDate");
            status = admission_data.getString("status");
            // The fee totals are read from the top level of the response, not from the "admission"
            // object. The received amount is read under the key "recievedFee", spelled exactly
            // that way.
            netFee= jobj.getString("netFee");
            receivedFee = jobj.getString("recievedFee");
            totalFee = jobj.getString("totalFee");
            discount = jobj.getString("additionalCharges");
            // optString yields an empty string when these keys are absent, so a response without
            // payment gateway data still parses.
            merchantId = jobj.optString("merchantId");
            pgId = jobj.optString("pgId");

            JSONArray feeDetail = jobj.getJSONArray("feeDetails");
            for (int i = 0; i < feeDetail.length(); i++) {
                JSONObject jsonObject = feeDetail.getJSONObject(i);
                FeeDetailModel model = new FeeDetailModel();
                model.setFeeName(jsonObject.getString("feeName"));
                model.setDiscount(jsonObject.getString("discount"));
                model.setFeeAmount(jsonObject.getString("feeAmount"));
                // Rows are appended to the lists created in initVariables.
                feeDetails.add(model);
            }
            JSONArray installments = jobj.getJSONArray("installMents");
            for (int i = 0; i < installments.length(); i++) {
                JSONObject jsonObject = installments.getJSONObject(i);
                InstallMentModel model = new InstallMentModel();
                model.setAmount(jsonObject.getString("installmentAmount"));
                model.setDate(jsonObject.getString("dueDate"));
                model.setInstallmentId(jsonObject.getString("installmentId"));
                model.setModeOfPayment(jsonObject.getString("modeOfPayment"));
                // The bank name, reference number and cheque date are read only when the mode text
                // contains "Cheque" or "Demand Draft". For a mode of "Cash" those fields stay
                // unset on the model.
                if (model.getModeOfPayment().contains("Cheque") || model.getModeOfPayment().contains("Demand Draft")) {
                    model.setBank(jsonObject.getString("bankName"));
                    model.setRefnumber(jsonObject.getString("refNumber"));
                    model.setChequeDate(jsonObject.getString("chequeDate"));
                }
                installMents.add(model);
            }
            // Paid entries reuse InstallMentModel but carry no installmentId. The amount is read
            // from "paidAmount" and the date from "paidDate".
            JSONArray feePayment = jobj.getJSONArray("feePayments");
            for (int i = 0; i < feePayment.length(); i++) {
                JSONObject jsonObject = feePayment.getJSONObject(i);
                InstallMentModel model = new InstallMentModel();
                model.setAmount(jsonObject.getString("paidAmount"));
                model.setModeOfPayment(jsonObject.getString("modeOfPayment"));
                model.setDate(jsonObject.getString("paidDate"));
                if (model.getModeOfPayment().contains("Cheque") || model.getModeOfPayment().contains("Demand Draft")) {
                    model.setBank(jsonObject.getString("bankName"));
                    model.setRefnumber(jsonObject.getString("refNumber"));
                    model.setChequeDate(jsonObject.getString("chequeDate"));
                }
                feePayments.add(model);
            }
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            e.printStackTrace();

            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every extra is passed as a String. For example, amount 1500.0 becomes "1500.0" and
     * installmentId 42 becomes "42". The merchant id comes from the field set by parseJson.
     */
    public void doPaymentWithPaytm(long installmentId, double amount, String email, String mobile){
        Intent intent = new Intent(getContext(), PaytmActivity.class);
        intent.putExtra("amount", String.valueOf(amount));
        intent.putExtra("email", email);
        intent.putExtra("phone", mobile);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("installmentId", String.valueOf(installmentId));
        startActivity(intent);
    }
    /**
     * Inside this method the merchantId parameter shadows the field. Both the request params and
     * the Utils.parseSignJson call therefore use the value passed in, while pgId comes from the
     * field.
     */
    public void makePayment(long installmentId, double amount, String merchantId, String email, String mobile, String paymentMode) {
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.wait));
        }
        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/getSignature;jsessionid=" + preferences.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed here before the signature reply is passed on.
                        // Nothing else in this class dismisses it on the success path.
                        count = 1;
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        System.out.println("response:::::" + response);
                        Utils.parseSignJson(response, AdmissionFeeDetail.this.getActivity(), pgId, merchantId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This uses the same count as the fee fetch and the same one-retry trace.
                        // The retry calls makePayment with identical arguments, which rebuilds the
                        // request.
                        count++;
                        if (count != 3) {
                            makePayment(installmentId, amount, merchantId, email, mobile, paymentMode);
                        } else {
                            count = 1;
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("admissionId", getArguments().getString("admissionId"));
                map.put("installmentId", String.valueOf(installmentId));
                // The amount is sent as String.valueOf of the double, so 1500 goes out as
                // "1500.0".
                map.put("amount", String.valueOf(amount));
                map.put("merchantId", merchantId);
                map.put("email", email);
                map.put("mobile", mobile);
                map.put("paymentMode", paymentMode);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(request);
        queue.start();
    }

    private void setWidgetReference(View view) {
        tvName = (TextView) view.findViewById(R.id.tvAdmissionFeeDetailName);
        tvBranch = (TextView) view.findViewById(R.id.tvAdmissionFeeDetailBranch);
        tvCourse = (TextView) view.findViewById(R.id.tvAdmissionFeeDetailCourse);
        tvDiscount = (TextView) view.findViewById(R.id.tvFeeDetailDiscount);
        tvMobile = (TextView) view.findViewById(R.id.tvAdmissionFeeDetailMobile);
        tvStatus = (TextView) view.findViewById(R.id.tvAdmissionFeeDetailStatus);
        tvNetFee = (TextView) view.findViewById(R.id.tvFeeDetailNetFee);
        tvReceivedFee = (TextView) view.findViewById(R.id.tvFeeDetailReceivedFee);
        tvRemainingFee = (TextView) view.findViewById(R.id.tvFeeDetailRemainingFee);
        lvFeeDetail = (ListView) view.findViewById(R.id.lvAdmissionFeeDetail);
        lvInstallments = (ListView) view.findViewById(R.id.lvAdmissionFeeDetailInstallments);
        lvPayments = (ListView) view.findViewById(R.id.lvAdmissionFeeDetailFeepayments);
        tvNoFeeDetail = (TextView) view.findViewById(R.id.tvAdmissionFeeDetailNoUpcomingData);
        tvNoInstallments = (TextView) view.findViewById(R.id.tvAdmissionFeeDetailNoInstallMents);
        tvNoPayments = (TextView) view.findViewById(R.id.tvAdmissionFeeDetailNoPayments);
        scrollView = (ScrollView) view.findViewById(R.id.scAdmissionDetail);
    }

    private void bindWidgetEvents() {
    }

    @Override
    public void onDestroyView() {
        // The queue and dialog are handed to Utils.stopRequests before the superclass tears the
        // view down.
        Utils.stopRequests(queue, pd);
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentBackPressed() {

        return false;
    }
}
