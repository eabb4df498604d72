/*
 * Fragment that inflates home_page and gives UpcomingLecAdapter a list built from three parallel
 * hard-coded arrays of lecture names, dates and time ranges. onCreateView calls setWidgetReference
 * with the inflated view before bindWidgetEvents. bindWidgetEvents builds the list through
 * getArrayList and sets the adapter on lvUpcomingLectures.
 */
package in.lanmenia.wgt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.adapter.UpcomingLecAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class UpcomingLectures extends BaseFragment {
    private ListView lvUpcomingLectures;
    /**
     * Entry i of name, date and time together describe one lecture, so the five entries give five
     * rows.
     */
    String name[] = { "Load Runner","Load Runner", "Load Runner", "Manual Testing", "Manual Testing" };
    String date[] = { "25/05/2015","26/05/2015", "27/05/2015", "28/05/2015", "29/05/2015" };
    String time[] = { "8:40 AM-9:40 AM", "8:40 AM-9:40 AM", "8:40 AM-9:40 AM", "10:00 AM-11:00 AM",
            "10:00 AM-11:00 AM" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_page, null);
        setWidgetReference(rootView);
        bindWidgetEvents();
        return rootView;
    }
    /**
     * Returns a new fragment on each call, with no arguments set.
     */
    public static Fragment getInstance() {
        return new UpcomingLectures();
    }

    @Override
    public boolean onFragmentBackPressed() {

        return false;
    }

    private void setWidgetReference(View rootView) {

    }

    private void bindWidgetEvents() {
        lvUpcomingLectures.setAdapter(new UpcomingLecAdapter(getActivity(), getArrayList()));
    }

    private ArrayList<HashMap<String, String>> getArrayList() {

        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        // Runs once per entry of name. date and time are read at the same index, so they must be
        // at least as long as name. Each row map uses the keys lecName, lecDate and lecTime.
        for (int i = 0; i < name.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("lecName", name[i]);
            map.put("lecDate", date[i]);
            map.put("lecTime", time[i]);
            arrayList.add(map);
        }
        return arrayList;
    }


}
