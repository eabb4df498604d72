/*
 * Shows upcoming-exam rows built from a list of AttendanceSummary entries. getView inflates
 * upcoming_exam_item only when no row is offered for reuse. It keeps the row's views in a Holder
 * stored as the row's tag, then writes each entry's batch and subject names.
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
import in.lanmenia.wgt.model.AttendanceSummary;

import java.util.ArrayList;

public class UpcomingExamAdapter extends BaseAdapter {

    class Holder {
        LinearLayout llItemLayout;
        TextView tvBatchName, tvExamDate, tvExamName, tvFromTime, tvSubjectName;
    }

    private Context context;
    private ArrayList<AttendanceSummary> exams;
    private LayoutInflater inflater;

    public UpcomingExamAdapter(Context context, ArrayList<AttendanceSummary> exams) {
        this.context = context;
        this.exams = exams;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return exams.size();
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
            view = inflater.inflate(R.layout.upcoming_exam_item, null);
            holder = new Holder();
            holder.tvBatchName = (TextView) view.findViewById(R.id.tvUpcomingExamItemBatchName);
            holder.tvSubjectName = (TextView) view.findViewById(R.id.tvUpcomingExamItemSubjectName);
            holder.tvExamName = (TextView) view.findViewById(R.id.tvUpcomingExamItemname);
            holder.tvFromTime = (TextView) view.findViewById(R.id.tvUpcomingExamItemFromTime);
            holder.llItemLayout = (LinearLayout) view.findViewById(R.id.llItemLayout);

            view.setTag(holder);
        } else {
            // A reused row already holds its views through the tag, so no lookups are repeated.
            holder = (Holder) view.getTag();
        }
        // An entry holds its batch and subject; it has no exam name or time to show.
        holder.tvBatchName.setText(exams.get(position).getBatchName());
        holder.tvSubjectName.setText(exams.get(position).getSubjectName());

        return view;
    }

    // first three whitespace-separated parts of the given time string
    private String getDate(String time) {
        // Splits on runs of whitespace and rejoins the first three parts with single spaces, so "a
        // b c d" gives "a b c". A string with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] s = time.split("\\s+");

        return s[0] + " " + s[1] + " " +s[2];
    }


}
