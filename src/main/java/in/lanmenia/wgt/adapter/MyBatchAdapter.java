/*
 * Fills batch rows from a list of MyBatchModel entries. getView inflates mybatch_item_new only
 * when no row is passed for reuse. It caches the row's views in a Holder kept as the row's tag,
 * then writes the batch name, subject, date range and time range for the position. Time values
 * pass through Utils.calculateTime before display.
 */
package in.lanmenia.wgt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.MyBatchModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class MyBatchAdapter extends BaseAdapter {

	class Holder {
		LinearLayout llItemLayout;
		TextView tvBranch, tvBatchName, tvCourse, tvEndDate, tvTime, tvSubject, tvStartDate;
	}

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Kept by reference, and getCount and getView read it directly, so an empty list yields no
	 * rows.
	 */
	private ArrayList<MyBatchModel> batches;

	public MyBatchAdapter(Context context, ArrayList<MyBatchModel> batches) {
		this.context = context;
		this.batches = batches;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return batches.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.mybatch_item_new, null);
			holder = new Holder();

			holder.tvBatchName = (TextView) view.findViewById(R.id.tvMyBatchItemName);
			holder.tvSubject = (TextView) view.findViewById(R.id.tvMyBatchItemSubject);
			holder.tvStartDate = (TextView) view.findViewById(R.id.tvMyBatchItemStartDate);
			holder.tvTime = (TextView) view.findViewById(R.id.tvMyBatchItemTime);
			holder.llItemLayout = (LinearLayout) view.findViewById(R.id.llItemLayout);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.tvBatchName.setText(batches.get(position).getBatchName());
		holder.tvSubject.setText(batches.get(position).getSubjectName());
		// Start and end dates share one view, joined with " - ", so values A and B show as "A -
		// B".
		holder.tvStartDate.setText(batches.get(position).getStartDate()+" - " + batches.get(position).getEndDate());
		// Both ends of the range go through Utils.calculateTime and are joined with " to ", so
		// results X and Y show as "X to Y".
		holder.tvTime.setText(
				Utils.calculateTime(batches.get(position).getFromTime()) + " to " + Utils.calculateTime(batches.get(position).getToTime()));

		return view;
	}
}
