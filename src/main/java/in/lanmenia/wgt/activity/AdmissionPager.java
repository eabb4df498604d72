/*
 * Reads the three extras once in onCreate, fills the header views and binds a ViewPager to a
 * TabLayout through an inner adapter. Each of the adapter's four pages is built with the same
 * admissionId. The tab titles and the getItem switch share one position order, so changing one
 * means changing both.
 */
package in.lanmenia.wgt.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.lanmenia.wgt.R;
import in.lanmenia.wgt.fragment.AdmissionAttendanceDetail;
import in.lanmenia.wgt.fragment.AdmissionBatchDetail;
import in.lanmenia.wgt.fragment.AdmissionExamDetail;
import in.lanmenia.wgt.fragment.AdmissionFeeDetail;

/**
 * One admission, opened from My Admissions with the extras admissionId, COURSE_NAME and
 * JOINING_DATE: its course and joining date over the tabs Fees, Batches, Attendance and Exams.
 */
public class AdmissionPager extends AppCompatActivity {

    private String admissionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admission_pager);
        // getStringExtra gives null when the extra is missing, and the value is passed unchanged
        // to every fragment.
        admissionId = getIntent().getStringExtra("admissionId");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("COURSE_NAME"));

        ((TextView) findViewById(R.id.courseName)).setText(getIntent().getStringExtra("COURSE_NAME"));
        ((TextView) findViewById(R.id.tvDate)).setText("Joined on " + getIntent().getStringExtra("JOINING_DATE"));

        ViewPager pager = findViewById(R.id.admissionPager);
        pager.setAdapter(new AdmissionPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.admissionTabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just closes the screen, going back to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner, non-static class, so getItem can read the activity's admissionId.
     */
    public class AdmissionPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"Fees", "Batches", "Attendance", "Exams"};

        public AdmissionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position runs from 0 to 3, since getCount is the array's length.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AdmissionFeeDetail.getInstance(admissionId);
                case 1:
                    return AdmissionBatchDetail.getInstance(admissionId);
                case 2:
                    return AdmissionAttendanceDetail.getInstance(admissionId);
                // default serves position 3, the Exams tab.
                default:
                    return AdmissionExamDetail.getInstance(admissionId);
            }
        }
    }
}
