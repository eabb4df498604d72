/*
 * Lists fee installments and, for unpaid ones, offers online payment through the hosting
 * AdmissionFeeDetail fragment. getView fills each installment_item row with mode, date and amount,
 * decides whether the pay button shows from isPaid, merchantId, status and the payment mode, and
 * shows bank details for cheque and demand-draft rows. The pay button opens
 * showPaymentInputDialog, which collects mobile and email, maps the chosen mode to a short code
 * and calls doPaymentWithPaytm or makePayment on the fragment depending on pgId.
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

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.fragment.AdmissionFeeDetail;
import in.lanmenia.wgt.model.InstallMentModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class InstallMentAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<InstallMentModel> installments = null;
	private Context context;
	/**
	 * Applies to every row alike: when true no row gets a pay button.
	 */
	private boolean isPaid;
	private String merchantId;
	private String status;
    private AdmissionFeeDetail fragment;
    /**
     * Payment gateway id; "PAY_TM" hides the mode choice and routes payment to doPaymentWithPaytm,
     * any other value goes to makePayment.
     */
    private String pgId;

	/**
	 * Leaves fragment, merchantId and status null; with merchantId null the pay condition in
	 * getView is false, so rows show no pay button and the fragment is never called.
	 */
	public InstallMentAdapter(Context context,
			ArrayList<InstallMentModel> installments, boolean isPaid, String pgId) {
		this.context = context;
		this.installments = installments;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isPaid = isPaid;
		this.pgId = pgId;
	}

	public InstallMentAdapter(Context context,
			ArrayList<InstallMentModel> installments, boolean isPaid, AdmissionFeeDetail fragment,
			String merchantId, String status,String pgId) {
		this.context = context;
		this.installments = installments;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isPaid = isPaid;
		this.fragment = fragment;
		this.merchantId = merchantId;
		this.status = status;
		this.pgId = pgId;
	}

	@Override
	public int getCount() {

		return installments.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.installment_item, null);
			holder = new Holder();
			holder.tvInstallItemCreatedBy = (TextView) convertView
					.findViewById(R.id.tvInstallItemCreatedBy);
			holder.tvCreatedBy = (TextView) convertView
					.findViewById(R.id.tvCreatedBy);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tvInstallItemName);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tvInstallItemDate);
			holder.llItemLayout = (LinearLayout) convertView
					.findViewById(R.id.llItemLayout);
			holder.llChequeLayout = (LinearLayout) convertView.findViewById(R.id.llChequeLayout);
			holder.bPay = (Button) convertView.findViewById(R.id.pay_online_button);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.tvInstallItemCreatedBy.setText(installments.get(pos).getModeOfPayment());
		holder.tvDate.setText(installments.get(pos).getDate());
		// The amount is parsed as a double and printed without decimals, followed by
		// Utils.getSplitedString of the raw string; a non-numeric amount throws
		// NumberFormatException.
		holder.tvName.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(installments.get(pos).getAmount()))+Utils.getSplitedString(installments.get(pos).getAmount()));

		if (isPaid) {
			holder.bPay.setVisibility(View.GONE);
		} else {
			// Unpaid rows start as "Unpaid"; the branch below keeps that only when the pay button
			// shows, and otherwise puts the payment mode back and hides it.
			holder.tvInstallItemCreatedBy.setText("Unpaid");
			// Online payment is offered only with a merchant, when not on hold and not paid by cheque or draft
			if (merchantId != null && merchantId.length() > 0 &&
					status != null && !status.equals("On Hold") && !installments.get(pos).getModeOfPayment().equals("Cheque") && !installments.get(pos).getModeOfPayment().equals("Demand Draft")) {
				holder.bPay.setVisibility(View.VISIBLE);
				// A row recycled from one without the pay button had these hidden.
				holder.tvInstallItemCreatedBy.setVisibility(View.VISIBLE);
				holder.tvCreatedBy.setVisibility(View.VISIBLE);
				// The listener is replaced on each bind so a recycled button pays for the
				// installment at this pos, not the one its row was created for.
				holder.bPay.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						showPaymentInputDialog(installments.get(pos));
					}
				});
			} else {
				holder.bPay.setVisibility(View.GONE);
				holder.tvInstallItemCreatedBy.setText(installments.get(pos).getModeOfPayment());
				holder.tvInstallItemCreatedBy.setVisibility(View.GONE);
				holder.tvCreatedBy.setVisibility(View.GONE);
			}
		}
        if (installments.get(pos).getModeOfPayment().equals("Cheque") || installments.get(pos).getModeOfPayment().equals("Demand Draft"))
        {
			TextView tvbank, tvRef;
			// A row recycled from another mode had the cheque layout hidden.
			holder.llChequeLayout.setVisibility(View.VISIBLE);
			// These views are looked up on every bind instead of through the Holder; the text is
			// rewritten each time so no earlier row's bank details remain.
			tvbank=(TextView)convertView.findViewById(R.id.tvbank);
			tvbank.setText("Bank "+installments.get(pos).getBank());
			tvRef=(TextView)convertView.findViewById(R.id.tvRef);
			tvRef.setText("Ref No. "+installments.get(pos).getRefnumber()+"  Date "+installments.get(pos).getChequeDate());
        } else
			holder.llChequeLayout.setVisibility(View.GONE);

		return convertView;
	}

	protected void showPaymentInputDialog(final InstallMentModel installMentModel) {

		// Inflated fresh for each dialog, so the inputs start empty every time a pay button is
		// tapped.
		LayoutInflater li = LayoutInflater.from(context);
		final View promptsView = li.inflate(R.layout.payment_input, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(promptsView);

		final EditText mobile = promptsView.findViewById(R.id.mobile_input);
		final EditText email = promptsView.findViewById(R.id.email_input);
		final TextView tvMode = promptsView.findViewById(R.id.tvMode);
		final RadioGroup modes = promptsView.findViewById(R.id.mode_group);
		// Paytm needs no payment mode choice
		if (pgId.equals("PAY_TM")) {
			tvMode.setVisibility(View.GONE);
			modes.setVisibility(View.GONE);
		}
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", null)
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// OK listener is set on show so the dialog stays open while input is invalid
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// getButton returns the button only once the dialog is shown, which is why this
				// lookup sits in the show listener.
				Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String mobileNumber = mobile.getText().toString().trim();
						String emailId = email.getText().toString().trim();

						// Mobile is checked before email, so with both empty only the mobile field
						// shows an error until it is filled.
						if (mobileNumber.length() == 0) {
							mobile.setError("Enter mobile number");
							return;
						} else {
							mobile.setError(null);
						}

						if (emailId.length() == 0) {
							email.setError("Enter email");
							return;
						} else {
							email.setError(null);
						}
						// The checked radio button is read by its label even for Paytm, where the
						// group is hidden; Net Banking maps to NB, Credit Card to CC and any other
						// label to DC.
						RadioButton radioButton = promptsView.findViewById(modes.getCheckedRadioButtonId());
						String modetype = radioButton.getText().toString();
						String modeStr = "DC";
						switch (modetype) {
							case "Net Banking":
								modeStr = "NB";
								break;
							case "Credit Card":
								modeStr = "CC";
								break;
							case "Debit Card":
							default:
								modeStr = "DC";
						}

						if (pgId.equals("PAY_TM")) {
							// The installment id must parse as a long and the amount as a double.
							fragment.doPaymentWithPaytm(Long.parseLong(installMentModel.getInstallmentId()), Double.parseDouble(installMentModel.getAmount()), emailId, mobileNumber);
						} else {
							fragment.makePayment(Long.parseLong(installMentModel.getInstallmentId()), Double.parseDouble(installMentModel.getAmount()), merchantId, emailId, mobileNumber, modeStr);
						}
                        // Reached only after both fields pass the checks and the payment call is
                        // made.
                        alertDialog.dismiss();
					}
				});
			}
		});

		// show it
		alertDialog.show();
	}

	/**
	 * Cached views of one installment row; the bank and reference views are looked up in getView
	 * instead.
	 */
	class Holder {
		TextView tvName;
		TextView tvDate;
		TextView tvInstallItemCreatedBy;
		TextView tvCreatedBy;
		LinearLayout llItemLayout, llChequeLayout;
		TextView tvInstallMent;
		Button bPay;
		TextView tvBank;
		TextView tcRef;
	}
}
