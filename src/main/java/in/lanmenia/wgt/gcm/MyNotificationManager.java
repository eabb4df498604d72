/*
 * Turns a pushed title and body into a posted notification and picks its tap target from the
 * stored "isLogin" preference and from the title. For general notices titled exactly "Lecture
 * Reminder" or "Exam Schedule", it also opens the calendar insert screen, prefilled with times
 * read from the body. One instance serves the process and keeps the first context it was given.
 * The parse helpers find a dd/MM/yyyy date and clock times by regex and merge them through
 * combine.
 */
package in.lanmenia.wgt.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import in.lanmenia.wgt.MainActivity;
import in.lanmenia.wgt.R;
import in.lanmenia.wgt.account.AuthenticatorLogin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyNotificationManager {
    /**
     * Public and static, it holds the id of the most recent notification, and displayNotification
     * overwrites it before each post.
     */
    public static int NOTIFICATION_ID = 1;
    private static MyNotificationManager mInstance;
    private Context mCtx;
    private final static int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 1;
    /**
     * Carries the branch chosen in displayNotification to its calendar step. It is true only for a
     * logged-in user whose title matches neither feedback nor rating.
     */
    private boolean isEvent = false;
    private MyNotificationManager(Context context) {
        mCtx = context;
    }

    /**
     * Lazily creates the single instance under the class lock. The context from the first call is
     * kept, and context arguments on later calls are ignored.
     */
    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    public void displayNotification(String title, String body) {

        //Creating notification
        NotificationManager mNotifyMgr =
                (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;// on click of notification
        boolean isLoggedIn = PreferenceManager.getDefaultSharedPreferences(mCtx).getBoolean("isLogin",
                false);

        // Set again for each notification, so an earlier one's branch does not carry over.
        isEvent = false;
        if(isLoggedIn){
            intent = new Intent(mCtx, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Checked in this order, so a title holding both "Feedback Response:" and "Rate this
            // lecture" is treated as feedback.
            if(title.contains("Feedback Response:")) {
                intent.putExtra("IS_FEEDBACK", true);
            } else if(title.contains("Rate this lecture")) {
                intent.putExtra("IS_RATING", true);
                intent.putExtra("RATING_LECTURE_DATA", body);
            } else {
                intent.putExtra("IS_NOTIFICATION", true);
                isEvent = true;
            }
        }else {
            // A logged-out user gets the login screen with no extras, and isEvent stays false, so
            // no calendar entry is offered.
            intent = new Intent(mCtx, AuthenticatorLogin.class);
        }
        // From API 31 a mutability flag is required, so FLAG_IMMUTABLE is used there and
        // FLAG_UPDATE_CURRENT below it.
        // Each notification on screen has its own id, and its tap intent the same request code,
        // so that one notification's intent is not served for another's.
        // The id is the current epoch second, for example 1,700,000,000,123 ms gives
        // 1,700,000,000. Notifications from different seconds therefore don't replace each
        // other, while two within the same second share an id. The modulo keeps the value
        // inside int range.
        NOTIFICATION_ID = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, NOTIFICATION_ID, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mCtx,"LanmeNia")
                .setSmallIcon(R.drawable.ic_launcher)// notification icon
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))// notification expanded content
                .setContentText(body).setDefaults(Notification.DEFAULT_SOUND)
                .setTicker("Northwind Academy - " + title);



                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                // setAutoCancel already sets FLAG_AUTO_CANCEL on every build, so the separate
                // build passed to notify below also carries the flag.
                Notification notification=notificationBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                mNotifyMgr.notify(NOTIFICATION_ID, notificationBuilder.build());
                // Titles are compared exactly and case-sensitively, so "lecture reminder", or a
                // title with extra text, posts the notification but adds no event.
                if(isEvent && (title.equals("Lecture Reminder") || title.equals("Exam Schedule"))) {
                    addToCalender(title, body);
                }
    }

    /**
     * Both branches start the insert-event screen with the event item type. FLAG_ACTIVITY_NEW_TASK
     * is needed because the stored context need not be an activity. A lecture reminder gets one
     * start time and a fixed one-hour end, while an exam schedule takes its begin and end from the
     * first two times in the body.
     */
    private void addToCalender(String title, String  body){
        if(title.equals("Lecture Reminder")) {
            Calendar currentTime = Calendar.getInstance();
            Date startDate = splitStringForDateAndTimeForLectureReminder(body);
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("vnd.android.cursor.item/event");
            if (startDate != null)
                intent.putExtra("beginTime", startDate.getTime());
            else
                intent.putExtra("beginTime", currentTime.getTimeInMillis());
            intent.putExtra("allDay", false);
            // The end is the start plus 60 * 60 * 1000 = 3,600,000 ms, so a 9:40 start ends at
            // 10:40.
            if (startDate != null)
                intent.putExtra("endTime", startDate.getTime() + 60 * 60 * 1000);
            else
                intent.putExtra("endTime", currentTime.getTimeInMillis() + 60 * 60 * 1000);
            intent.putExtra("title", "Northwind Academy-" + title);
            intent.putExtra("description", body);
            if (mCtx != null) {
                mCtx.startActivity(intent);
            }
        } else {
            List<Date> startDate = splitStringForDateAndTime(body);
            Intent intent1 = new Intent(Intent.ACTION_INSERT);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setType("vnd.android.cursor.item/event");
            // With no time in the body, neither beginTime nor endTime is set, and with one time
            // only the start is set. For a body with 10:00 AM and 1:00 PM, the first becomes the
            // begin and the second the end, and any third time is ignored.
            if (startDate.size() > 0) {
                intent1.putExtra("beginTime", startDate.get(0).getTime());
                if (startDate.size() > 1) {
                    intent1.putExtra("endTime", startDate.get(1).getTime());
                }
            }
            intent1.putExtra("allDay", false);
            intent1.putExtra("title", "Northwind Academy-" + title);
            intent1.putExtra("description", body);
            mCtx.startActivity(intent1);

        }
    }

    /**
     * Returns one Date per time found, in body order, each placed on the first dd/MM/yyyy date in
     * the body. With no date match or a parse failure, today's date from new Date() is used. Only
     * uppercase AM or PM matches, so "9:05 am" yields no entry.
     */
    private  List<Date> splitStringForDateAndTime(String str) {
        Date date = new Date();
        String string1 = "(\\d{2}/\\d{2}/\\d{4})";
        Pattern pattern = Pattern.compile(string1);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            SimpleDateFormat DateFor = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
                date = DateFor.parse(matcher.group(1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        List<Date> tmList = new ArrayList<Date>();
        String string2 = "(\\d{1,2}:\\d{2}( )?(AM|PM))";  //Hard coded time format
        Pattern p1 = Pattern.compile(string2);
        Matcher m = p1.matcher(str);
        while (m.find()) {

            // The space before AM/PM is optional in the body, so it is dropped before parsing.
            SimpleDateFormat timeFor = new SimpleDateFormat("hh:mma", Locale.US);
            Date ds = null;
            try {
                // If parsing fails, ds stays null, and combine then returns the current instant
                // instead of a time on the found date.
                ds = timeFor.parse(m.group(1).replace(" ", ""));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tmList.add(combine(date, ds));
            Log.d("time1", m.group(1));
        }
        Log.d("time1", String.valueOf(tmList.size()));
        return tmList;
    }

    /**
     * Looks up the date as splitStringForDateAndTime does, but times are written with '-' and only
     * the last match counts, since each pass overwrites tm. For "8-40 AM-9-40 AM" the loop matches
     * 8-40 AM, then 9-40 AM, and returns 9:40 on the found date. With no time match, tm stays the
     * current instant and the date is not applied.
     */
    private  Date splitStringForDateAndTimeForLectureReminder(String str) {
        Date date = new Date();
        Date tm = new Date();
        String string1 = "(\\d{2}/\\d{2}/\\d{4})";
        Pattern pattern = Pattern.compile(string1);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            SimpleDateFormat DateFor = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
                date = DateFor.parse(matcher.group(1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Times are written with '-' instead of ':', e.g. 8-40 AM
        String string2 = "(\\d{1,2}-\\d{2}( )?(AM|PM))";  //Hard coded time format
        Pattern p1 = Pattern.compile(string2);
        Matcher m = p1.matcher(str);
        while (m.find()) {
            String str1 = m.group(1);
            String st = str1.replace("-", ":");
            Log.d("str", st);
            SimpleDateFormat timeFor = new SimpleDateFormat("hh:mma", Locale.US);
            try {
                tm  = timeFor.parse(st.replace(" ", ""));
            } catch (ParseException e) {
                e.printStackTrace();
            }
           tm = combine(date, tm);
            Log.d("tm", tm.toString());
        }
        Log.d("tm", tm.toString());
        return tm;
    }

    /**
     * Copies hour-of-day and minute from time onto date and keeps date's day, seconds and
     * milliseconds. For a date parsed at midnight and a time parsed from 1:00PM, HOUR_OF_DAY is
     * 13, giving 13:00 on that day. A null time returns the current instant.
     */
    private static Date combine(Date date, Date time) {
        Calendar calendar = Calendar.getInstance();

        if(time != null){
            calendar.setTime(time);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
        }

        return calendar.getTime();
    }
}
