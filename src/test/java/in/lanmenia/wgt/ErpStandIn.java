package in.lanmenia.wgt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;

import erpstub.ErpServer;

import in.lanmenia.wgt.account.AuthenticatorLogin;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: the ERP stand-in on a free loopback port, and waiting for its answers. */
public final class ErpStandIn {
    private static ErpServer server;

    /**
     * Starts the stand-in once, points Constants.BASE_URL at it (before Constants is first read),
     * reloads its data file so that no test sees another's changes, and creates the manifest's
     * providers, which Robolectric leaves to the test.
     */
    public static void reset() throws Exception {
        if (server == null) {
            server = new ErpServer("stubs/erp/erp-data.json");
            System.setProperty("erp.url", "http://127.0.0.1:" + server.start(0));
        } else {
            server.reset();
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Logs in through the login screen and returns the intent it starts MainActivity with. */
    public static Intent login(String username, String password) throws InterruptedException {
        AuthenticatorLogin login = Robolectric.buildActivity(AuthenticatorLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLoginLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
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
