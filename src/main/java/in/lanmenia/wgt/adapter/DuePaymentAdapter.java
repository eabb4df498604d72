/*
 * Lists due payment installments grouped under course headers and lets the user start a payment
 * for one of them. When a merchant id is present, getView fills each row and wires its pay button
 * to showPaymentInputDialog for that row's record. The dialog collects a mobile number, an email
 * and, for gateways other than PAY_TM, a payment mode. It then hands the installment id, amount
 * and inputs to the owning DashboardDuePaymentDetails fragment. pgId picks which fragment method
 * runs, and the dialog closes only after valid input has been passed on.
 */
package in.lanmenia.wgt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.fragment.DashboardDuePaymentDetails;
import in.lanmenia.wgt.model.DuePayments;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class DuePaymentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DuePayments> payments;
    private LayoutInflater inflater;
    /**
     * A null or empty merchant id hides every pay button, so no payment can start from this list.
     */
    private String merchantId;
    private DashboardDuePaymentDetails fragment;
    /**
     * Compared with "PAY_TM" each time the dialog opens, so it must not be null by then.
     */
    private String pgId;

    public DuePaymentAdapter(Context context, ArrayList<DuePayments> payments, String merchantId,String pgId, DashboardDuePaymentDetails fragment) {
        super();
        this.context = context;
        this.payments = payments;
        this.merchantId = merchantId;
        this.fragment = fragment;
        this.pgId = pgId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.due_payment_item, null);

            holder = new Holder();

            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvDuePaymentItemAmount);
            holder.cvCourseName = (CardView) convertView.findViewById(R.id.cv_course_name);
            holder.tvCourseName = (TextView) convertView.findViewById(R.id.tvDuePaymentItemCourseName);
            holder.tvPaymentDate = (TextView) convertView.findViewById(R.id.tvDuePaymentItemDate);
            holder.llItemLayout = (LinearLayout) convertView.findViewById(R.id.llAmount);
            holder.bPay = (Button) convertView.findViewById(R.id.pay_button);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvCourseName.setText(payments.get(position).getCourseName());

        // Show the course header only on the first payment of each course
        if (position == 0) {
            holder.tvCourseName.setVisibility(View.VISIBLE);
            holder.cvCourseName.setVisibility(View.VISIBLE);
        } else if (position > 0) {
            // Only the row before this one is compared, so courses X, X, Y show the header on rows
            // 0 and 2. A course's payments must stay together in the list, or its header repeats.
            // The text and its card are toggled as a pair.
            if (payments.get(position - 1).getCourseName().equals(payments.get(position).getCourseName())) {
                holder.tvCourseName.setVisibility(View.GONE);
                holder.cvCourseName.setVisibility(View.GONE);
            } else {
                holder.tvCourseName.setVisibility(View.VISIBLE);
                holder.cvCourseName.setVisibility(View.VISIBLE);
            }
        }

        holder.tvPaymentDate.setText(payments.get(position).getPaymentDate());
        // The amount text must parse as a double, or NumberFormatException is thrown while the row
        // is bound; both Utils helpers work from that same amount text.
        holder.tvAmount.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(payments.get(position).getAmount())) + Utils.getSplitedString(payments.get(position).getAmount()));
        if (merchantId != null && merchantId.length() > 0){
            holder.bPay.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled button acts on its current
            // position, not the one it was first created for.
            holder.bPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPaymentInputDialog(payments.get(position));
                }
            });
        }else {
            holder.bPay.setVisibility(View.GONE);
        }
        return convertView;
    }

    protected void showPaymentInputDialog(final DuePayments model) {
        LayoutInflater li = LayoutInflater.from(context);
        final View promptsView = li.inflate(R.layout.payment_input, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        final EditText mobile = (EditText) promptsView.findViewById(R.id.mobile_input);
        final EditText email = (EditText) promptsView.findViewById(R.id.email_input);
        final TextView tvMode = (TextView) promptsView.findViewById(R.id.tvMode);
        final RadioGroup modes = (RadioGroup) promptsView.findViewById(R.id.mode_group);

        // The PAY_TM path below passes no mode, so the mode label and picker are hidden for it.
        if (pgId.equals("PAY_TM")){
            tvMode.setVisibility(View.GONE);
            modes.setVisibility(View.GONE);
        }

        // setCancelable(false) blocks back-button and outside taps, so the dialog closes only
        // through Cancel or a successful submit. The positive listener is null here and is
        // replaced once the dialog is shown.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Override the positive button so the dialog stays open while input is invalid
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's buttons can be fetched only after it is shown, which is why the
                // listener is attached in onShow.
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String mob = mobile.getText().toString().trim();
                        String ema = email.getText().toString().trim();
                        // Mobile is checked first, and email only once mobile is non-empty, so at
                        // most one field shows an error per tap. Only emptiness after trimming is
                        // checked, not format.
                        if (mob.length() != 0) {
                            mobile.setError(null);
                            if (ema.length() != 0) {
                                email.setError(null);
                                String modeSelected = ((RadioButton) promptsView.findViewById(modes.getCheckedRadioButtonId())).getText().toString();
                                // Labels map to gateway codes, so "Credit Card" gives "CC"; a
                                // label not listed leaves the default "DC".
                                String mode = "DC";
                                switch (modeSelected) {
                                    case "Net Banking":
                                        mode = "NB";
                                        break;
                                    case "Debit Card":
                                        mode = "DC";
                                        break;
                                    case "Credit Card":
                                        mode = "CC";
                                        break;
                                }
                                if (pgId.equals("PAY_TM")) {
                                    // The installment id must parse as a long and the amount as a
                                    // double. A parse failure throws before the dialog is
                                    // dismissed.
                                    fragment.doPaymentWithPaytm(Long.parseLong(model.getInstallmentId()), Double.parseDouble(model.getAmount()), ema, mob);
                                } else {
                                    // The non-PAY_TM path also passes the mode code and the
                                    // record's admission id, with the same parsing of installment
                                    // id and amount as above.
                                    fragment.makePayment(Long.parseLong(model.getInstallmentId()), Double.parseDouble(model.getAmount()), ema, mob, mode, model.getAdmissionId());
                                }
                                // Reached only after the fragment call returns; the validation
                                // failures above return without reaching it, which keeps the
                                // dialog open.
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

    class Holder {
        TextView tvAmount, tvCourseName, tvPaymentDate;
        CardView cvCourseName;
        LinearLayout llItemLayout;
        Button bPay;
    }
}
