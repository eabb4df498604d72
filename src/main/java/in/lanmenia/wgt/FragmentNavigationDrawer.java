/*
 * A DrawerLayout that fills a ListView with eleven fixed menu labels and turns a tapped position
 * into a screen. Inside MainActivity it sets the action bar title and asks MainActivity to swap in
 * a fragment. From any other activity it starts MainActivity, usually with the position in the
 * "args" extra. The host must call setupDrawerConfiguration before any other method, because the
 * list, header, toggle and preferences fields are only set there. The view's context must be an
 * AppCompatActivity with a support action bar, since it is cast to one.
 */
package in.lanmenia.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import in.lanmenia.wgt.activity.ChangePassword;
import in.lanmenia.wgt.activity.Payment;
import in.lanmenia.wgt.activity.TodaysDetailsActivity;
import in.lanmenia.wgt.adapter.DraweAdapter;
import in.lanmenia.wgt.fragment.MainPage;
import in.lanmenia.wgt.fragment.MyAdmissions;
import in.lanmenia.wgt.fragment.MyBatches;
import in.lanmenia.wgt.fragment.MyDetails;
import in.lanmenia.wgt.fragment.MyExaminations;
import in.lanmenia.wgt.fragment.MyFeedbacks;
import in.lanmenia.wgt.fragment.MyLectures;
import in.lanmenia.wgt.fragment.MyNotifications;

public class FragmentNavigationDrawer extends DrawerLayout implements View.OnClickListener {

    private ListView lvDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private DraweAdapter drawerAdapter;
    /**
     * Last position passed to selectDrawerItem; stays 0 until the first selection and is stored
     * without any range check.
     */
    private int selectedPosition;
    private Toolbar toolbar;

    LinearLayout llDrawer, llyourName;
    TextView tvDrawerName;
    /**
     * Default shared preferences, read only when opening the password screen; null until
     * setupDrawerConfiguration runs.
     */
    private SharedPreferences preferences;

    public FragmentNavigationDrawer(Context context) {
        super(context);
    }

    public FragmentNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentNavigationDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
       Setting the array to the Fragment Navigation Drawer
    */
    private String[] getArray() {
        // The array index is the position contract for the switch in selectDrawerItem and for the
        // "args" extras, so reordering labels breaks the mapping: index 6, "Change Password", is
        // handled by case 6.
        return new String[]{
                "Home",
                "My Admissions",
                "My Batches",
                "Today's Schedule",
                "My Upcoming Lectures",
                "My Upcoming Examinations",
                "Change Password",
                "Notifications",
                "Feedback",
                "My Details",
                "Logout"
        };
    }

    /**
     * Wires the list, header and toggle to this drawer. It must run once after inflation and
     * before selectDrawerItem, onClick or isDrawerOpen, which all read fields set here.
     */
    public void setupDrawerConfiguration(ListView lvDrawer, Toolbar toolbar, String listContent, LinearLayout llDrawer, LinearLayout llyourName) {
        // getActivity casts the context, so a non-activity context fails here with a
        // ClassCastException.
        drawerAdapter = new DraweAdapter(getActivity(), getArray());
        this.lvDrawer = lvDrawer;
        this.toolbar = toolbar;
        this.llDrawer = llDrawer;
        this.llyourName = llyourName;
        lvDrawer.setAdapter(drawerAdapter);

        this.lvDrawer.setOnItemClickListener(new FragmentDrawerItemListener());

        // Built only after this.toolbar is assigned above, because setupDrawerToggle reads that
        // field; swapping the order would pass a null toolbar.
        drawerToggle = setupDrawerToggle();
        setDrawerListener(drawerToggle);

        // Requires the host activity to have a support action bar; getSupportActionBar returns
        // null otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only the name header gets this listener, so onClick always means a tap on that header.
        llyourName.setOnClickListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    }


    /**
     * Forwards the tapped list position unchanged to selectDrawerItem.
     */
    private class FragmentDrawerItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectDrawerItem(position);
        }
    }

    /**
     * Records the position, then branches on whether the host is MainActivity. Position 0 from
     * another activity starts MainActivity with no "args" extra. Position 3 outside MainActivity
     * does nothing in the switch. Positions outside 0 to 10 match no case but still reach the
     * highlight and close steps below.
     */
    public void selectDrawerItem(int position) {
        this.selectedPosition = position;
        switch (position) {

            case 0:
                if (getActivity() instanceof MainActivity) {
                    setTitle("Home");
                    ((MainActivity) getActivity()).replaceFragment(new MainPage(), null, "", true, false);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case 1:
                if (getActivity() instanceof MainActivity) {
                    setTitle("My Admissions");
                    ((MainActivity) getActivity()).replaceFragment(new MyAdmissions(), null, "", false, false);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // Example: tapping "My Admissions" in a non-main activity starts MainActivity
                    // with args = 1, the same index as its label.
                    intent.putExtra("args", 1);
                    getActivity().startActivity(intent);
                }
                break;
            case 2:
                if (getActivity() instanceof MainActivity) {
                    setTitle("My Batches");
                    ((MainActivity) getActivity()).replaceFragment(new MyBatches(), null, "", false, false);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("args", 2);
                    getActivity().startActivity(intent);
                }
                break;
            case 3:
                if (getActivity() instanceof MainActivity) {
                    // Opens a separate activity instead of a fragment, so the title is not
                    // changed.
                    Intent intent = new Intent(getActivity(), TodaysDetailsActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case 4:
                if (getActivity() instanceof MainActivity) {
                    setTitle("My Upcoming Lectures");
                    ((MainActivity) getActivity()).replaceFragment(new MyLectures(), null, "", false, false);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("args", 4);
                    getActivity().startActivity(intent);
                }
                break;
            case 5:
                if (getActivity() instanceof MainActivity) {
                    setTitle("My Upcoming Examinations");
                    ((MainActivity) getActivity()).replaceFragment(new MyExaminations(), null, "", false, false);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("args", 5);
                    getActivity().startActivity(intent);
                }
                break;
            case 6:
                if (getActivity() instanceof MainActivity) {
                    Intent intent = new Intent(getActivity(), ChangePassword.class);
                    // Sends the stored "jsessionId" value, or an empty string when none is stored.
                    intent.putExtra("sessionID", preferences.getString("jsessionId", ""));
                    getActivity().startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("args", 6);
                    getActivity().startActivity(intent);
                }
                break;
            case 7:
                if (getActivity() instanceof MainActivity) {
                    setTitle("Notifications");
                    ((MainActivity) getActivity()).replaceFragment(new MyNotifications(), null, "", false, false);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("args", 7);
                    getActivity().startActivity(intent);
                }
                break;
            case 8:
                if (getActivity() instanceof MainActivity) {
                    setTitle("Feedback");
                    ((MainActivity) getActivity()).replaceFragment(new MyFeedbacks(), null, "", false, false);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("args", 8);
                    getActivity().startActivity(intent);
                }
                break;
            case 9:
                if (getActivity() instanceof MainActivity) {
                    setTitle("My Details");
                    ((MainActivity) getActivity()).replaceFragment(new MyDetails(), null, "", false, false);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("args", 9);
                    getActivity().startActivity(intent);
                }
                break;
            case 10:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).logoutUser();
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("args", 10);
                    getActivity().startActivity(intent);
                }
                break;
        }

        // Runs after every case, including position 3 outside MainActivity, so the item is
        // highlighted and the drawer closed even when nothing was opened.
        lvDrawer.setItemChecked(position, true);
        closeDrawer(llDrawer);
    }

    @Override
    public void onClick(View v) {
        // The header shows the renewal date; a tap opens the renewal payment.
        getActivity().startActivity(new Intent(getActivity(), Payment.class));
        // Closes the drawer after launching the payment screen.
        closeDrawer(llDrawer);
    }

    /*
    Returns the ActionBarDrawerToggle at Fragment Navigation Drawer
     */
    public ActionBarDrawerToggle getDrawerToggle() {
        // Returns null until setupDrawerConfiguration has built the toggle.
        return drawerToggle;
    }

    private Context getActivity() {
        // Declared as Context but always holds a FragmentActivity, so callers cast it again to
        // Activity or AppCompatActivity as needed.
        return ((FragmentActivity) getContext());
    }

    private ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    private void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        // The two string resources are the toggle's open and close descriptions; passing the
        // toolbar lets the toggle draw its icon there.
        return new ActionBarDrawerToggle((Activity) getActivity(), this, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    public boolean isDrawerOpen() {
        // Checks only the llDrawer panel, which is null before setup.
        return isDrawerOpen(llDrawer);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
