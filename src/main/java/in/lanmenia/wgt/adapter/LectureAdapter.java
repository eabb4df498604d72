/*
 * Shows a day-grouped list of lectures, each with subject, faculty, batch, time range, optional
 * classroom and topics, and a join button for online sessions. getView reuses cached views through
 * a Holder tag and sets each optional view's visibility on every bind, since a recycled row keeps
 * whatever the previous position left. The join button hands the lecture's link to the Zoom app
 * when isPackageInstalled finds it enabled, and otherwise opens Zoom's store listing.
 */
package in.lanmenia.wgt.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.MyLectureModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class LectureAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<MyLectureModel> lectures;
    private LayoutInflater inflater = null;

    public LectureAdapter(Context context, ArrayList<MyLectureModel> lectures) {
        this.context = context;
        this.lectures = lectures;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lecture_item, null);
            holder = new Holder();
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvLectureName);
            holder.tvFaculty = (TextView) convertView.findViewById(R.id.tvLectureFaculty);
            holder.tvBatchName = (TextView) convertView.findViewById(R.id.tvBatchName);
            holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvLectureItemStartTime);
            holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvLectureItemEndTime);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvLectureDate);
            holder.llItemLayout = (LinearLayout)convertView.findViewById(R.id.llItemLayout);
            holder.tvClassroom = (TextView)convertView.findViewById(R.id.tvClassroom);
            holder.tvTopics = (TextView)convertView.findViewById(R.id.tvTopics);
            holder.llTopics = (LinearLayout)convertView.findViewById(R.id.llTopics);
            holder.joinMeeting = (Button) convertView.findViewById(R.id.joinMeeting);

            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        // Show the date header only on the first lecture of each date
        if(position==0){
            holder.tvDate.setVisibility(View.VISIBLE);
        }else {
            // Dates are compared as whole strings, unlike ExamAdapter which strips the time first,
            // so two lectures share a header only if their date strings match exactly.
            if(lectures.get(position).getDate().equals(lectures.get(position-1).getDate())){
                holder.tvDate.setVisibility(View.GONE);
            }else if(!lectures.get(position).getDate().equals(lectures.get(position-1).getDate())){
                holder.tvDate.setVisibility(View.VISIBLE);
            }
        }
        // The classroom appears only for a non-null, non-empty value; otherwise the view is hidden
        // so a recycled row can't show the last classroom.
        if(lectures.get(position).getClassroom()!=null && lectures.get(position).getClassroom().length()>=1) {
            holder.tvClassroom.setVisibility(View.VISIBLE);
            holder.tvClassroom.setText(lectures.get(position).getClassroom());
        }else
            holder.tvClassroom.setVisibility(View.GONE);
        // "-" marks a lecture with no topic, so it hides the topics block the same as null.
        if(lectures.get(position).getTopic()!=null && !lectures.get(position).getTopic().equals("-")){
            holder.llTopics.setVisibility(View.VISIBLE);
            holder.tvTopics.setText(lectures.get(position).getTopic());
        }else
            holder.llTopics.setVisibility(View.GONE);

        holder.tvSubject.setText(lectures.get(position).getSubject());
        holder.tvDate.setText(lectures.get(position).getDate());
        // Both times are formatted by Utils.calculateTime and joined into this one view.
        holder.tvEndTime.setText(Utils.calculateTime(lectures.get(position).getFromTime()) + " to " + Utils.calculateTime(lectures.get(position).getTotime()));
        holder.tvFaculty.setText(lectures.get(position).getFaculty());
        holder.tvBatchName.setText(lectures.get(position).getBatch());
        // The button shows whenever a link is present, even an empty string; only null hides it.
        if(lectures.get(position).getLink()==null)
            holder.joinMeeting.setVisibility(View.GONE);
        else
            holder.joinMeeting.setVisibility(View.VISIBLE);

        // Open the meeting link in Zoom, or send the user to install Zoom first
        holder.joinMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager manager = context.getPackageManager();
                if(isPackageInstalled("us.zoom.videomeetings", manager)){
                    // The listener is set again on each bind and reads the link by position at tap
                    // time, so it follows whichever lecture now sits at this row's position.
                    String url = lectures.get(position).getLink();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no app resolves the link, the tap does nothing.
                    if(i.resolveActivity(manager) != null) {
                        context.startActivity(i);
                    }
                }else{
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=us.zoom.videomeetings")));
                }

            }
        });

        return convertView;
    }

    /**
     * Returns true only for an installed and enabled package; an installed but disabled package
     * gives false, and a missing one raises NameNotFoundException, which is caught and also gives
     * false.
     */
    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * View references of one lecture row, cached as its tag so lookups run only at inflation.
     */
    class Holder {
        TextView tvSubject;
        TextView tvStartTime;
        TextView tvEndTime;
        TextView tvFaculty;
        TextView tvBatchName;
        TextView tvDate;
        LinearLayout llItemLayout;
        TextView tvClassroom;
        TextView tvTopics;
        LinearLayout llTopics;
        Button joinMeeting;
    }
}
