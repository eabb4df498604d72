/*
 * Shows a static address-details layout with no data loading, created through getInstance without
 * arguments.
 */
package in.lanmenia.wgt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;

public class AddressDetail extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout parameters on the layout's root element are not applied
        // against the container.
        return inflater.inflate(R.layout.address_details, null);
    }

    public static Fragment getInstance() {
        return new AddressDetail();
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }
}
