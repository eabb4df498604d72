/*
 * Feeds a list view from a list of string maps: row count and items come straight from that list,
 * and getView fills three text views of one row layout with the values under three key constants.
 * The list is kept by reference, not copied, so changes to it are seen the next time the list view
 * calls these methods.
 */
package in.lanmenia.wgt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of upcoming lectures, each a map with the keys lecName, lecDate and lecTime.
 */
public class UpcomingLecAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> lectures;
	private LayoutInflater inflater;

	public UpcomingLecAdapter(Context context, ArrayList<HashMap<String, String>> lectures) {
		this.lectures = lectures;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lectures.size();
	}

	@Override
	public Object getItem(int position) {
		return lectures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a lecture and shifts
		// if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused and only its three texts are reset; a new row is inflated
		// without a parent, so the parent's layout params are not applied to its root.
		if (view == null) {
			view = inflater.inflate(R.layout.home_page_item, null);
		}
		HashMap<String, String> lecture = lectures.get(position);
		((TextView) view.findViewById(R.id.tvHomePageItemName)).setText(lecture.get(Constants.TAG_LECNAME));
		((TextView) view.findViewById(R.id.tvHomePageItemDate)).setText(lecture.get(Constants.TAG_DATE));
		((TextView) view.findViewById(R.id.tvHomePageItemTime)).setText(lecture.get(Constants.TAG_TIME));
		return view;
	}
}
