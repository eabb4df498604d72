/*
 * Supplies the two pages of a tabbed pager, a lectures list at position 0 and an exams list at
 * position 1, and takes each page's title from string resources in the same order.
 */
package in.lanmenia.wgt.activity.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.lanmenia.wgt.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class TodaysDetailsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.lectures, R.string.exams};
    private final Context mContext;

    public TodaysDetailsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        switch (position) {
            case 0:
                // The lectures page gets section number position + 1, so 1 here.
                return TodaysLecturesFragment.newInstance(position + 1);
            case 1:
                return TodaysExamsFragment.newInstance();
            default:
                // Other positions also yield a lectures fragment, but the pager asks only for
                // positions below getCount.
                return TodaysLecturesFragment.newInstance(position + 1);

        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TAB_TITLES directly, so getCount must not exceed its length of 2 or this throws.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }
}
