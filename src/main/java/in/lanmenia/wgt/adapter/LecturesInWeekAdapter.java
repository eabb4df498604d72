/*
 * Supplies row views for a list of lecture entries held as StudentPerformanceModel objects. The
 * constructor keeps the caller's list and a LayoutInflater taken from the context. getCount
 * reports the list size, and getView builds or reuses one row per position. A row is inflated from
 * lectures_in_week_item only when the list offers no view to reuse. Its child views are then
 * looked up once and kept in a Holder tagged on the row.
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
import in.lanmenia.wgt.model.StudentPerformanceModel;

import java.util.ArrayList;

public class LecturesInWeekAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views so that a reused row needs no further findViewById lookups.
	 */
	class Holder {
		LinearLayout llItemLayout;
		TextView tvFacultyName, tvBatchName, tvSubjectName, tvFromTime;
	}

	private Context context;
	private ArrayList<StudentPerformanceModel> lectures;
	private LayoutInflater inflater;

	public LecturesInWeekAdapter(Context context, ArrayList<StudentPerformanceModel> lectures) {
		this.context = context;
		this.lectures = lectures;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lectures.size();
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
		if (view == null) {
			view = inflater.inflate(R.layout.lectures_in_week_item, null);
			Holder holder = new Holder();
			holder.tvBatchName = (TextView) view.findViewById(R.id.tvWeekLectureBatchName);
			holder.tvFacultyName = (TextView) view.findViewById(R.id.tvWeekLectureFacultyName);
			holder.tvFromTime = (TextView) view.findViewById(R.id.tvWeekLectureFromTime);
			holder.tvSubjectName = (TextView) view.findViewById(R.id.tvWeekLectureSubjectName);

			holder.llItemLayout = (LinearLayout) view.findViewById(R.id.llItemLayout);

			view.setTag(holder);
		} else {
			Holder holder = (Holder) view.getTag();
		}
		return view;
	}
}
