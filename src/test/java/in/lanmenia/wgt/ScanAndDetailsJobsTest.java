package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import in.lanmenia.wgt.activity.BarcodeScanActivity;
import in.lanmenia.wgt.fragment.MyDetails;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Marking attendance by scanning, My details. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndDetailsJobsTest {
    private static final String[] SCAN_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
        ErpStandIn.login("S1001", "asha@123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Scans a code and returns the message of the dialog that the app then shows. */
    private String scan(String code) throws Exception {
        main.findViewById(R.id.iv_barcode_scanner).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarcodeScanActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("scanned_text", code));
        ErpStandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        shown.dismiss();
        return message;
    }

    @Test
    public void aScannedLectureCodeMarksTheAttendance() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN_PERMISSIONS);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        assertEquals(main.getString(R.string.attendance_has_been_marked_successfully), scan("LEC-L6-H3T"));
        assertEquals("This lecture is not today.", scan("LEC-L7-W6N"));
    }

    @Test
    public void theScannerReturnsTheTextOfTheCodeItDecodes() throws Exception {
        BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.scanner)).getBarcodeView();
        // The camera is a device that no machine has: the view is handed a decoded code as its
        // decoder thread hands a result.
        Result decoded = new Result("LEC-L7-W6N", null, null, BarcodeFormat.QR_CODE);
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(decoded, null)).sendToTarget();
        ErpStandIn.waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("LEC-L7-W6N", shadowOf(scanner).getResultIntent().getStringExtra("scanned_text"));
    }

    /** Answers the permission request on screen, as the user does in the system's dialog. */
    private void answerPermissionRequest(int... results) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(main).getNextStartedActivityForResult();
        } while (!ErpStandIn.PERMISSION_REQUEST.equals(request.intent.getAction()));
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(names, request.intent.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void aPermanentlyDeniedCameraKeepsTheScannerClosed() throws Exception {
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        main.findViewById(R.id.iv_barcode_scanner).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN_PERMISSIONS[1], SCAN_PERMISSIONS[2]);
        // Denied for good: Android no longer offers to ask for the camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerPermissionRequest(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals("Some permissions are needed to be allowed to use this app without any problems.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        main.findViewById(R.id.iv_barcode_scanner).performClick();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertFalse(started.intent.getComponent() != null
                    && BarcodeScanActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        }
    }

    @Test
    public void myDetailsShowsTheProfileAddressAndParentTabs() throws Exception {
        ((FragmentNavigationDrawer) main.findViewById(R.id.drawer_layout)).selectDrawerItem(9);
        ErpStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyDetails
                && main.findViewById(R.id.pager) != null);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Profile", pager.getAdapter().getPageTitle(0));
        assertEquals("Address", pager.getAdapter().getPageTitle(1));
        assertEquals("Parent", pager.getAdapter().getPageTitle(2));
        ErpStandIn.waitFor(() -> main.findViewById(R.id.etProfileFirstName) != null);
        assertEquals("Asha", ((TextView) main.findViewById(R.id.etProfileFirstName)).getText().toString());
        assertEquals("Rao", ((TextView) main.findViewById(R.id.etProfileLastName)).getText().toString());
        assertEquals("S1001", ((TextView) main.findViewById(R.id.etProfileAttendanceID)).getText().toString());
    }
}
