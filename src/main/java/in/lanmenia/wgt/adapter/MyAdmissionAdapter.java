/*
 * Fills admission rows from a list of MyAdmissionModel entries. getCount gives the list size.
 * getView reuses or inflates a myadmission_item_new row, then writes the entry's branch name,
 * admission date and course name into it.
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
import in.lanmenia.wgt.model.MyAdmissionModel;

import java.util.ArrayList;

public class MyAdmissionAdapter extends BaseAdapter {

	/**
	 * Holds the row's child views, which are found once when the row is inflated and then read
	 * back through the row's tag.
	 */
	class Holder {
		LinearLayout llItemLayout;
		TextView tvBranch, tvCourse, tvno,  tvDate;
	}

	private Context context;
	private LayoutInflater inflater;

	ArrayList<MyAdmissionModel> list;

	public MyAdmissionAdapter(Context context, ArrayList<MyAdmissionModel> questions) {
		this.context = context;
		list = questions;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No model is exposed per position: this returns null for every index, and getItemId
		// returns 0.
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
			view = inflater.inflate(R.layout.myadmission_item_new, null);
			holder = new Holder();
			holder.tvBranch = (TextView) view.findViewById(R.id.tvMYAdmissionItemBranch);
			holder.tvDate = (TextView) view.findViewById(R.id.tvMYAdmissionItemDate);
			holder.tvCourse = (TextView) view.findViewById(R.id.tvMYAdmissionItemCourse);
			holder.llItemLayout = (LinearLayout) view.findViewById(R.id.llItemLayout);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// All three texts are set on every call, so a reused row shows the current entry rather
		// than the one it held before.
		holder.tvBranch.setText(list.get(position).getBranchName());
		holder.tvDate.setText(list.get(position).getAdmissionDate());
		holder.tvCourse.setText(list.get(position).getCourseName());

		return view;
	}
}
