/*
 * Shows a feedback thread as chat-style rows, picking one of two layouts per reply by its sender
 * field. getItemViewType and getView both test whether the sender is "-", so the list view only
 * hands back a recycled row of the same layout, and getView inflates a layout only when no row is
 * offered. Each row shows the message, the sender and a date converted from milliseconds.
 */
package in.lanmenia.wgt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.model.FeedbackReplyModel;
import in.lanmenia.wgt.utils.Utils;

import java.util.List;

public class FeedbackReplyAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<FeedbackReplyModel> list = null;
	private Context context;

	public FeedbackReplyAdapter(Context context, List<FeedbackReplyModel> list) {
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
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	// Outgoing and incoming replies use different layouts, so recycled views must match the type
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 for the user's own replies, 1 for all others; this must match the layout choice
		// in getView and stay below getViewTypeCount.
		return "-".equals(list.get(position).getBy()) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			
		
			// Replies sent by the user ("-") use the outgoing layout
			if (list.get(position).getBy().equals("-")) {
				convertView = inflater.inflate(R.layout.feedback_outgoing_item,
						null);
			} else {
				convertView = inflater.inflate(R.layout.feedback_incoming_item,
						null);
			}

			holder = new Holder();

			holder.tvReplyMsg = (TextView) convertView.findViewById(R.id.tvReplyMsg);
			holder.tvSenderName = (TextView) convertView.findViewById(R.id.tvSenderName);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
						convertView.setTag(holder);
					} else
						holder = (Holder) convertView.getTag();

					holder.tvReplyMsg.setText(list.get(position).getMessage());
					holder.tvSenderName.setText(list.get(position).getBy());
					// The stored date is a string of epoch milliseconds; Long.parseLong throws
					// NumberFormatException on anything else.
					holder.tvDate.setText(Utils.getDateFromMillisecond(Long.parseLong(list
							.get(position).getDate())));

					return convertView;
			}

			class Holder {
				TextView tvReplyMsg;
				TextView tvSenderName;
				TextView tvDate;
			}

		}
