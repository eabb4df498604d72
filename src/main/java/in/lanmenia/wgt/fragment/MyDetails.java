/*
 * Shows the student's details as a tab strip over a view pager whose three pages come from
 * DetailsPagerAdapter, hosted on the child fragment manager so the pages live inside this
 * fragment.
 */
package in.lanmenia.wgt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;

/**
 * The student's details as the tabs Profile, Address and Parent.
 */
public class MyDetails extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        View view = inflater.inflate(R.layout.fragment_my_details, null);
        ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(new DetailsPagerAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(pager);
        return view;
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

    public static class DetailsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The page count is TITLES.length, so adding a tab means adding a title here and a case in
         * getItem.
         */
        private final String[] TITLES = {"Profile", "Address", "Parent"};

        public DetailsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds a new Profile, 1 takes AddressDetail.getInstance(), and default
            // covers 2 and any other index with ParentDetail.getInstance().
            switch (position) {
                case 0:
                    return new Profile();
                case 1:
                    return AddressDetail.getInstance();
                default:
                    return ParentDetail.getInstance();
            }
        }
    }
}
