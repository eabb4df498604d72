/*
 * Binds exam records to list rows, one per record, reusing rows through a Holder kept as the
 * view's tag. Each row shows the subject, test name and branch, plus the test date trimmed by
 * removeTime. It also shows a time range built from both ends passed through Utils.calculateTime,
 * and either the result or the status.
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
import in.lanmenia.wgt.model.BatchExamModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.ArrayList;

public class BatchExamItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BatchExamModel> list;
    private LayoutInflater inflater;

    public BatchExamItemAdapter(Context context, ArrayList<BatchExamModel> list) {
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
            convertView = inflater.inflate(R.layout.batch_exam_item_new, null);

            holder = new Holder();

            holder.tvBranch = (TextView) convertView.findViewById(R.id.tvBatchExamItemBranch);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvBatchExamItemDate);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvBatchExamItemTime);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvBatchExamItemStatus);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvBatchExamItemSubject);
            holder.tvTest = (TextView) convertView.findViewById(R.id.tvBatchExamItemTest);
            holder.tvResult = (TextView) convertView.findViewById(R.id.tvBatchExamItemResult);
            holder.llItemLayout = (LinearLayout) convertView.findViewById(R.id.llItemLayout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvSubject.setText(list.get(position).getSubject());
        holder.tvTest.setText(list.get(position).getTestName());
        holder.tvBranch.setText(list.get(position).getBranch());
        holder.tvDate.setText(removeTime(list.get(position).getTestdate()));
        holder.tvTime.setText(
                Utils.calculateTime(list.get(position).getFromTime()) + " to " + Utils.calculateTime(list.get(position).getToTime()));

        // Only the exact status "Result Marked" shows the result value; any other status is shown
        // in its place, so the same text view carries either one.
        if (list.get(position).getStatus().equals("Result Marked")) {
            holder.tvResult.setText(list.get(position).getResult());
        } else {
            holder.tvResult.setText(list.get(position).getStatus());
        }
        return convertView;
    }

    // Keeps only the first three whitespace-separated parts of the date text
    private String removeTime(String testdate) {
        // Splits on runs of whitespace, so "A  B C D" gives A, B, C, D and returns "A B C",
        // single-spaced. Leading whitespace yields an empty first part, so "  A B C" returns " A
        // B". Text with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] parts = testdate.split("\\s+");
        return parts[0] + " " + parts[1] + " " + parts[2];
    }

    /**
     * Child views of one inflated row, looked up once when the row is created.
     */
    class Holder {
        TextView tvStatus, tvDate, tvBranch, tvTime, tvSubject, tvTest, tvResult;
        LinearLayout llItemLayout;
    }
}
