/*
 * Binds subject-to-batch allocation records to list rows, one per record, reusing rows through a
 * Holder stored as the view's tag. The record's allocation flag decides which of two layouts the
 * same row takes. Allocated records show batch, subject, date range and time range. Other records
 * show the subject and a fixed message, and their date area is hidden.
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
import in.lanmenia.wgt.model.AdmissionBatchDetailModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class AdmissionBatchDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AdmissionBatchDetailModel> list;
    private LayoutInflater inflater;

    public AdmissionBatchDetailAdapter(Context context, ArrayList<AdmissionBatchDetailModel> list) {
        super();
        this.context = context;
        this.list = list;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.admission_batch_detail_item_new, null);

            holder = new Holder();

            holder.tvBatch = (TextView) convertView.findViewById(R.id.tvAdmissionBatchDetailItemBatch);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvAdmissionBatchDetailSubject);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvAdmissionBatchDetailItemStartDate);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvAdmissionBatchDetailItemFromTime);
            holder.llDate = (LinearLayout) convertView.findViewById(R.id.llAdmissionBatchDetailItemDate);
            holder.llBatch = (LinearLayout) convertView.findViewById(R.id.llAdmissionBatchDetailItemBatch);
            holder.llItemLayout = (LinearLayout) convertView.findViewById(R.id.llItemLayout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The flag is compared as text, so only the exact string "true" counts as allocated; any
        // other value, including "True", takes the unallocated branch.
        if (list.get(position).getAllocated().equals("true")) {

            holder.tvBatch.setText(list.get(position).getBatchName());

            holder.tvSubject.setText(list.get(position).getSubjectName());
            // Start and end dates are joined as given, with no formatting.
            holder.tvDate.setText(
                    list.get(position).getStartDate() + " to " + list.get(position).getEndDate());
            // A formatted range needs both times to be non-empty; if either is empty, the
            // placeholder is shown instead of formatting one side alone.
            if (!list.get(position).getFromTime().equals("") && !list.get(position).getToTime().equals("")) {
                holder.tvTime.setText(
                        Utils.calculateTime(
                                list.get(position).getFromTime()) + "  to " + Utils.calculateTime(list.get(position).getToTime()));
            } else {
                holder.tvTime.setText(" -- to -- ");
            }
            // Made visible here because a recycled row may have hidden it while it showed an
            // unallocated record.
            holder.llDate.setVisibility(View.VISIBLE);
        } else {
            holder.tvSubject.setText(list.get(position).getSubjectName());
            holder.tvBatch.setText("There is no Batch Assinged For this Subject");
            holder.llDate.setVisibility(View.GONE);
        }
        return convertView;
    }

    class Holder {
        TextView tvBatch, tvSubject, tvDate, tvTime;
        LinearLayout llBatch, llDate, llTime, llItemLayout;
    }
}
