/*
 * Binds a list of lecture attendance records to list rows, one row per record, in list order. The
 * constructor keeps the caller's list and gets the system inflater. getCount reports the list
 * size, and getView either inflates a row or reuses one, then fills it from the record at that
 * position. Each inflated row stores its child views in a Holder set as the view's tag, so reused
 * rows skip the lookups. Whether the date shows depends on the record before it, so lectures of
 * one day should sit next to each other in the list.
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
import in.lanmenia.wgt.model.AdmissionAttendanceModel;

import java.util.ArrayList;

public class AdmissionAttendanceAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself is stored, so later changes to it are what getView reads.
     */
    private ArrayList<AdmissionAttendanceModel> lectures;
    private LayoutInflater inflater;
    private String TAG = "AdmissionAttendanceAdapter";

    public AdmissionAttendanceAdapter(Context context, ArrayList<AdmissionAttendanceModel> lectures) {
        super();
        this.lectures = lectures;
        this.context = context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lectures.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // child views are found once and cached.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.admission_attendance_item, null);

            holder = new Holder();

            holder.tvBranch = (TextView) convertView.findViewById(R.id.tvBatchLectureItemBranch);
            holder.tvAttendance = (TextView) convertView.findViewById(R.id.tvBatchLectureItemAttendance);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvBatchLectureItemDate);
            holder.tvTopic = (TextView) convertView.findViewById(R.id.tvBatchLectureItemTopic);
            holder.tvFaculty = (TextView) convertView.findViewById(R.id.tvBatchLectureItemFaculty);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvBatchLectureItemSubject);
            holder.llItemLayout = (LinearLayout) convertView.findViewById(R.id.llItemLayout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Picks the label background from the attendance text by exact, case-sensitive match; "Not
        // Applicable" and "Pending" share the gray label.
        switch (lectures.get(position).getAttendace()) {
            case "Present":
                holder.tvAttendance.setBackgroundResource(R.drawable.green_label);
                break;
            case "Absent":
                holder.tvAttendance.setBackgroundResource(R.drawable.red_label);
                break;
            case "Cancelled":
                holder.tvAttendance.setBackgroundResource(R.drawable.orange_label);
                break;
            case "Not Attending":
                holder.tvAttendance.setBackgroundResource(R.drawable.blue_label);
                break;
            case "Not Applicable":
                holder.tvAttendance.setBackgroundResource(R.drawable.gray_label);
                break;
            case "Pending":
                holder.tvAttendance.setBackgroundResource(R.drawable.gray_label);
                break;
        }


        // Show the date only on the first lecture of each day
        holder.tvDate.setText(lectures.get(position).getScheduleDate());
        // Only the record before this one is compared, so dates A, A, B give shown, hidden, shown.
        // Every branch sets visibility, so a recycled row never keeps the state of the row it
        // showed before.
        if (position == 0) {
            holder.tvDate.setVisibility(View.VISIBLE);
        } else {
            if (lectures.get(position).getScheduleDate().equals(lectures.get(position - 1).getScheduleDate())) {
                holder.tvDate.setVisibility(View.GONE);
            } else {
                if (!lectures.get(position).getScheduleDate().equals(lectures.get(position - 1).getScheduleDate())) {
                    holder.tvDate.setVisibility(View.VISIBLE);
                }
            }
        }


        // Set after the background is chosen, so the label ends with these 4-pixel paddings.
        holder.tvAttendance.setPadding(4, 4, 4, 4);


        holder.tvAttendance.setText(lectures.get(position).getAttendace());
        holder.tvBranch.setText(lectures.get(position).getBatchName());

        // A null topic is shown as empty text.
        holder.tvTopic.setText(lectures.get(position).getTopic() == null ? "" : lectures.get(position).getTopic());
        holder.tvFaculty.setText(lectures.get(position).getFacultyName());
        holder.tvSubject.setText(lectures.get(position).getSubjectName());

        return convertView;
    }

    /**
     * Child views of one inflated row, found once and reused with it.
     */
    class Holder {
        TextView tvAttendance, tvDate, tvBranch, tvTopic, tvFaculty, tvSubject;
        LinearLayout llItemLayout;
    }
}
