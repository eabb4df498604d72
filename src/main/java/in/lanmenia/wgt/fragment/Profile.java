package in.lanmenia.wgt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;

/**
 * Inflates the profile layout. The setup hooks below are empty.
 */
public class Profile extends BaseFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile, null);
        setWidgetReference(v);
        bindWidgetEvents();
        return v;
    }

    private void bindWidgetEvents() {
    }

    private void setWidgetReference(View v) {

    }

    /**
     * Always returns false; this fragment does nothing of its own on back press.
     */
    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

}
