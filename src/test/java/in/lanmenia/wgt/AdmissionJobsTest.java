/*
 * Robolectric tests of the My Admissions list and the four tabs of AdmissionPager, which this file
 * uses as fees (0), batches (1), attendance (2) and exams (3). setUp resets ErpStandIn and logs
 * in, so MainActivity can be built without an intent and the screens have a session. admission
 * opens the pager on one admission and tab. loaded waits until a list has an adapter, since lists
 * fill only after the answer to their request arrives. Row views are checked by building them
 * straight from the adapter with getView.
 */
package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import in.lanmenia.wgt.activity.AdmissionPager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My admissions and the admission's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AdmissionJobsTest {

    /**
     * The login stores the session in preferences, which the screens built later in each test rely
     * on.
     */
    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
        ErpStandIn.login("S1001", "asha@123");
    }

    /**
     * Opens the pager for one admission with the extras it is given, then jumps to the requested
     * tab.
     */
    private static AdmissionPager admission(String id, int tab) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AdmissionPager.class)
                .putExtra("admissionId", id).putExtra("COURSE_NAME", "JEE Foundation").putExtra("JOINING_DATE", "08-10-2026");
        AdmissionPager pager = Robolectric.buildActivity(AdmissionPager.class, open).setup().get();
        ((ViewPager) pager.findViewById(R.id.admissionPager)).setCurrentItem(tab);
        return pager;
    }

    /**
     * The list can be missing until its tab's view is inflated, and its adapter stays null until
     * the data arrives; the check covers both cases before the list is looked up again and
     * returned.
     */
    private static ListView loaded(View root, int listId) throws Exception {
        ErpStandIn.waitFor(() -> {
            ListView list = root.findViewById(listId);
            return list != null && list.getAdapter() != null;
        });
        return root.findViewById(listId);
    }

    /**
     * Text of one TextView inside a row built by a test.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Drawer item 1 opens My Admissions. Clicking the first row must start AdmissionPager with
     * that admission's id and course name as extras.
     */
    @Test
    public void myAdmissionsListsTheAdmissionsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentNavigationDrawer) main.findViewById(R.id.drawer_layout)).selectDrawerItem(1);
        ListView admissions = loaded(main.getWindow().getDecorView(), R.id.lvMyAdmissions);
        assertEquals(2, admissions.getAdapter().getCount());
        View first = admissions.getAdapter().getView(0, null, admissions);
        assertEquals("JEE Foundation", text(first, R.id.tvMYAdmissionItemCourse));
        assertEquals("Main Branch", text(first, R.id.tvMYAdmissionItemBranch));

        admissions.performItemClick(first, 0, 0);
        Intent open = ErpStandIn.started(main);
        assertEquals(AdmissionPager.class.getName(), open.getComponent().getClassName());
        assertEquals("A1", open.getStringExtra("admissionId"));
        assertEquals("JEE Foundation", open.getStringExtra("COURSE_NAME"));
    }

    /**
     * Waiting for the payments list also means the totals above it have been filled in. The
     * balance is 32,500 - 22,000 = 10,500, and the amounts are shown with thousands separators and
     * two decimals.
     */
    @Test
    public void feesShowTheTotalsHeadsInstallmentsAndPayments() throws Exception {
        AdmissionPager pager = admission("A1", 0);
        View root = pager.getWindow().getDecorView();
        ListView payments = loaded(root, R.id.lvAdmissionFeeDetailFeepayments);
        // Fee heads 30000 - 2000 + 4000 and 500 of additional charges; 12000 and 10000 paid.
        assertEquals("Net Fee \n32,500.00", text(root, R.id.tvFeeDetailNetFee));
        assertEquals("Received Fee \n22,000.00", text(root, R.id.tvFeeDetailReceivedFee));
        assertEquals("Balance fee \n10,500.00", text(root, R.id.tvFeeDetailRemainingFee));
        assertEquals(2, ((ListView) root.findViewById(R.id.lvAdmissionFeeDetail)).getAdapter().getCount());
        // Every list has rows, so none of the "No record found" placeholders shows.
        for (int none : new int[]{R.id.tvAdmissionFeeDetailNoUpcomingData, R.id.tvAdmissionFeeDetailNoInstallMents, R.id.tvAdmissionFeeDetailNoPayments})
            assertEquals(View.GONE, root.findViewById(none).getVisibility());

        // The first installment row shows its amount and an online pay button.
        ListView installments = root.findViewById(R.id.lvAdmissionFeeDetailInstallments);
        View due = installments.getAdapter().getView(0, null, installments);
        assertEquals("10,500.75", text(due, R.id.tvInstallItemName));
        assertEquals(View.VISIBLE, due.findViewById(R.id.pay_online_button).getVisibility());

        assertEquals(2, payments.getAdapter().getCount());
        // Building rows with a null convertView gives fresh views, so the cheque row shows its
        // bank and reference and the cash row hides the cheque section.
        View cheque = payments.getAdapter().getView(1, null, payments);
        assertEquals("Bank State Bank", text(cheque, R.id.tvbank));
        assertTrue(text(cheque, R.id.tvRef).startsWith("Ref No. CHQ-448812  Date "));
        View cash = payments.getAdapter().getView(0, null, payments);
        assertEquals(View.GONE, cash.findViewById(R.id.llChequeLayout).getVisibility());
        // The list hands the cash row back for the cheque row, which shows its details again.
        assertEquals(View.VISIBLE, payments.getAdapter().getView(1, cash, payments).findViewById(R.id.llChequeLayout).getVisibility());
    }

    /**
     * Row 0 joins the from and to times with two spaces before "to". Row 2 has no batch, so it
     * shows the notice in the batch field and hides its date line.
     */
    @Test
    public void batchesShowAllocatedSubjectsAndTheNoticeForOthers() throws Exception {
        AdmissionPager pager = admission("A1", 1);
        ListView batches = loaded(pager.getWindow().getDecorView(), R.id.lvAdmissionBatchDetail);
        assertEquals(3, batches.getAdapter().getCount());
        View physics = batches.getAdapter().getView(0, null, batches);
        assertEquals("JEE-A", text(physics, R.id.tvAdmissionBatchDetailItemBatch));
        assertEquals("9:00AM  to 10:00AM", text(physics, R.id.tvAdmissionBatchDetailItemFromTime));
        View chemistry = batches.getAdapter().getView(2, null, batches);
        assertEquals("There is no Batch Assinged For this Subject", text(chemistry, R.id.tvAdmissionBatchDetailItemBatch));
        assertEquals(View.GONE, chemistry.findViewById(R.id.llAdmissionBatchDetailItemDate).getVisibility());
    }

    /**
     * 400 days from today is more than 365, so the first pick is refused with a toast.
     */
    @Test
    public void attendanceReloadsForAPickedRangeAndRefusesMoreThanAYear() throws Exception {
        AdmissionPager pager = admission("A1", 2);
        View root = pager.getWindow().getDecorView();
        loaded(root, R.id.lvMyLecturesAttendance);

        Calendar today = Calendar.getInstance(), later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 400);
        root.findViewById(R.id.daterang).performClick();
        ErpStandIn.pickRange(pager, today, later);
        ErpStandIn.waitFor(() -> "The date range can not exceed 365 days".equals(ShadowToast.getTextOfLatestToast()));

        // L1, fourteen days ago, is the only lecture of the admission on that day.
        Calendar lectureDay = Calendar.getInstance();
        lectureDay.add(Calendar.DAY_OF_YEAR, -14);
        root.findViewById(R.id.daterang).performClick();
        ErpStandIn.pickRange(pager, lectureDay, lectureDay);
        ListView lectures = root.findViewById(R.id.lvMyLecturesAttendance);
        // The wait requires exactly one row, not just an adapter, because the adapter from the
        // first load already exists and would pass a weaker check at once.
        ErpStandIn.waitFor(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() == 1);
        View row = lectures.getAdapter().getView(0, null, lectures);
        assertEquals("Vectors", text(row, R.id.tvBatchLectureItemTopic));
        assertEquals("Present", text(row, R.id.tvBatchLectureItemAttendance));
    }

    /**
     * Passes if nothing throws. Switching tabs without animation makes the change immediate, and
     * the screen is destroyed while both requests are still pending.
     */
    @Test
    public void leavingAnAdmissionBeforeItsAnswersArriveIsQuiet() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AdmissionPager.class)
                .putExtra("admissionId", "A1").putExtra("COURSE_NAME", "JEE Foundation").putExtra("JOINING_DATE", "08-10-2026");
        ActivityController<AdmissionPager> controller = Robolectric.buildActivity(AdmissionPager.class, open).setup();
        AdmissionPager pager = controller.get();
        ViewPager tabs = pager.findViewById(R.id.admissionPager);
        tabs.setCurrentItem(2, false);
        View root = pager.getWindow().getDecorView();
        loaded(root, R.id.lvMyLecturesAttendance);
        Calendar lectureDay = Calendar.getInstance();
        lectureDay.add(Calendar.DAY_OF_YEAR, -14);
        root.findViewById(R.id.daterang).performClick();
        // The picked range and the Fees tab, built again, each send a request; the user leaves
        // before either answer comes back.
        ErpStandIn.pickRange(pager, lectureDay, lectureDay);
        tabs.setCurrentItem(0, false);
        controller.pause().stop().destroy();
        // The test waits 1.5 seconds of wall time after destroy, giving any late answer time to
        // arrive against the dead screen before the test ends.
        long end = System.currentTimeMillis() + 1500;
        ErpStandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void examsDrawTheBarsAndATapShowsTheExam() throws Exception {
        AdmissionPager pager = admission("A1", 3);
        HorizontalBarChart chart = pager.findViewById(R.id.chart);
        // The chart must have data and be laid out, because the tap position below is computed
        // from its height.
        ErpStandIn.waitFor(() -> chart.getData() != null && chart.getHeight() > 0);
        assertEquals(4, chart.getData().getDataSetCount());
        // Physics Unit Test 1: 38 of 50 is 76 %.
        assertEquals(760f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY() * 10, 5f);

        // The first exam's bars lie at x = 0.2 to 0.8 of the chart's 0 to 2.
        float y = chart.getHeight() * 0.2f / 2;
        // For a height of 800, y is 800 x 0.2 / 2 = 80, which is inside the first exam's bars. A
        // single ACTION_UP at that point is enough to bring up the details dialog.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exam Details", shadowOf(details).getTitle().toString());
        assertTrue(shadowOf(details).getMessage().toString().startsWith("Exam name :Physics Unit Test 1\n"));
    }

    /**
     * ErpStandIn.stop is called after the screen is up, so only the My Admissions request fails.
     * ShadowToast.reset clears earlier toasts, so the wait can only match a toast from this
     * failure. The progress dialog must then be closed.
     */
    @Test
    public void myAdmissionsClosesItsProgressDialogWhenItGivesUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ErpStandIn.stop();
        ShadowToast.reset();
        ((FragmentNavigationDrawer) main.findViewById(R.id.drawer_layout)).selectDrawerItem(1);
        String noConnection = RuntimeEnvironment.getApplication().getString(R.string.check_connection);
        ErpStandIn.waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
