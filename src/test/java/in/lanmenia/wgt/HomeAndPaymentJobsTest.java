/*
 * Runs the app under Robolectric against the ERP server started by ErpStandIn. Each test resets
 * that server, logs a student in through the login screen, builds the activity from the intent the
 * login started, and then pumps the main looper with ErpStandIn.waitFor until the server's answers
 * reach the screen. The home helper waits for the dues tile before anything is read. The payment
 * tests share fillPaymentDialog and follow the intents it leads to into the PayU or Paytm screens.
 * A WebView shadow records the form the PayU screen posts, so the test can compare it with the
 * intent's extras.
 */
package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.paytm.pgsdk.PaytmPaymentActivity;

import in.lanmenia.wgt.activity.AdmissionPager;
import in.lanmenia.wgt.activity.PayUActivity;
import in.lanmenia.wgt.activity.Payment;
import in.lanmenia.wgt.activity.PaytmActivity;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.fragment.DashboardAttendanceDetailsNew;
import in.lanmenia.wgt.fragment.MainPage;
import in.lanmenia.wgt.fragment.MyExaminations;
import in.lanmenia.wgt.fragment.MyLectures;
import in.lanmenia.wgt.model.AttendanceSummary;
import in.lanmenia.wgt.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Home, paying a due online, the renewal payment. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndPaymentJobsTest {

    /**
     * Runs before every test, so each test starts from the data file's state with a fresh
     * notification manager. A test that called ErpStandIn.stop also depends on this to put the
     * server back on its old port.
     */
    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
    }

    /**
     * Waits until the dues tile no longer reads "0" and treats that as the sign that home's
     * figures have arrived. A student whose dues total shows "0" would fail here after waitFor's
     * ten seconds.
     */
    private static MainActivity home(String username, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ErpStandIn.login(username, password)).setup().get();
        TextView dues = main.findViewById(R.id.upcomingPaymentDues);
        ErpStandIn.waitFor(() -> !"0".equals(dues.getText().toString()));
        return main;
    }

    /**
     * Moves the pager to its third page, at index 2. The wait covers two cases: the attendance
     * view may not be found yet, or its text may still be empty.
     */
    private static String attendanceShown(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.dashboardPager)).setCurrentItem(2);
        ErpStandIn.waitFor(() -> main.findViewById(R.id.textAttanedence) != null
                && ((TextView) main.findViewById(R.id.textAttanedence)).length() > 0);
        return ((TextView) main.findViewById(R.id.textAttanedence)).getText().toString();
    }

    /** Fills the payment_input dialog: refused while the mobile is empty, then sent. */
    private static void fillPaymentDialog() throws Exception {
        // Takes whatever dialog came last and expects it to be the payment dialog; if another
        // dialog was shown after it, this cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ErpStandIn.waitFor(dialog::isShowing);
        EditText mobile = dialog.findViewById(R.id.mobile_input);
        // The first click, with the mobile field still empty, must only set the field's error and
        // send nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter mobile number", mobile.getError().toString());
        // The second click sends the request with a mobile and an email filled in. Callers then
        // call ErpStandIn.started to find the gateway screen it opens.
        mobile.setText("9800000001");
        ((EditText) dialog.findViewById(R.id.email_input)).setText("asha.rao@mail.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void homeShowsCountsDuesPerformanceAndAttendance() throws Exception {
        MainActivity main = home("S1001", "asha@123");
        // 303 (10500.75) and 305 (9000) are the student's unpaid installments in the data file.
        assertEquals("19500.75", ((TextView) main.findViewById(R.id.upcomingPaymentDues)).getText().toString());
        // L5 and L6 are today's lectures, so the count from today on holds at least them.
        assertTrue(Integer.parseInt(((TextView) main.findViewById(R.id.upcomingLectureCnt)).getText().toString()) >= 2);

        // Exactly the two unpaid installments are listed, and row 0 is the 10500.75 one.
        ListView dues = main.findViewById(R.id.lvDashBoardDuepayments);
        assertEquals(2, dues.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a new row, so its text can be read
        // without the list being laid out.
        View first = dues.getAdapter().getView(0, null, dues);
        assertEquals("JEE Foundation", ((TextView) first.findViewById(R.id.tvDuePaymentItemCourseName)).getText().toString());
        // The whole part is cut like the fraction, not rounded up to 10,501.
        assertEquals("10,500.75", ((TextView) first.findViewById(R.id.tvDuePaymentItemAmount)).getText().toString());

        // Physics is below the class average in the data file, so its slice is red.
        PieChart pie = main.findViewById(R.id.chart);
        // Slice 0 must be red and slice 1 must not be, which shows the colour is chosen per slice
        // and not once for the whole set.
        assertEquals(Color.parseColor("#FF0A00"), pie.getData().getDataSet().getColor(0));
        assertNotEquals(Color.parseColor("#FF0A00"), pie.getData().getDataSet().getColor(1));

        // Called only so the attendance page and its subject spinner exist; the percentage itself
        // is not checked here.
        attendanceShown(main);
        Spinner subjects = main.findViewById(R.id.spinnerSubjects);
        // The spinner holds four entries, and "Total Attendance" is the last one, at index 3.
        assertEquals(4, subjects.getAdapter().getCount());
        assertEquals("Total Attendance", subjects.getAdapter().getItem(3));
    }

    @Test
    public void tilesOpenLecturesAndExamsAndBackReturnsHome() throws Exception {
        MainActivity main = home("S1001", "asha@123");
        // The lectures tile replaces the content frame with MyLectures; back then returns to
        // MainPage.
        main.findViewById(R.id.upcomingLecturesll).performClick();
        ErpStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyLectures);
        main.onBackPressed();
        // Home binds its tiles once its figures have come back.
        ErpStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainPage
                && main.findViewById(R.id.upcomingExamsll).hasOnClickListeners());
        main.findViewById(R.id.upcomingExamsll).performClick();
        ErpStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyExaminations);
        // The action bar title also changes with the fragment, not only the content frame.
        assertEquals("My Upcoming Examinations", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void returningHomeShowsFreshTabs() throws Exception {
        // Keeps the controller so the test can later pause and resume the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, ErpStandIn.login("S1001", "asha@123")).setup();
        MainActivity main = controller.get();
        ErpStandIn.waitFor(() -> !"0".equals(((TextView) main.findViewById(R.id.upcomingPaymentDues)).getText().toString()));
        String before = attendanceShown(main);
        // Reads the session id that the login stored in the default preferences and puts it in the
        // path as ;jsessionid, so the server books the call to the same student.
        String session = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("jsessionId", "");
        // Marks L5 present behind the app's back, so only a fresh load can show the new
        // percentage.
        ErpStandIn.call("/mobile/markAttendance;jsessionid=" + session + "?p=LEC-L5-P9D&lt=0&lg=0");

        // Home loads again when the app comes back to the front, and its tabs show the new lists.
        ViewPager tabs = main.findViewById(R.id.dashboardPager);
        // A different adapter instance after resuming is the sign that home loaded again.
        PagerAdapter shown = tabs.getAdapter();
        controller.pause().resume();
        ErpStandIn.waitFor(() -> tabs.getAdapter() != shown);
        assertEquals("66.67%", attendanceShown(main));

        // Moving to drawer item 1 and waiting until the pager is gone proves home really left
        // before item 0 brings it back.
        FragmentNavigationDrawer drawer = main.findViewById(R.id.drawer_layout);
        drawer.selectDrawerItem(1);
        ErpStandIn.waitFor(() -> main.findViewById(R.id.dashboardPager) == null);
        drawer.selectDrawerItem(0);
        ErpStandIn.waitFor(() -> main.findViewById(R.id.upcomingPaymentDues) != null
                && !"0".equals(((TextView) main.findViewById(R.id.upcomingPaymentDues)).getText().toString()));
        // Physics now has L1 and L5 present out of L1, L2 and L5.
        assertEquals("66.67%", attendanceShown(main));
        // The earlier figure must differ from 66.67%; otherwise the two checks above would prove
        // nothing.
        assertNotEquals(before, "66.67%");
    }

    @Test
    public void turningThePhoneKeepsHome() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, ErpStandIn.login("S1001", "asha@123")).setup();
        MainActivity main = controller.get();
        // configurationChange returns the same instance, which means the activity took the
        // orientation change without being rebuilt.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(main, controller.get());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainPage);

        // Other changes, and a restart after the system ended the app, build the activity and its
        // fragments again.
        ErpStandIn.waitFor(() -> main.findViewById(R.id.lvDashBoardDuepayments) != null);
        // recreate destroys the activity and builds a new one from its saved state, and the new
        // one must again show MainPage.
        controller.recreate();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainPage);
    }

    @Test
    public void homeFiguresKeepThePaiseAndNoAttendanceIsZero() {
        // Above 131,072 a float no longer holds the paise.
        assertEquals("200750.26", Utils.get2DecimalValue("200750.26"));
        // The assert reads none.get(0), so getInstance must add an entry to the caller's empty
        // list, with a percentage of exactly 0.0.
        ArrayList<AttendanceSummary> none = new ArrayList<>();
        DashboardAttendanceDetailsNew.getInstance(none);
        assertEquals(0.0, none.get(0).getPercentAttendance(), 0.0);
    }

    /** Robolectric's WebView keeps no record of postUrl; this one does. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both fields stay null until postUrl runs; the test reads them after PayUActivity's
         * setup.
         */
        String postedUrl, postedForm;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedForm = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void aDueIsPaidThroughTheSignedGatewayForm() throws Exception {
        MainActivity main = home("S1001", "asha@123");
        ListView dues = main.findViewById(R.id.lvDashBoardDuepayments);
        // The pay button of row 0, the 10500.75 installment, opens the payment dialog.
        dues.getAdapter().getView(0, null, dues).findViewById(R.id.pay_button).performClick();
        fillPaymentDialog();

        // started passes over any queued permission requests before returning the gateway intent.
        Intent payU = ErpStandIn.started(main);
        assertEquals(PayUActivity.class.getName(), payU.getComponent().getClassName());
        // The gateway URL is built from Constants.BASE_URL, which reset pointed at the local
        // server.
        assertEquals(Constants.BASE_URL + "/gateway/pay", payU.getStringExtra("payuUrl"));
        assertEquals("10500.75", payU.getStringExtra("amount"));
        assertEquals("DC", payU.getStringExtra("mode"));
        // Only the hash's length is checked; its value comes from the server.
        assertEquals(128, payU.getStringExtra("hash").length());
        PayUActivity gateway = Robolectric.buildActivity(PayUActivity.class, payU).setup().get();
        PostRecordingWebView web = Shadow.extract(gateway.findViewById(R.id.webView1));
        assertEquals(payU.getStringExtra("payuUrl"), web.postedUrl);
        // The ampersands on both sides mean the hash must be a whole field in the middle of the
        // posted form, not a prefix or the last field.
        assertTrue(web.postedForm.contains("&hash=" + payU.getStringExtra("hash") + "&"));
    }

    /** Opens an admission at its Fees tab and pays its one unpaid installment online. */
    private static AdmissionPager payTheInstallment(String id, String course) throws Exception {
        // The login stores the session that the admission screen's requests use; the intent it
        // returns is not needed here.
        ErpStandIn.login("S1001", "asha@123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AdmissionPager.class)
                .putExtra("admissionId", id).putExtra("COURSE_NAME", course).putExtra("JOINING_DATE", "-");
        AdmissionPager pager = Robolectric.buildActivity(AdmissionPager.class, open).setup().get();
        // Waits for the Fees tab's list to hold exactly one row; its adapter is null until the
        // answer is bound.
        ErpStandIn.waitFor(() -> {
            ListView l = pager.findViewById(R.id.lvAdmissionFeeDetailInstallments);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 1;
        });
        ListView installments = pager.findViewById(R.id.lvAdmissionFeeDetailInstallments);
        // The pay button of that single row opens the same payment dialog that fillPaymentDialog
        // fills.
        installments.getAdapter().getView(0, null, installments).findViewById(R.id.pay_online_button).performClick();
        fillPaymentDialog();
        return pager;
    }

    @Test
    public void aPaytmInstallmentComesBackUnpaid() throws Exception {
        // Admission A2 is paid through Paytm and A1 through PayU, as the intents each test checks
        // show.
        AdmissionPager pager = payTheInstallment("A2", "NEET Crash Course");

        Intent paytmIntent = ErpStandIn.started(pager);
        assertEquals(PaytmActivity.class.getName(), paytmIntent.getComponent().getClassName());
        PaytmActivity paytm = Robolectric.buildActivity(PaytmActivity.class, paytmIntent).setup().get();
        // PaytmActivity starts the gateway for a result only after its own request is answered,
        // hence the wait.
        ErpStandIn.waitFor(() -> shadowOf(paytm).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult gateway = shadowOf(paytm).getNextStartedActivityForResult();
        // Builds the Paytm SDK's payment activity from the intent it was sent, then hands its
        // result code and intent back through receiveResult, as the system would.
        PaytmPaymentActivity payment = Robolectric.buildActivity(PaytmPaymentActivity.class, gateway.intent).setup().get();
        shadowOf(paytm).receiveResult(gateway.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // The toast must carry TXN_FAILURE, the status the payment came back with.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("TXN_FAILURE"));
    }

    @Test
    public void anInstallmentPaidOnlineEndsItsWait() throws Exception {
        AdmissionPager pager = payTheInstallment("A1", "JEE Foundation");
        // Right after the dialog is sent, the latest dialog must be a showing progress dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        assertEquals(PayUActivity.class.getName(), ErpStandIn.started(pager).getComponent().getClassName());
        // Once PayU has started, that same progress dialog must have been closed.
        assertFalse(wait.isShowing());
    }

    /** Taps the drawer header, which shows the renewal date, and opens the screen it starts. */
    private static Payment renewalFromTheDrawerHeader(String username, String password) throws Exception {
        MainActivity main = home(username, password);
        // The drawer header is tapped directly; the drawer does not need to be open for the click
        // to run.
        main.findViewById(R.id.llYourName).performClick();
        Intent renewal = ErpStandIn.started(main);
        assertEquals(Payment.class.getName(), renewal.getComponent().getClassName());
        return Robolectric.buildActivity(Payment.class, renewal).setup().get();
    }

    @Test
    public void renewalAsksForPaymentOnlyWhenUnpaid() throws Exception {
        Payment unpaid = renewalFromTheDrawerHeader("S1001", "asha@123");
        unpaid.findViewById(R.id.btnPayment).performClick();
        ErpStandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        fillPaymentDialog();
        assertEquals(PayUActivity.class.getName(), ErpStandIn.started(unpaid).getComponent().getClassName());
        // After handing over to PayU, the renewal screen finishes itself.
        assertTrue(unpaid.isFinishing());

        // Clears every default preference, including S1001's session, before P1001 logs in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Payment paid = renewalFromTheDrawerHeader("P1001", "rao@123");
        paid.findViewById(R.id.btnPayment).performClick();
        // A student who has already paid gets only this toast and no payment dialog.
        ErpStandIn.waitFor(() -> "Payment is already done. Please logout and login again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRequestThatGivesUpClosesItsProgressDialog() throws Exception {
        // Logs in while the server is still up, so a session exists before every later request
        // fails.
        ErpStandIn.login("S1001", "asha@123");
        ErpStandIn.stop();
        String noConnection = RuntimeEnvironment.getApplication().getString(R.string.check_connection);

        // MainActivity is built without an intent, so it relies on the login stored in the
        // preferences.
        Robolectric.buildActivity(MainActivity.class).setup();
        ErpStandIn.waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        Dialog homeProgress = ShadowDialog.getLatestDialog();
        // The latest dialog is home's progress dialog, and it must be closed after the failure.
        assertFalse(homeProgress.isShowing());

        // Clears the earlier toast so that it cannot satisfy the second wait.
        ShadowToast.reset();
        Payment payment = Robolectric.buildActivity(Payment.class).setup().get();
        payment.findViewById(R.id.btnPayment).performClick();
        ErpStandIn.waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        // The Payment screen's own dialog is a different one and must be closed too.
        assertNotEquals(homeProgress, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
