package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import in.lanmenia.wgt.account.AuthenticatorLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
    }

    @Test
    public void storedLoginOpensMainActivityWithTheDrawerHeader() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isLogin", true).putString("firstName", "Asha").putString("lastName", "Rao")
                .putBoolean("isParent", true).putString("username", "S1001")
                .putString("nextPaymentDate", "01-01-2027").commit();
        AuthenticatorLogin login = Robolectric.buildActivity(AuthenticatorLogin.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Asha Rao\n(Parent)", ((TextView) main.findViewById(R.id.tvDrawerName)).getText().toString());
        assertEquals("( S1001 )", ((TextView) main.findViewById(R.id.tvAttendanceId)).getText().toString());
        assertEquals("Renew on, 01-01-2027", ((TextView) main.findViewById(R.id.tvDrawerRenewDate)).getText().toString());
    }
}
