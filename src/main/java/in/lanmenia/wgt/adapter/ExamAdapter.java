/*
 * Feeds a list view with exam rows from a list of MyExamModel that the caller owns; the adapter
 * keeps the reference and reads from it on every bind. getView inflates exam_item only when no row
 * is offered for reuse, caches the row's views in a Holder stored as the view tag, then fills them
 * from the exam at that position. Rows are grouped by day: removeTime cuts each test date down to
 * its first three words, and the date header shows only where that day differs from the row above.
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
import in.lanmenia.wgt.model.MyExamModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class ExamAdapter extends BaseAdapter{
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<MyExamModel> exams;
	public ExamAdapter(Context context,ArrayList<MyExamModel> exams){
		this.context = context;
		this.exams = exams;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return exams.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its views looked up once; a recycled row reuses the Holder
		// from its tag, so every field below must be set on every bind or it keeps the old
		// position's value.
		Holder holder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.exam_item, null);
			holder = new Holder();
			holder.tvName = (TextView)convertView.findViewById(R.id.tvExamItemName);
			holder.tvSubject = (TextView)convertView.findViewById(R.id.tvExamItemSubject);
			holder.tvBatch = (TextView)convertView.findViewById(R.id.tvExamItemBatch);
			holder.tvBranch = (TextView)convertView.findViewById(R.id.tvExamItemBranch);
			holder.tvFromTime = (TextView)convertView.findViewById(R.id.tvExamItemFromTime);
			holder.tvToTime = (TextView)convertView.findViewById(R.id.tvExamItemToTime);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tvExamItemDate);
			holder.tvStatus = (TextView)convertView.findViewById(R.id.tvExamItemStatus);
			holder.llMain = (LinearLayout)convertView.findViewById(R.id.llExamItemResult);
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItemLayout);
            convertView.setTag(holder);
		}else
			holder = (Holder)convertView.getTag();


        // Show the date header only on the first exam of each date
        if(position==0){
            holder.tvDate.setVisibility(View.VISIBLE);
        }else {
            // Every branch sets visibility because a recycled row keeps the visibility from the
            // position it last showed. The days are compared, without the times.
            if(removeTime(exams.get(position).getTestDate()).equals(removeTime(exams.get(position-1).getTestDate()))){
                holder.tvDate.setVisibility(View.GONE);
            }
            else if(!removeTime(exams.get(position).getTestDate()).equals(removeTime(exams.get(position-1).getTestDate()))){
                holder.tvDate.setVisibility(View.VISIBLE);
            }
        }

		holder.tvSubject.setText(exams.get(position).getSubjectName());
		holder.tvName.setText(exams.get(position).getTestName());
		holder.tvBatch.setText(exams.get(position).getBatch());
		// The date text is set even when the header is hidden, so it holds the right day whenever
		// a later bind shows it.
		holder.tvDate.setText(removeTime(exams.get(position).getTestDate()));
		holder.tvBranch.setText(exams.get(position).getBranch());
		// Both times are formatted by Utils.calculateTime and joined as "from to to" into the one
		// view.
		holder.tvToTime.setText(Utils.calculateTime(exams.get(position).getFromTime())+ " to " +Utils.calculateTime(exams.get(position).getToTime()));
		holder.tvStatus.setText(exams.get(position).getStatus());
		
		return convertView;
	}
	/**
	 * Splits on runs of whitespace and keeps the first three tokens, e.g. "12 Mar 2021 09:30"
	 * gives "12 Mar 2021"; a date with fewer than three tokens throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String removeTime(String dateTime) {
		String[] s = dateTime.split("\\s+");
		return s[0]+" "+s[1]+" "+s[2];
	}
	/**
	 * View references of one inflated row, kept as its tag so findViewById runs only when a row is
	 * created.
	 */
	class Holder{
		TextView tvName;
		TextView tvSubject;
		TextView tvBatch;
		TextView tvBranch;
		TextView tvFromTime;
		TextView tvToTime;
		TextView tvDate;
		TextView tvStatus;
		LinearLayout llMain;
		TextView tvResult;
		LinearLayout llItem;

	}

}
