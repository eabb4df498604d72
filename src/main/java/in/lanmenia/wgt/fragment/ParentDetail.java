/*
 * Displays the static parent_detail layout and binds no data or events.
 */
package in.lanmenia.wgt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;

public class ParentDetail extends BaseFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parent_detail, null);
        return view;
    }

    /**
     * Returns a new instance on each call, with no arguments set.
     */
    public static Fragment getInstance(){
        return new ParentDetail();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
}
