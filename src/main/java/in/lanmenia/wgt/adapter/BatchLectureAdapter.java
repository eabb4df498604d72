/*
 * Binds a batch's scheduled lectures to list rows, one per record, reusing rows through a Holder
 * kept as the view's tag. Each row shows the attendance as label text on a colored background, the
 * schedule date, and a start-to-end time formatted by Utils.calculateTime. It also shows the
 * faculty and subject. Classroom and topic are optional and are shown or hidden per record. Every
 * branch sets their visibility, so a recycled row never keeps the state of the record it showed
 * before.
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
import in.lanmenia.wgt.model.BatchedLectureModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class BatchLectureAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BatchedLectureModel> lectures;
    private LayoutInflater inflater;

    public BatchLectureAdapter(Context context, ArrayList<BatchedLectureModel> lectures) {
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
        // When there is no row to reuse, one is inflated and its child views are found once;
        // llTopics is the container toggled below, and tvTopics holds its text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.batch_lecture_item_new, null);

            holder = new Holder();

            holder.tvAttendance = (TextView) convertView.findViewById(R.id.tvBatchLectureItemAttendance);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvBatchLectureItemDate);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvBatchLectureItemTime);
            holder.tvFaculty = (TextView) convertView.findViewById(R.id.tvBatchLectureItemFaculty);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvBatchLectureItemSubject);
            holder.tvClassroom = (TextView) convertView.findViewById(R.id.tvClassroom);
            holder.tvTopics = (TextView) convertView.findViewById(R.id.tvTopics);
            holder.llTopics = (LinearLayout) convertView.findViewById(R.id.llTopics);
            holder.llItemLayout = (LinearLayout) convertView.findViewById(R.id.llItemLayout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Exact, case-sensitive match on the attendance text; "Not Applicable" and "Pending" share
        // the gray label.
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

        // The label text is the same string that chose the background above.
        holder.tvAttendance.setText(lectures.get(position).getAttendace());
        holder.tvDate.setText(lectures.get(position).getScheduleDate());
        holder.tvTime.setText(
                Utils.calculateTime(lectures.get(position).getStartTime())
                        + " to " + Utils.calculateTime(lectures.get(position).getEndTime()));
        holder.tvFaculty.setText(lectures.get(position).getFacultyName());
        holder.tvSubject.setText(lectures.get(position).getSubjectName());



        // Shown only for a non-null classroom of at least one character; null and empty both hide
        // the view.
        if (lectures.get(position).getClassroom() != null) {
            if (lectures.get(position).getClassroom().length() >= 1) {
                holder.tvClassroom.setVisibility(View.VISIBLE);
                holder.tvClassroom.setText(lectures.get(position).getClassroom());
            } else {
                holder.tvClassroom.setVisibility(View.GONE);
            }
        } else {
            holder.tvClassroom.setVisibility(View.GONE);
        }

        // The topic block is hidden for a null topic or the exact value "-", which is treated like
        // a missing topic. Any other text, including an empty string, shows the block.
        if (lectures.get(position).getTopic() != null) {
            if (lectures.get(position).getTopic() == null || lectures.get(position).getTopic().equals("-")) {
                holder.llTopics.setVisibility(View.GONE);
            } else {
                holder.llTopics.setVisibility(View.VISIBLE);
                holder.tvTopics.setText(lectures.get(position).getTopic());
            }
        } else {
            holder.llTopics.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached child views of one row; the topic container and its text view are kept separately so
     * the whole block can be hidden.
     */
    class Holder {
        TextView tvAttendance, tvDate, tvTime, tvFaculty, tvSubject, tvClassroom,tvTopics;
        LinearLayout llItemLayout,llTopics;
    }
}
