/*
 * Robolectric tests that drive the login, forgot password, change password and logout screens and
 * check what each one starts, shows and stores. Each test begins with ErpStandIn.reset, and
 * several log in through ErpStandIn.login, which returns the intent the login produced. The app's
 * login state is read back from the default shared preferences through the keys isLogin,
 * jsessionId, firstName and id. Answers to requests come back asynchronously, so tests wait on
 * ErpStandIn.waitFor for a toast, a finishing activity or a view state before they assert.
 */
package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import in.lanmenia.wgt.account.AuthenticatorLogin;
import in.lanmenia.wgt.activity.ChangePassword;
import in.lanmenia.wgt.activity.ForgotPassword;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, forgot password, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test, so a login or a password change made in one test does not carry over
     * into the next.
     */
    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
    }

    /**
     * The application's default shared preferences, where the assertions find the login keys the
     * app writes.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Name of the class the given activity started, taken from the intent that ErpStandIn.started
     * returns for it.
     */
    private static String startedClass(Activity activity) throws Exception {
        return ErpStandIn.started(activity).getComponent().getClassName();
    }

    /**
     * Validation order is checked: with both fields empty only the login id gets an error, and the
     * password error appears only after the id is filled. A wrong password then produces a toast,
     * starts nothing, and leaves isLogin false, or absent, since the default passed is false.
     */
    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        AuthenticatorLogin login = Robolectric.buildActivity(AuthenticatorLogin.class).setup().get();
        login.findViewById(R.id.btnLoginLogin).performClick();
        assertEquals("Enter your login id", ((EditText) login.findViewById(R.id.etLoginUsername)).getError().toString());
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText("S1001");
        login.findViewById(R.id.btnLoginLogin).performClick();
        assertEquals("Enter your password", ((EditText) login.findViewById(R.id.etLoginPassword)).getError().toString());

        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("wrong");
        login.findViewById(R.id.btnLoginLogin).performClick();
        ErpStandIn.waitFor(() -> "Invalid login id or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    /**
     * Only create() is run: a stored login makes the screen finish during creation and start
     * MainActivity. The final destroy checks that tearing down an already finishing screen does
     * not throw.
     */
    @Test
    public void aStoredLoginGoesStraightOnAndItsScreenEndsQuietly() throws Exception {
        ErpStandIn.login("S1001", "asha@123");
        ActivityController<AuthenticatorLogin> login = Robolectric.buildActivity(AuthenticatorLogin.class).create();
        assertTrue(login.get().isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(login.get()));
        login.destroy();
    }

    /**
     * The login intent carries isFirstLogin, and MainActivity built from it starts ChangePassword
     * with the session id that was just stored, then finishes itself.
     */
    @Test
    public void firstLoginStoresThePrefsAndOpensChangePassword() throws Exception {
        Intent next = ErpStandIn.login("S1002", "welcome");
        assertTrue(next.getBooleanExtra("isFirstLogin", false));
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("Kiran", prefs().getString("firstName", ""));
        assertEquals("103", prefs().getString("id", ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent change = ErpStandIn.started(main);
        assertEquals(ChangePassword.class.getName(), change.getComponent().getClassName());
        assertEquals(prefs().getString("jsessionId", ""), change.getStringExtra("sessionID"));
        assertTrue(main.isFinishing());
    }

    /**
     * The request code 102 passed with the denial must match the code MainActivity uses to ask;
     * only then does the denial lead to the settings dialog being checked.
     */
    @Test
    public void deniedNotificationPermissionShowsTheSettingsDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ErpStandIn.login("S1001", "asha@123")).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Want to allow notification permission from Settings?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Three cases in turn. An empty id gives a field error with no request. An unknown id gives a
     * toast and the screen stays open. A known id closes the screen, and the toast is read only
     * after waiting for isFinishing.
     */
    @Test
    public void forgotPasswordClosesOnlyForAKnownLoginId() throws Exception {
        AuthenticatorLogin login = Robolectric.buildActivity(AuthenticatorLogin.class).setup().get();
        login.findViewById(R.id.tvLoginForgotPassword).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPassword.class.getName(), intent.getComponent().getClassName());

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
        EditText loginId = forgot.findViewById(R.id.etForgotPassowordLoginId);
        forgot.findViewById(R.id.btnForgotPasswordSubmit).performClick();
        assertEquals("Enter your login id", loginId.getError().toString());

        loginId.setText("X9999");
        forgot.findViewById(R.id.btnForgotPasswordSubmit).performClick();
        ErpStandIn.waitFor(() -> "No account with login id X9999".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());

        loginId.setText("S1001");
        forgot.findViewById(R.id.btnForgotPasswordSubmit).performClick();
        ErpStandIn.waitFor(forgot::isFinishing);
        assertEquals("Password reset link sent to a***@mail.example", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The mismatched confirmation is caught on the form itself, so no wait is needed. A wrong old
     * password is refused with a toast and the screen stays open. Only the right old password
     * closes the screen and opens MainActivity. The preferences are then cleared, because a stored
     * login alone already leads to MainActivity, as
     * aStoredLoginGoesStraightOnAndItsScreenEndsQuietly shows; without clearing, logging in with
     * the new password would prove nothing.
     */
    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        ErpStandIn.login("S1001", "asha@123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class)
                .putExtra("sessionID", prefs().getString("jsessionId", ""));
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
        EditText old = change.findViewById(R.id.etChangePassowordOldPasword);
        EditText fresh = change.findViewById(R.id.etChangePasswordNewPassword);
        EditText confirm = change.findViewById(R.id.etChangePasswordConfirmPassword);

        old.setText("asha@123");
        fresh.setText("n3w-pass");
        confirm.setText("n3w-pas");
        change.findViewById(R.id.btnChangePasswordSubmit).performClick();
        assertEquals("Passwords do not match", confirm.getError().toString());

        old.setText("not-mine");
        confirm.setText("n3w-pass");
        change.findViewById(R.id.btnChangePasswordSubmit).performClick();
        ErpStandIn.waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        old.setText("asha@123");
        change.findViewById(R.id.btnChangePasswordSubmit).performClick();
        ErpStandIn.waitFor(change::isFinishing);
        assertEquals(MainActivity.class.getName(), startedClass(change));

        prefs().edit().clear().commit();
        assertEquals(MainActivity.class.getName(), ErpStandIn.login("S1001", "n3w-pass").getComponent().getClassName());
    }

    /**
     * isLogin is read with a default of true, so the check passes only if logout writes false;
     * merely removing the key would fail it.
     */
    @Test
    public void logoutFromTheDrawerShowsTheLoginScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ErpStandIn.login("S1001", "asha@123")).setup().get();
        ((FragmentNavigationDrawer) main.findViewById(R.id.drawer_layout)).selectDrawerItem(10);
        ErpStandIn.waitFor(main::isFinishing);
        assertEquals(AuthenticatorLogin.class.getName(), startedClass(main));
        assertFalse(prefs().getBoolean("isLogin", true));
    }

    /**
     * The preferences claim a login whose session id is the string ended, with no login intent.
     * Home's loading alone must bring back the login screen with the expiry toast.
     */
    @Test
    public void anEndedSessionOnHomeLogsOut() throws Exception {
        prefs().edit().putBoolean("isLogin", true).putString("jsessionId", "ended").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ErpStandIn.waitFor(main::isFinishing);
        assertEquals(AuthenticatorLogin.class.getName(), startedClass(main));
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The drawer is opened without animation, and the test waits until the toggle's arrow progress
     * reaches 1, the fully open state, showing that the toggle tracks the drawer's state.
     */
    @Test
    public void theDrawerIconFollowsTheDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ErpStandIn.login("S1001", "asha@123")).setup().get();
        FragmentNavigationDrawer drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(main.findViewById(R.id.llDrawer), false);
        ErpStandIn.waitFor(() -> drawer.getDrawerToggle().getDrawerArrowDrawable().getProgress() == 1f);
    }
}
