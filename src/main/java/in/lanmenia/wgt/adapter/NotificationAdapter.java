/*
 * Lists either notifications or feedback entries in the same notification_item_new row, chosen by
 * the constructor used. The feedback constructor sets feedbacks, and every method treats a
 * non-null feedbacks as feedback mode; otherwise it reads notifications. In notification mode each
 * row has a checkbox. Its state is stored back into the NotificationModel and reported through the
 * optional OnCheckClicked set by setOnCheckChange. In feedback mode the checkbox is hidden and a
 * status text is shown instead.
 */
package in.lanmenia.wgt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.FeedbackModel;
import in.lanmenia.wgt.model.NotificationModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    class Holder {
        TextView tvTitle, tvMessage, tvTime, tvStatus;
        CheckBox chbSelect;
    }

    private ArrayList<NotificationModel> notifications;
    private Context context;
    private LayoutInflater inflater;
    private List<FeedbackModel> feedbacks;
    /**
     * Optional: when it is null, checkbox changes still update the model but no one is notified.
     */
    private NotificationAdapter.OnCheckClicked onCheckClicked;

    public void setOnCheckChange(OnCheckClicked onCheckClicked) {
        this.onCheckClicked = onCheckClicked;
    }

    public NotificationAdapter(Context context, ArrayList<NotificationModel> notifications) {
        this.context = context;
        this.notifications = notifications;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaves context and notifications unset, so this instance works only in feedback mode.
     */
    public NotificationAdapter(Context mContext, List<FeedbackModel> mFeedbackModel) {
        this.feedbacks = mFeedbackModel;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (feedbacks==null){
            return notifications.size();
        }else {
            return feedbacks.size();
        }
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
            view = inflater.inflate(R.layout.notification_item_new, null);
            holder = new Holder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvNotifItemTitle);
            holder.tvMessage = (TextView) view.findViewById(R.id.tvNotifItemMessage);
            holder.tvTime = (TextView) view.findViewById(R.id.tvNotifItemTime);
            holder.chbSelect = (CheckBox) view.findViewById(R.id.chbNotifItem);
            holder.tvStatus = (TextView) view.findViewById(R.id.tvstatus);

            // Visibility is set once per inflated row. feedbacks is assigned only in a
            // constructor, so the mode never changes for an adapter instance and reused rows keep
            // the right layout.
            if (feedbacks!=null){
                holder.chbSelect.setVisibility(View.GONE);
                holder.tvStatus.setVisibility(View.VISIBLE);
            }else {
                holder.chbSelect.setVisibility(View.VISIBLE);
                holder.tvStatus.setVisibility(View.GONE);
            }

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
            // drop the recycled row's listener so setChecked below doesn't update the previous item
            if (feedbacks==null){
                holder.chbSelect.setOnCheckedChangeListener(null);
            }
        }

        if (feedbacks!=null){
            String message=feedbacks.get(position).getMessage();
            // Messages of up to 50 characters show whole. Longer ones are cut to the first 50
            // characters plus "...", so a 60-character message shows as 53 characters.
            if (feedbacks.get(position).getMessage().length()<=50){
                message=feedbacks.get(position).getMessage();
            }else {
                message=feedbacks.get(position).getMessage().substring(0,50)+"...";
            }
            holder.tvMessage.setText(message);
            holder.tvTitle.setText(feedbacks.get(position).getCategory());
            // The date string is parsed as a count of milliseconds; a non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            holder.tvTime.setText(Utils.getDateFromMillisecond(Long.parseLong(feedbacks.get(position).getDate())));
            holder.tvStatus.setText(feedbacks.get(position).getStatus());
        }else {
            holder.tvMessage.setText(notifications.get(position).getMessage());
            holder.tvTitle.setText(notifications.get(position).getTitle());
            holder.tvTime.setText(Utils.getDateFromMillisecond(Long.parseLong(notifications.get(position).getDate())));
            // A focusable checkbox inside a ListView row would keep the row itself from receiving
            // item clicks.
            holder.chbSelect.setFocusable(false);
            // The checked state is restored before the new listener is attached, so restoring it
            // fires no callback.
            holder.chbSelect.setChecked(notifications.get(position).isChecked());
            holder.chbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The listener captures this call's position, so it updates the entry that the
                    // row shows now.
                    notifications.get(position).setChecked(b);
                    if (onCheckClicked != null)
                        onCheckClicked.onCheck(position);
                }
            });
        }

        return view;
    }

    /**
     * Callback that receives the position whose checkbox changed, after the model has been
     * updated.
     */
    public interface OnCheckClicked {
        void onCheck(int position);
    }
}
