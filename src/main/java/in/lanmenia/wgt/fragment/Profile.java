/*
 * Fills the profile screen from default shared preferences. The first name, last name and username
 * go into three edit fields, and the photo loads with Picasso.
 */
package in.lanmenia.wgt.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.lanmenia.wgt.BaseFragment;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.constants.Constants;

/**
 * Inflates the profile layout and fills it from what the login stored. bindWidgetEvents is empty.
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

    /**
     * The photo URL is BASE_URL, then the stored photoUrl path, then the session id as a
     * jsessionid path parameter. Picasso resizes the image to 100 by 100 pixels and center-crops
     * it to fill that size.
     */
    private void setWidgetReference(View v) {
        // Preferences are read once, when the view is created. Later changes reach the fields only
        // when the view is rebuilt.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((EditText) v.findViewById(R.id.etProfileFirstName)).setText(preference.getString("firstName", ""));
        ((EditText) v.findViewById(R.id.etProfileLastName)).setText(preference.getString("lastName", ""));
        ((EditText) v.findViewById(R.id.etProfileAttendanceID)).setText(preference.getString("username", ""));
        // The photo loads as the drawer header's does, with the default avatar until it arrives.
        Picasso.get()
                .load(Constants.BASE_URL + preference.getString("photoUrl", "") + ";jsessionid=" + preference.getString("jsessionId", ""))
                .placeholder(R.drawable.ic_avtar)
                .resize(100, 100)
                .centerCrop()
                .into((ImageView) v.findViewById(R.id.ivProfileAvatar));
    }

    @Override
    public boolean onFragmentBackPressed() {
        return false;
    }

}
