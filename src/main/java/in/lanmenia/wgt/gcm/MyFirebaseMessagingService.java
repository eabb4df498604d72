package in.lanmenia.wgt.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.lanmenia.wgt.database.DBHandler;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notification channels exist only from Android O. The channel has to be registered before
        // MyNotificationManager posts to "LanmeNia". Creating it again on every message keeps the
        // existing channel with that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();

        }
        remoteMessage.getMessageType();

        // Title and body are read from the data payload, not the notification payload.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        // A message without a title, such as one sent with a notification payload only, is
        // stored and shown with an empty one.
        if (title == null)
            title = "";

        Log.d(TAG, "TITLE_AND_MESSAGE : "+title+ " " + body);
        // Feedback and rating notifications are not stored
        if(!(title.contains("Feedback Response:") || title.contains("Rate this lecture")))
            insertNotification(remoteMessage);
        // Every message is displayed, whether or not it was stored.
        MyNotificationManager mNotificationManager = MyNotificationManager.getInstance(this);
        mNotificationManager.displayNotification(title, body);


    }


        /**
         * Stores one row per message. The date is epoch milliseconds as a string, and user is
         * always "-".
         */
        private void insertNotification(RemoteMessage remoteMessage) {

            ContentValues cv = new ContentValues();
            DBHandler dbHandler=new DBHandler(getApplicationContext());
            cv.put("title", remoteMessage.getData().get("title"));
            cv.put("message", remoteMessage.getData().get("body"));
            cv.put("date", System.currentTimeMillis() + "");
            cv.put("user", "-");
            dbHandler.insertRecord(cv);
            dbHandler.close();
            cv.clear();
        }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence adminChannelName = "Institute Notification";
        String adminChannelDescription = "northwind.example";

        // The id "LanmeNia" must match the channel id given to NotificationCompat.Builder in
        // MyNotificationManager.
        NotificationChannel adminChannel=new NotificationChannel("LanmeNia", adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        // The vibration pattern alternates off and on durations in milliseconds, starting with an
        // initial delay.
        adminChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(adminChannel);

    }

}
