package in.lanmenia.wgt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean isExit = false;

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered in onResume and removed in onPause, so only a resumed fragment answers
            // "OnBackPressed". From API 26 the flags overload is used and the receiver is
            // exported.
            ApiCompat.registerReceiver(getActivity(), brOnBackPress,
                    new IntentFilter("OnBackPressed"), Context.RECEIVER_EXPORTED);
        } else {
            // register the activity to receive the broadcasted back button event
            getActivity().registerReceiver(brOnBackPress, new IntentFilter("OnBackPressed"));
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Must pair with the registration in onResume. Unregistering a receiver that is not
        // registered throws.
        getActivity().unregisterReceiver(brOnBackPress);
        super.onPause();
    }


    BroadcastReceiver brOnBackPress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The subclass result is kept in isExit. The reply echoes isBackAsUp from the request,
            // which is false when absent.
            isExit = onFragmentBackPressed();

            Intent acknowledge = new Intent("acknowledgement");
            boolean isBack = intent.getBooleanExtra("isBackAsUp", false);
            acknowledge.putExtra("acknowledgement", isExit);
            acknowledge.putExtra("isBackAsUp", isBack);

            // broadcasting the acknowledgement when the back press is consumed or has to be consumed
            // by the activity itself by pressing it twice
            getActivity().sendBroadcast(acknowledge);

        }
    };

    // listen to back press button event inside the child fragment
    public abstract boolean onFragmentBackPressed();

}
