/*
 * Shows notifications read from the local database through DBHandler and deletes the checked ones
 * from the toolbar's delete item. onCreateView creates the DBHandler, finds the views and calls
 * setAdapter, which reloads the list from the database and toggles between the list and the
 * no-records layout. deleteRecords removes each checked entry by id, then calls setAdapter to show
 * what remains.
 */
package in.lanmenia.wgt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.adapter.NotificationAdapter;
import in.lanmenia.wgt.database.DBHandler;
import in.lanmenia.wgt.model.NotificationModel;

import java.util.ArrayList;

/**
 * Extends the plain support Fragment, unlike the other screens here, which extend BaseFragment.
 */
public class MyNotifications extends Fragment {

    private ListView lvNotifications;
    private ArrayList<NotificationModel> notifications;
    private DBHandler db;
    private NotificationAdapter adapter;
    private LinearLayout llNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notifications, null);
        setHasOptionsMenu(true);
        // Must run before setAdapter, which reads from db.
        initVariables();
        setWidgetReference(v);
        setAdapter();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.delete, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            deleteRecords();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setWidgetReference(View v) {
        lvNotifications = (ListView) v.findViewById(R.id.lvNotifications);
        llNoRecords = (LinearLayout) v.findViewById(R.id.llNoRecords);
    }

    private void bindWidgetEvents() {
    }

    private void deleteRecords() {
        // Deletes only from the database and does not change the list inside the loop, so the
        // indexes stay valid. setAdapter then reads the list again.
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i).isChecked()) {
                System.out.println("position::::::" + i);
                db.deleteRecord(notifications.get(i).getId());
            }
        }
        setAdapter();
    }

    private void setAdapter() {
        // Reads a new list on every call, replacing the one the previous adapter held.
        notifications = db.getNotifications();

        // A null or empty result shows the no-records layout in place of the list.
        if (notifications == null || notifications.size() <= 0) {
            lvNotifications.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);

        } else {
            llNoRecords.setVisibility(View.GONE);
            lvNotifications.setVisibility(View.VISIBLE);
            adapter = new NotificationAdapter(getActivity(), notifications);
            lvNotifications.setAdapter(adapter);
            bindWidgetEvents();
        }
    }

    private void initVariables() {
        db = new DBHandler(getActivity());
    }
}
