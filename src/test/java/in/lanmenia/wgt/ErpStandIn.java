package in.lanmenia.wgt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;

import erpstub.ErpServer;

import in.lanmenia.wgt.account.AuthenticatorLogin;
import in.lanmenia.wgt.constants.Constants;
import in.lanmenia.wgt.gcm.MyNotificationManager;
import in.lanmenia.wgt.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: the ERP stand-in on a free loopback port, and waiting for its answers. */
public final class ErpStandIn {
    /** The action of the system's permission dialog, which Activity.requestPermissions starts. */
    public static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static ErpServer server;
    private static int port;
    private static boolean stopped;

    /** Takes the stand-in off the network until the next reset, so that every request fails. */
    public static void stop() {
        server.stop();
        stopped = true;
    }

    /** Sends one call to the stand-in, as another device of the student would. */
    public static String call(String pathAndQuery) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + pathAndQuery).openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Starts the stand-in once, points Constants.BASE_URL at it (before Constants is first read),
     * reloads its data file so that no test sees another's changes, and creates the manifest's
     * providers, which Robolectric leaves to the test.
     */
    public static void reset() throws Exception {
        if (server == null) {
            server = new ErpServer("stubs/erp/erp-data.json");
            port = server.start(0);
            System.setProperty("erp.url", "http://127.0.0.1:" + port);
        } else {
            if (stopped) server.start(port);
            stopped = false;
            server.reset();
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A device starts each run in a new process; Robolectric keeps the statics of the last
        // test, so the notification manager would keep the context of an earlier application.
        Field instance = MyNotificationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs in through the login screen and returns the intent it starts MainActivity with. */
    public static Intent login(String username, String password) throws InterruptedException {
        AuthenticatorLogin login = Robolectric.buildActivity(AuthenticatorLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLoginLogin).performClick();
        // Robolectric keeps one queue of started activities for the whole app, where an earlier
        // screen's permission request may stand ahead of the login's.
        return started(login);
    }

    /** The next activity that the activity starts, passing over the permission requests. */
    public static Intent started(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> {
            Intent next;
            while ((next = shadow.peekNextStartedActivity()) != null && PERMISSION_REQUEST.equals(next.getAction())) {
                shadow.getNextStartedActivity();
            }
            return next != null;
        });
        return shadow.getNextStartedActivity();
    }

    /** Picks a date range in the picker that the activity shows, as a user taps two days and OK. */
    public static void pickRange(Activity activity, Calendar start, Calendar end) throws InterruptedException {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("smoothDateRangePicker") != null);
        SmoothDateRangePickerFragment picker = (SmoothDateRangePickerFragment) activity.getFragmentManager().findFragmentByTag("smoothDateRangePicker");
        waitFor(() -> picker.getView() != null);
        picker.onDayOfMonthSelected(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.onDayOfMonthSelected(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        ArrayList<View> ok = new ArrayList<>();
        picker.getView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    /** Runs the main looper until the condition holds, as the answers of the stand-in arrive. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }
}
