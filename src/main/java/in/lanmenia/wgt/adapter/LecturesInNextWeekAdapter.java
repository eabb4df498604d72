/*
 * Adapter over a list of StudentPerformanceModel shown as lectures_in_week_item rows. The row
 * count follows the list's size; getView inflates a row when none is offered for reuse, looks up
 * the batch, subject, faculty and time text views and the item layout once, and caches them in a
 * Holder stored as the view tag.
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

public class LecturesInNextWeekAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Kept by reference and read live by getCount, so after changing it the caller must call
     * notifyDataSetChanged for the list to update.
     */
    private ArrayList<StudentPerformanceModel> lectures;
    private LayoutInflater inflater = null;

    public LecturesInNextWeekAdapter(Context context,
                                     ArrayList<StudentPerformanceModel> lectures) {
        this.context = context;
        this.lectures = lectures;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lectures.size();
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
        // Holder lookups run only for a newly inflated row; a recycled one returns with the Holder
        // set when it was first created.
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lectures_in_week_item, null);
            holder = new Holder();
            holder.tvBatchName = (TextView) convertView.findViewById(R.id.tvWeekLectureBatchName);
            holder.tvFacultyName = (TextView) convertView.findViewById(R.id.tvWeekLectureFacultyName);
            holder.tvFromTime = (TextView) convertView.findViewById(R.id.tvWeekLectureFromTime);
            holder.tvSubjectName = (TextView) convertView.findViewById(R.id.tvWeekLectureSubjectName);
            holder.llItemLayout = (LinearLayout) convertView.findViewById(R.id.llItemLayout);

            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();
        return convertView;
    }


    class Holder {
        TextView tvBatchName;
        TextView tvSubjectName;
        TextView tvFacultyName;
        TextView tvFromTime;
        LinearLayout llItemLayout;
    }
}
