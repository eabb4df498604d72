/*
 * A wakeful broadcast receiver whose onReceive has an empty body, so each delivered intent is
 * accepted and nothing more is done.
 */
package in.lanmenia.wgt.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    public GcmBroadcastReceiver() {
    }



    @Override
    public void onReceive(Context context, Intent intent) {

        }
}
