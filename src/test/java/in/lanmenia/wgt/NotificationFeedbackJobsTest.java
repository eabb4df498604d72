/*
 * Exercises notifications, feedback and lecture rating against the ERP server, with S1001 logged
 * in before each test. receive builds a data message, adding a title only when one is given, and
 * passes it straight to the messaging service's onMessageReceived. posted reads every notification
 * Robolectric recorded, and tap finds the saved intent behind a notification by its title. Tests
 * then build MainActivity or FeedbackChatActivity from those intents or through the drawer, and
 * wait with ErpStandIn.waitFor for the server's answers. DBHandler counts show which messages are
 * kept for My Notifications.
 */
package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import in.lanmenia.wgt.account.AuthenticatorLogin;
import in.lanmenia.wgt.activity.FeedbackChatActivity;
import in.lanmenia.wgt.fragment.MyNotifications;
import in.lanmenia.wgt.gcm.MyFirebaseMessagingService;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notifications, feedback, rating a lecture. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFeedbackJobsTest {

    /**
     * Logging in here sets the session and the login flag, and several tests rely on these before
     * they change them.
     */
    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
        ErpStandIn.login("S1001", "asha@123");
    }

    /** Delivers a data message the way the messaging service does; a second apart, as the ids are seconds. */
    private static void receive(String title, String body) throws InterruptedException {
        // The extra 100 ms beyond a second keeps two calls out of the same second, so every
        // notification gets its own id and the counts below add up.
        Thread.sleep(1100);
        // Builds a new service for each message; no service state carries over between calls.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        RemoteMessage.Builder message = new RemoteMessage.Builder("erp@fcm").addData("body", body);
        // The title is left out when null, which is how a message without a title is sent.
        if (title != null) message.addData("title", title);
        service.onMessageReceived(message.build());
    }

    private static List<Notification> posted() {
        // getAllNotifications returns the notifications in the order they were posted, as the
        // index checks in the tests expect.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The intent that a tap on the notification of that title starts. */
    private static Intent tap(String title) {
        for (Notification n : posted()) {
            // Returns the first notification with a matching title; the intent is the one saved in
            // its PendingIntent.
            if (title.equals(shadowOf(n).getContentTitle().toString())) return shadowOf(n.contentIntent).getSavedIntent();
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void eachNotificationOpensItsOwnScreen() throws Exception {
        receive("Holiday", "The institute is closed on Friday.");
        receive("Feedback Response: Facilities", "The projector is replaced.");
        receive("Rate this lecture", "Laws of motion---L5");
        List<Notification> notifications = posted();
        // Each of the three messages is posted, including the two that are not stored.
        assertEquals(3, notifications.size());
        assertEquals("LanmeNia", notifications.get(0).getChannelId());
        // Only the ordinary one is stored for My Notifications.
        assertEquals(1, new in.lanmenia.wgt.database.DBHandler(RuntimeEnvironment.getApplication()).getNotifications().size());

        assertTrue(tap("Holiday").getBooleanExtra("IS_NOTIFICATION", false));
        assertTrue(tap("Feedback Response: Facilities").getBooleanExtra("IS_FEEDBACK", false));
        // A Holiday tap carries IS_NOTIFICATION, and MainActivity built from it opens
        // MyNotifications.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap("Holiday")).setup().get();
        ErpStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyNotifications);

        // The rating body "Laws of motion---L5" gives the title shown before "---".
        MainActivity rating = Robolectric.buildActivity(MainActivity.class, tap("Rate this lecture")).setup().get();
        Dialog dialog = null;
        // Several dialogs may be showing at once, so the rating dialog is picked out by its rating
        // bar.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.dialog_ratingbar) != null) dialog = shown;
        assertEquals("Laws of motion", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(4);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        ErpStandIn.waitFor(() -> "Rating saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        // With the login flag false, a tap must lead to the login screen and not to MainActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isLogin", false).commit();
        receive("Timetable", "New timetable from Monday.");
        assertEquals(AuthenticatorLogin.class.getName(), tap("Timetable").getComponent().getClassName());

        // A message without a title is stored and shown all the same.
        receive(null, "Fees are due on Monday.");
        // Five notifications are posted: the first three, the Timetable one and the untitled one.
        assertEquals(5, posted().size());
        // Three are stored: Holiday, Timetable and the untitled one; the feedback and rating
        // messages are not.
        assertEquals(3, new in.lanmenia.wgt.database.DBHandler(RuntimeEnvironment.getApplication()).getNotifications().size());
    }

    @Test
    public void remindersOpenTheCalendarAtTheTimeInTheBody() throws Exception {
        receive("Exam Schedule", "Physics test on 21/12/2026 from 10:00AM to 11:30 AM");
        // The calendar insert is started at once from the application's context, not when the
        // notification is tapped.
        Intent exam = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, exam.getAction());
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(exam.getLongExtra("beginTime", 0));
        assertEquals(10, begin.get(Calendar.HOUR_OF_DAY));
        assertEquals(21, begin.get(Calendar.DAY_OF_MONTH));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(exam.getLongExtra("endTime", 0));
        // "11:30 AM", with a space, is read like "10:00AM", without one.
        assertEquals(11 * 60 + 30, end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE));

        // The "8-40AM" form, with a dash, is read as 8:40.
        receive("Lecture Reminder", "Physics on 20/12/2026 at 8-40AM");
        begin.setTimeInMillis(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("beginTime", 0));
        assertEquals(8 * 60 + 40, begin.get(Calendar.HOUR_OF_DAY) * 60 + begin.get(Calendar.MINUTE));
    }

    @Test
    public void myNotificationsDeletesTheCheckedOnes() throws Exception {
        receive("Holiday", "Closed on Friday.");
        // Timetable arrives last, so it is the newest and is listed first.
        receive("Timetable", "New timetable from Monday.");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentNavigationDrawer) main.findViewById(R.id.drawer_layout)).selectDrawerItem(7);
        ErpStandIn.waitFor(() -> main.findViewById(R.id.lvNotifications) != null);
        ListView list = main.findViewById(R.id.lvNotifications);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Timetable", ((TextView) newest.findViewById(R.id.tvNotifItemTitle)).getText().toString());
        ((CheckBox) newest.findViewById(R.id.chbNotifItem)).setChecked(true);
        // The delete action goes straight to the fragment, with no menu being inflated.
        main.getSupportFragmentManager().findFragmentById(R.id.content_frame).onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // The list is looked up again after the delete instead of keeping the old reference.
        list = main.findViewById(R.id.lvNotifications);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Holiday", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvNotifItemTitle)).getText().toString());
    }

    /** Opens My Feedback from the drawer and sends a new feedback through its form. */
    private static void sendFeedback(MainActivity main) throws Exception {
        ((FragmentNavigationDrawer) main.findViewById(R.id.drawer_layout)).selectDrawerItem(8);
        // My Feedback uses the lvNotifications id too; the data file holds one feedback for this
        // student.
        ErpStandIn.waitFor(() -> main.findViewById(R.id.lvNotifications) != null
                && ((ListView) main.findViewById(R.id.lvNotifications)).getAdapter() != null);
        assertEquals(1, ((ListView) main.findViewById(R.id.lvNotifications)).getAdapter().getCount());

        main.getSupportFragmentManager().findFragmentById(R.id.content_frame).onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.message)).setText("Please add a doubt-clearing hour.");
        // The first OK, with no category chosen, only shows the toast and sends nothing.
        form.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("Select Category", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.feedback_spinner)).setSelection(3);
        form.findViewById(R.id.dialogButtonOK).performClick();
    }

    @Test
    public void leavingBeforeTheFeedbackIsAnsweredIsQuiet() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        sendFeedback(controller.get());
        // Destroys the activity while the feedback request is still answering.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        // Keeps the looper running for 1.5 seconds so the late answer reaches the destroyed
        // screen; the test passes only if nothing throws.
        ErpStandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void feedbackIsSentListedAndAnswered() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sendFeedback(main);
        ErpStandIn.waitFor(() -> {
            ListView l = main.findViewById(R.id.lvNotifications);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2;
        });

        ListView feedbacks = main.findViewById(R.id.lvNotifications);
        // A tap on row 0 starts FeedbackChatActivity for that feedback's thread.
        feedbacks.performItemClick(feedbacks.getAdapter().getView(0, null, feedbacks), 0, 0);
        Intent thread = ErpStandIn.started(main);
        assertEquals(FeedbackChatActivity.class.getName(), thread.getComponent().getClassName());
        FeedbackChatActivity chat = Robolectric.buildActivity(FeedbackChatActivity.class, thread).setup().get();
        ListView replies = chat.findViewById(R.id.lvFeedbackReply);
        ErpStandIn.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
        Button send = chat.findViewById(R.id.btSendReply);
        // An empty reply is refused with a toast and sends nothing.
        send.performClick();
        assertEquals("Cannot send empty reply", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.etFeedbackReply)).setText("Thank you!");
        send.performClick();
        // The reply waits behind a progress dialog, as the thread's first load did.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ErpStandIn.waitFor(() -> replies.getAdapter().getCount() == 2);

        // A new chat screen for the same thread loads two replies, which shows the reply was
        // stored on the server and not only added to the list.
        FeedbackChatActivity again = Robolectric.buildActivity(FeedbackChatActivity.class, thread).setup().get();
        ListView stored = again.findViewById(R.id.lvFeedbackReply);
        ErpStandIn.waitFor(() -> stored.getAdapter() != null && stored.getAdapter().getCount() == 2);
    }
}
