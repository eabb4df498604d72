/*
 * Thin static wrappers that call newer platform and activity methods directly, so callers can keep
 * their own SDK version checks around each call. Each method passes its arguments through
 * unchanged and returns what the wrapped call returns.
 */
package in.lanmenia.wgt;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

public final class ApiCompat {
    /**
     * Builds the channel from the given id, visible name and importance level; the
     * NotificationChannel class itself needs API 26.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Uses the flags overload of registerReceiver; BaseFragment only calls it when the SDK is at
     * least O.
     */
    public static Intent registerReceiver(FragmentActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestPermissions(MainActivity mainActivity, String[] strings, int requestCode) {
        mainActivity.requestPermissions(strings, requestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(MainActivity mainActivity, String s) {
        return mainActivity.shouldShowRequestPermissionRationale(s);
    }
}
