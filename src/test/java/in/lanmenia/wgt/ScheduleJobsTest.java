package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.lanmenia.wgt.activity.TodaysDetailsActivity;
import in.lanmenia.wgt.adapter.ExamAdapter;
import in.lanmenia.wgt.fragment.ExamsForBatches;
import in.lanmenia.wgt.fragment.MyBatches;
import in.lanmenia.wgt.model.MyExamModel;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My batches, today's schedule, upcoming lectures, upcoming examinations. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
        ErpStandIn.login("S1001", "asha@123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView open(int drawerItem, int listId) throws Exception {
        ((FragmentNavigationDrawer) main.findViewById(R.id.drawer_layout)).selectDrawerItem(drawerItem);
        ErpStandIn.waitFor(() -> {
            ListView list = main.findViewById(listId);
            return list != null && list.getAdapter() != null;
        });
        return main.findViewById(listId);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView listOf(Fragment fragment) throws Exception {
        ErpStandIn.waitFor(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.lvAdmissionBatchDetail)).getAdapter() != null);
        return fragment.getView().findViewById(R.id.lvAdmissionBatchDetail);
    }

    private MyBatches openFirstBatch(ListView batches) throws Exception {
        batches.performItemClick(batches.getAdapter().getView(0, null, batches), 0, 0);
        ErpStandIn.waitFor(() -> main.findViewById(R.id.batchPager) != null);
        return (MyBatches) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aBatchOpensItsLecturesAndExams() throws Exception {
        ListView batches = open(2, R.id.lvMyBatches);
        assertEquals(3, batches.getAdapter().getCount());
        View physics = batches.getAdapter().getView(0, null, batches);
        assertEquals("JEE-A", text(physics, R.id.tvMyBatchItemName));
        assertEquals("9:00AM to 10:00AM", text(physics, R.id.tvMyBatchItemTime));

        MyBatches batch = openFirstBatch(batches);
        ErpStandIn.waitFor(() -> batch.getChildFragmentManager().getFragments().size() == 2);
        ListView lectures = listOf(batch.getChildFragmentManager().getFragments().get(0));
        // L1, L2, L5 and L7 are the lectures of batch B1; L1 was attended.
        assertEquals(4, lectures.getAdapter().getCount());
        TextView attended = lectures.getAdapter().getView(0, null, lectures).findViewById(R.id.tvBatchLectureItemAttendance);
        assertEquals("Present", attended.getText().toString());
        assertEquals(R.drawable.green_label, shadowOf(attended.getBackground()).getCreatedFromResId());

        ListView exams = listOf(batch.getChildFragmentManager().getFragments().get(1));
        assertEquals(2, exams.getAdapter().getCount());
        View marked = exams.getAdapter().getView(0, null, exams);
        assertEquals("Physics Unit Test 1", text(marked, R.id.tvBatchExamItemTest));
        assertEquals("38/50", text(marked, R.id.tvBatchExamItemResult));
    }

    @Test
    public void leavingABatchForAnotherDrawerItemIsQuiet() throws Exception {
        openFirstBatch(open(2, R.id.lvMyBatches));
        open(0, R.id.lvDashBoardDuepayments);
    }

    @Test
    public void todaysScheduleListsTodaysLecturesAndExams() throws Exception {
        ((FragmentNavigationDrawer) main.findViewById(R.id.drawer_layout)).selectDrawerItem(3);
        Intent intent = ErpStandIn.started(main);
        assertEquals(TodaysDetailsActivity.class.getName(), intent.getComponent().getClassName());
        TodaysDetailsActivity today = Robolectric.buildActivity(TodaysDetailsActivity.class, intent).setup().get();
        ErpStandIn.waitFor(() -> {
            ListView l = today.findViewById(R.id.lvMyTodaysLectures), e = today.findViewById(R.id.lvMyExaminations);
            return l.getAdapter() != null && e != null && e.getAdapter() != null;
        });
        ListView lectures = today.findViewById(R.id.lvMyTodaysLectures);
        // L5 and L6 are today; only L5 has an online link.
        assertEquals(2, lectures.getAdapter().getCount());
        assertEquals(View.VISIBLE, lectures.getAdapter().getView(0, null, lectures).findViewById(R.id.joinMeeting).getVisibility());
        assertEquals(View.GONE, lectures.getAdapter().getView(1, null, lectures).findViewById(R.id.joinMeeting).getVisibility());
        ListView exams = today.findViewById(R.id.lvMyExaminations);
        assertEquals(1, exams.getAdapter().getCount());
        assertEquals("Maths Weekly Quiz", text(exams.getAdapter().getView(0, null, exams), R.id.tvExamItemName));
    }

    @Test
    public void upcomingLecturesKeepTheRangeRulesAndJoinThroughZoom() throws Exception {
        ListView lectures = open(4, R.id.lvMyLectures);
        assertTrue(lectures.getAdapter().getCount() >= 2);

        Calendar yesterday = Calendar.getInstance(), today = Calendar.getInstance(), later = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        later.add(Calendar.DAY_OF_YEAR, 400);
        main.findViewById(R.id.daterang).performClick();
        ErpStandIn.pickRange(main, yesterday, today);
        ErpStandIn.waitFor(() -> "Start date should not be before Today's date.\n Please, try again.".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.daterang).performClick();
        ErpStandIn.pickRange(main, today, later);
        ErpStandIn.waitFor(() -> "The date range can not exceed 365 days".equals(ShadowToast.getTextOfLatestToast()));
        // Today alone is a range: L5 and L6.
        main.findViewById(R.id.daterang).performClick();
        ErpStandIn.pickRange(main, today, today);
        ErpStandIn.waitFor(() -> lectures.getAdapter().getCount() == 2);

        // L5 is the first lecture today and the one with a link.
        View first = lectures.getAdapter().getView(0, null, lectures);
        first.findViewById(R.id.joinMeeting).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=us.zoom.videomeetings", ErpStandIn.started(main).getDataString());
        PackageInfo zoom = new PackageInfo();
        zoom.packageName = "us.zoom.videomeetings";
        zoom.applicationInfo = new ApplicationInfo();
        zoom.applicationInfo.packageName = zoom.packageName;
        zoom.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(zoom);
        ResolveInfo meeting = new ResolveInfo();
        meeting.activityInfo = new ActivityInfo();
        meeting.activityInfo.packageName = zoom.packageName;
        meeting.activityInfo.name = "Meeting";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.institute.example/j/5501")), meeting);
        first.findViewById(R.id.joinMeeting).performClick();
        assertEquals("https://meet.institute.example/j/5501", ErpStandIn.started(main).getDataString());
    }

    @Test
    public void upcomingExaminationsListTheComingExams() throws Exception {
        ListView exams = open(5, R.id.lvMyExaminations);
        assertTrue(exams.getAdapter().getCount() >= 1);
        assertEquals("Maths Weekly Quiz", text(exams.getAdapter().getView(0, null, exams), R.id.tvExamItemName));
    }

    @Test
    public void examRowsShowEachDayOnceOnATwelveHourClock() {
        ArrayList<MyExamModel> exams = new ArrayList<>();
        for (String at : new String[]{"17 Dec 2026 12:20 AM", "17 Dec 2026 01:00 PM"}) {
            MyExamModel exam = new MyExamModel();
            exam.setTestDate(at);
            exam.setFromTime("20");
            exam.setToTime("780");
            exams.add(exam);
        }
        View second = new ExamAdapter(main, exams).getView(1, null, null);
        assertEquals(View.GONE, second.findViewById(R.id.tvExamItemDate).getVisibility());
        assertEquals("12:20AM to 1:00PM", text(second, R.id.tvExamItemToTime));
    }

    @Test
    public void batchExamsCloseTheProgressDialogWhenTheyGiveUp() throws Exception {
        ListView batches = open(2, R.id.lvMyBatches);
        ErpStandIn.stop();
        ShadowToast.reset();
        MyBatches batch = openFirstBatch(batches);
        ErpStandIn.waitFor(() -> batch.getChildFragmentManager().getFragments().size() == 2
                && ShadowToast.shownToastCount() == 2);
        assertTrue(batch.getChildFragmentManager().getFragments().get(1) instanceof ExamsForBatches);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }
}
