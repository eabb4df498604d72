/*
 * Shows the signed-in user's details screen. It sets up a toolbar with a navigation drawer, fills
 * the drawer header from default preferences, and binds tabs to a ViewPager fed by
 * TodaysDetailsPagerAdapter. Picasso fetches the avatar using the stored photo path and session
 * id. The drawer toggle is synced after creation and on configuration changes, and back navigation
 * first returns the drawer to item 0.
 */
package in.lanmenia.wgt.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.lanmenia.wgt.FragmentNavigationDrawer;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.activity.ui.main.TodaysDetailsPagerAdapter;
import in.lanmenia.wgt.constants.Constants;

public class TodaysDetailsActivity extends AppCompatActivity {
    public TextView tvName;
    private ActionBarDrawerToggle drawerToggle;
    private FragmentNavigationDrawer dlDrawer;

    private SharedPreferences preference;
    private ImageView ivAvatar;
    private TextView tvAttendanceId, tvRenewDate;
    /**
     * Kept in a field because Picasso holds its targets weakly, so a local target could be
     * collected before the bitmap arrives. onPrepareLoad shows the default avatar first, and a
     * failure only logs, so that default stays in place.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ivAvatar.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            System.out.println("onBitmapFailed::::");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            ivAvatar.setImageResource(R.drawable.ic_avtar);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        dlDrawer = (FragmentNavigationDrawer) findViewById(R.id.drawer_layout);
        dlDrawer.setupDrawerConfiguration((ListView) findViewById(R.id.lvDrawer), toolbar, "Alex", (LinearLayout) findViewById(R.id.llDrawer),
                (LinearLayout) findViewById(R.id.llYourName));
        drawerToggle = dlDrawer.getDrawerToggle();
        dlDrawer.setDrawerListener(drawerToggle);

        // ivAvatar must be found before the Picasso call below, because the target writes into it
        // on prepare and on load.
        ivAvatar = (ImageView) findViewById(R.id.ivDrawerAvatar);
        // The URL appends ;jsessionid= and the stored session id to the photo path, and the image
        // is cropped to fill 100 by 100.
        Picasso.get().load(Constants.BASE_URL + preference.getString("photoUrl", "") + ";jsessionid=" + preference.getString("jsessionId", "")).resize(100, 100).centerCrop().into(target);

        tvName = (TextView) findViewById(R.id.tvDrawerName);
        // For a parent account, "(Parent)" appears on a second line under the name; otherwise
        // nothing is appended.
        String parent = preference.getBoolean("isParent", false) ? "\n(Parent)" : "";
        tvName.setText(preference.getString("firstName", "") + " " + preference.getString("lastName", "") + parent);

        tvAttendanceId = (TextView) findViewById(R.id.tvAttendanceId);
        tvAttendanceId.setText("( " + preference.getString("username", "") + " )");

        tvRenewDate = (TextView) findViewById(R.id.tvDrawerRenewDate);
        tvRenewDate.setText("Renew on, " + preference.getString("nextPaymentDate", ""));

        TodaysDetailsPagerAdapter pagerAdapter = new TodaysDetailsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        // Colors the toggle's drawer arrow icon; this depends on drawerToggle having been fetched
        // from the drawer above.
        drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.dark_blue));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onCreate aligns the toggle icon with the drawer's restored open or closed
        // state.
        dlDrawer.getDrawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dlDrawer.getDrawerToggle().onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, and it closes the screen; every other item returns
        // false without calling super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first returns the drawer to item 0; only when item 0 is already selected does it
        // close the screen.
        if (dlDrawer.getSelectedPosition() != 0) {
            dlDrawer.selectDrawerItem(0);
        }else {
            finish();
        }

    }
}
